/*
 * Shows the coin records fetched from the server for one contact. onCreate shows the loading
 * panel, attaches an empty adapter to the list, reads the contact's phone number from the intent
 * and calls loadCoinRecord. The NetRequestControl callback hides the loading panel once the
 * request is finished. It then fills the adapter, shows the empty view, or passes a non-zero
 * return code to onNetErrorResponse from the base activity.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.CoinListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiCoinRecordGet;

public class CoinRecorderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CoinListAdapter mAdapter;
    private ListView mListView;
    private TextView mEmptyView;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_record);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.coin_record);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        mLoadingView = findViewById(R.id.loading_layout);
        mLoadingView.setVisibility(View.VISIBLE);
        mAdapter = new CoinListAdapter(this);
        mListView = (ListView) findViewById(R.id.list_coins);
        mListView.setAdapter(mAdapter);
        mEmptyView = (TextView)findViewById(R.id.empty);

        // The extra key must match the one the caller puts in the intent. If the extra is absent,
        // the phone number is null and is still passed to the request.
        String phoneNumber = getIntent().getStringExtra("bundle_contact_num");
        loadCoinRecord(phoneNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadCoinRecord(String phoneNum) {
        NetRequestControl control = new NetRequestControl();
        control.CoinRecordGet(this, phoneNum, new ApiResultListener<ApiCoinRecordGet.CoinRecordResponse>() {
            @Override
            public void onResult(ApiCoinRecordGet.CoinRecordResponse response, boolean isFinished) {
                // The loading panel stays visible until a callback reports the request as
                // finished. The return code is handled on every callback, finished or not.
                if (isFinished) {
                    mLoadingView.setVisibility(View.GONE);
                }

                switch (response.getRetCode()) {
                    case 0:
                        if (mAdapter != null) {
                            if (response.getCoinRecords() != null && response.getCoinRecords().size() > 0) {
                                mAdapter.setCoinRecords(response.getCoinRecords());
                                mAdapter.notifyDataSetChanged();
                            }else{
                                // The empty view is attached only here, so the list shows it only
                                // after a successful reply that has no records.
                                mListView.setEmptyView(mEmptyView);
                            }
                        }
                        break;
                    default:
                        onNetErrorResponse(response.getRetCode());
                        break;
                }
            }
        });
    }
}
