/*
 * Lists the coin records stored locally that have not yet been synced. onCreate builds the title
 * bar, the back button and the list. initData then reads the unsynced records from ApiCoinLogDb
 * once and either fills the adapter or replaces the list with an error panel and a message.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.CoinLogsAdapter;
import com.teldavel.smartpalm.model.ApiCoinLogDb;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;

import java.util.List;

/**
 * 未同步的积分日志
 */
public class CoinLogsActivity extends BaseFragmentActivity {

    private CoinLogsAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coin_logs);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_coin_logs_no_sync);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoinLogsActivity.this.finish();
            }
        });

        mAdapter = new CoinLogsAdapter(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        initData();
    }

    /**
     * Must run after mListView and mAdapter are set, since both branches use them. The list is not
     * refreshed later while the screen stays open.
     */
    private void initData(){
        ApiCoinLogDb coinLogDb = new ApiCoinLogDb(this);
        List<ApiCoinRecordAdd.CoinRecord> coinRecords = coinLogDb.getNoSyncCoinLogs();
        // With no records the list is hidden and the error layout is shown in its place, so the
        // screen never appears as a blank list.
        if (coinRecords.size() == 0) {
            mListView.setVisibility(View.GONE);
            findViewById(R.id.layout_result_error).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_result_error)).setText(R.string.info_no_sync_coin_logs_null);
        }else{
            mAdapter.setData(coinRecords);
        }
    }
}
