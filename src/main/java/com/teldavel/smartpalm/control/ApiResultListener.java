package com.teldavel.smartpalm.control;

import com.teldavel.smartpalm.net.BaseResponse;

/**
 * Delivers a single parsed response together with its cache flag.
 */
public interface ApiResultListener<T extends BaseResponse> {

    /**
     * 处理 ApiResult
     *
     * @param result   请求结果
     * @param isCached 是否是本地缓存的。
     */
    void onResult(T result, boolean isCached);

}
