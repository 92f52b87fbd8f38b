/*
 * Lists the dietitian accounts stored on the device and lets the user switch to one, log in as
 * another, or delete saved accounts. The list is filled once from ApiDietitianDb and ends with a
 * footer row that starts a fresh login. Tapping an account with a remembered password logs out the
 * current session and logs in again through NetRequestControl; otherwise LoginActivity opens with
 * the id filled in. The edit button toggles the adapter's edit state, and deletions come back from
 * the adapter through onDeleteUser.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renvetra.cache.ConfigCache;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.UserListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

public class SwitchUserActivity extends BaseFragmentActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, UserListAdapter.OnUserClickListener {

    private UserListAdapter mAdapter;
    private ListView mUsersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_user);

        ((TextView) findViewById(R.id.title)).setText(R.string.title_switch_user);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        ImageView edit = (ImageView) findViewById(R.id.edit);
        edit.setOnClickListener(this);

        mUsersList = (ListView) findViewById(R.id.list);
        // The footer sits after the last adapter row, so its list position equals
        // mAdapter.getCount(); onItemClick relies on that.
        View footerView = LayoutInflater.from(this).inflate(R.layout.user_list_footer, null);
        mUsersList.addFooterView(footerView);

        mAdapter = new UserListAdapter(this, initImageOptions(), new ApiDietitianDb(this).getAllDietitians());
        mAdapter.setOnUserClickListener(this);
        mUsersList.setAdapter(mAdapter);
        mUsersList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                mAdapter.setEditStatus();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Catches the footer: with three saved users the footer is position 3, which is not below
        // getCount() of 3, so a blank login opens; with no users the footer is position 0.
        if (mAdapter.getCount() == 0 || position >= mAdapter.getCount()) {
            gotoLogin("");
            return;
        }

        Dietitian dietitian = (Dietitian) mAdapter.getItem(position);
        // A savePsw of 1 means the stored password can be reused, so the switch happens without
        // the login screen; any other value opens the login screen for that account id.
        if (dietitian.getSavePsw() == 1) {
            switchUser(dietitian);
        } else {
            gotoLogin(dietitian.getLoginId());
        }
    }

    @Override
    public void onDeleteUser(int position) {
        // The row is read before the adapter removes it, since after deleteUser the same position
        // points at another entry or past the end.
        Dietitian dietitian = (Dietitian) mAdapter.getItem(position);
        // Cache is keyed by person id while the database row is keyed by login id, so both come
        // from the same entry.
        ConfigCache.clearCacheForUser(this, String.valueOf(dietitian.getPersonId()));

        new ApiDietitianDb(this).deleteDietitian(dietitian.getLoginId());
        mAdapter.deleteUser(position);
    }

    private void switchUser(Dietitian dietitian) {
        // Choosing the account that matches the saved login_id preference does nothing and leaves
        // this screen open.
        if (!dietitian.getLoginId().equals(SharedPreferencesUtils.getStringPreference(this, "login_id", ""))) {
            // The current session is cleared before the request is sent, so logout always precedes
            // the new login.
            ConfigCache.logout(this, true);
            login(dietitian.getLoginId(), dietitian.getPassword(), true);
        }
    }

    private void gotoLogin(String loginId) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("new_intent", "switch_user");
        intent.putExtra("loginId", loginId);
        startActivity(intent);
    }

    private DisplayImageOptions initImageOptions() {
        // Uses the same placeholder for loading, empty URI and failure, with memory and disk
        // caching and a rounded displayer for the avatar list.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_member_call)
                .showImageForEmptyUri(R.drawable.ic_default_member_call)
                .showImageOnFail(R.drawable.ic_default_member_call).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0xffffffff)).build();
        return mOptions;
    }

    private void login(final String name, final String psw, final boolean savePsw) {
        showLoadingDialog(R.string.loading_switch_user);
        new NetRequestControl().login(getBaseContext(), name, psw, savePsw, new ApiResultListener<ApiLogin.LoginResponse>() {
            @Override
            public void onResult(ApiLogin.LoginResponse response, boolean isFinished) {
                // The dialog is hidden only on the final callback and only while the activity is
                // not finishing.
                if (isFinished && !isFinishing()) {
                    hideLoadingDialog();
                }
                switch (response.getRetCode()) {
                    case 0: {
                        // On success the main screen is started with the switch_user marker and
                        // this screen closes.
                        Intent intent = new Intent(SwitchUserActivity.this, SmartPalmActivity.class);
                        intent.putExtra("new_intent", "switch_user");
                        startActivity(intent);
                        finish();
                    }
                    break;
                    case 108: {
                        gotoUpdatePsw(name, psw);
                    }
                    break;
                    // These codes go to the inherited network-error handler; any other code gets a
                    // generic login error toast.
                    case 101:
                    case 102:
                    case 304:
                    case 305:
                    case -3:
                    case -5:
                        onNetErrorResponse(response.getRetCode());
                        break;
                    default:
                        Utils.toast(SwitchUserActivity.this, R.string.login_error);
                }
            }
        });
    }
}
