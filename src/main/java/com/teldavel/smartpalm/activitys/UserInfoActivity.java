/*
 * Shows the logged-in dietitian's profile (name, login id, avatar) and routes to avatar selection,
 * QR code, password change and logout. Avatar and password changes go through
 * startActivityForResult and come back to onActivityResult, which uploads a picked picture or
 * sends the user to login. The launching screen gets RESULT_CODE_UPDATE_AVATAR after a successful
 * upload and RESULT_CODE_LOGOUT when logout is tapped; the later setResult call wins if both
 * occur.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.net.api.ApiUploadAvatar;
import com.teldavel.smartpalm.utils.Utils;

/**
 * Desc：个人信息
 */
public class UserInfoActivity extends BaseFragmentActivity {

    /**
     * Request codes tell apart the two child screens whose answers return to onActivityResult.
     */
    private static final int REQUEST_CODE_GET_PIC = 1;
    private static final int REQUEST_CODE_UPDATE_PWD = 2;
    /**
     * Result codes go back to whoever started this screen; the logout itself is left to that
     * caller.
     */
    public static final int RESULT_CODE_UPDATE_AVATAR = 1;
    public static final int RESULT_CODE_LOGOUT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        ((TextView) findViewById(R.id.title)).setText(R.string.title_user_info);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_user_name)).setText(getUserName());
        ((TextView) findViewById(R.id.tv_user_job_num)).setText(getLoginId());

        // getUserHeader, getUserName and getLoginId are inherited; the avatar uses the same
        // rounded options as the post-upload refresh.
        ImageLoader.getInstance().displayImage(getUserHeader(), (ImageView) findViewById(R.id.iv_user_avatar), imageOptions());

        findViewById(R.id.rl_user_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderPic();
            }
        });

        findViewById(R.id.rl_user_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrCode();
            }
        });

        findViewById(R.id.rl_update_user_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePsw();
            }
        });

        findViewById(R.id.btn_user_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_GET_PIC:
                // The picker's result code is not checked; a returned Intent alone triggers the
                // upload of the path in its uploadPicTemp extra.
                if (data != null) {
                    String avatarPath = data.getStringExtra("uploadPicTemp");
                    Log.d("test","avatarPath = "+avatarPath);
                    addUserAvatar(avatarPath);
                }
                break;
            case REQUEST_CODE_UPDATE_PWD:
                // After a successful password change the user is sent to the login screen and this
                // screen closes.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    private void setHeaderPic() {
        Intent intentGetAvatar = new Intent(this, SelectPicActivity.class);
        intentGetAvatar.putExtra("isUserPhoto", true);
        startActivityForResult(intentGetAvatar, REQUEST_CODE_GET_PIC);
    }

    private void showQrCode() {
        Intent intentQrCode = new Intent(this, UserQrCodeActivity.class);
        startActivity(intentQrCode);
    }

    private void updatePsw() {
        Intent intent = new Intent(this, PasswordUpdateActivity.class);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PWD);
    }

    private void logout() {
        // Nothing is cleared here; the caller reacts to RESULT_CODE_LOGOUT.
        setResult(RESULT_CODE_LOGOUT);
        finish();
    }

    private void addUserAvatar(final String localPath) {
        // The dialog is shown before the login id check, so the empty-id branch below must hide it
        // again.
        showLoadingDialog(R.string.update_user_avatar);

        // The upload is addressed by dietitian id, while the local database row is updated by
        // login id.
        String dietitianId = getDietitianId();
        final String loginId = getLoginId();
        if (!TextUtils.isEmpty(loginId)) {
            new NetRequestControl().addDietitianAvatar(this, dietitianId, localPath, new ApiResultListener<ApiUploadAvatar.AddAvatarResponse>() {
                @Override
                public void onResult(ApiUploadAvatar.AddAvatarResponse response, boolean isFinished) {
                    hideLoadingDialog();

                    switch (response.getRetCode()) {
                        case 0:
                            if (UserInfoActivity.this != null) {
                                // The avatar view shows the local file just uploaded, while the
                                // database keeps the avatar value returned by the server.
                                ImageLoader.getInstance().displayImage(localPath, (ImageView) findViewById(R.id.iv_user_avatar), imageOptions());

                                ApiDietitianDb dietitianDb = new ApiDietitianDb(UserInfoActivity.this);
                                dietitianDb.updateDietitianAvatar(loginId, response.getAvatar());

                                // Reported to the caller only on success; a failed upload leaves
                                // any earlier result in place.
                                setResult(RESULT_CODE_UPDATE_AVATAR);
                            }
                            break;
                        default:
                            if (UserInfoActivity.this != null) {
                                Utils.toast(UserInfoActivity.this, R.string.update_user_avatar_error);
                            }
                            break;
                    }
                }
            });
        } else {
            hideLoadingDialog();
        }
    }

    private DisplayImageOptions imageOptions() {
        // Uses the same placeholder for loading, empty URI and failure; the options are built anew
        // on each call and shared by the first display and the post-upload refresh.
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_default_add_member_avatar)
                .showImageForEmptyUri(R.drawable.bg_default_add_member_avatar).showImageOnFail(R.drawable.bg_default_add_member_avatar).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0xffffffff)).build();
    }
}
