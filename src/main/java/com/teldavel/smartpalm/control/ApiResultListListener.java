package com.teldavel.smartpalm.control;

import com.teldavel.smartpalm.net.BaseResponse;

import java.util.List;

/**
 * Callback that receives a list of responses and a flag for cached results.
 */
public interface ApiResultListListener<T extends BaseResponse> {

    void onResult(List<T> result, boolean isCached);

}
