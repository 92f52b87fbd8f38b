/*
 * Displays the outcome of adding coins. The caller passes the submitted codes and the
 * AddCoinResponse list through the intent, and onCreate hands both to CoinResultListAdapter in a
 * single call. The back button is the only control, and it closes the screen.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.CoinResultListAdapter;
import com.teldavel.smartpalm.net.api.ApiCoinsAdd;

import java.util.List;

public class CoinResultActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys. A caller must store the responses as a Serializable list under
     * COIN_RESPONSE_LIST and the codes as a string ArrayList under CODE_LIST.
     */
    public static final String COIN_RESPONSE_LIST = "coin_response_list";
    public static final String CODE_LIST = "code_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_result);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_coin_result);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        ListView mListView = (ListView) findViewById(R.id.list);
        CoinResultListAdapter mAdapter = new CoinResultListAdapter(this);
        mListView.setAdapter(mAdapter);

        Intent intent = getIntent();
        List<String> codes = intent.getStringArrayListExtra(CODE_LIST);
        // The cast is unchecked, so a list with another element type fails only when its items are
        // used later.
        List<ApiCoinsAdd.AddCoinResponse> responses = (List<ApiCoinsAdd.AddCoinResponse>) intent.getSerializableExtra(COIN_RESPONSE_LIST);

        mAdapter.addCoinResponse(responses, codes);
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
}
