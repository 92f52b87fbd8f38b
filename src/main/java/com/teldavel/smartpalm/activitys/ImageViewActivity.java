/*
 * Displays the image from the imgUrl extra full screen in a TouchImageView. In picking mode it
 * also lets the user confirm the image and get back a compressed copy. In browser mode, the
 * default, the title bar is hidden and tapping the image closes the screen. Otherwise the OK
 * button starts CompressPicAsyncTask, whose result goes to mHandler; the handler hides the loading
 * dialog, puts the path under KEY_PIC_PATH and finishes.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.PicUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.widget.TouchImageView;

public class ImageViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Boolean extra; true or absent means plain viewing with no confirm step.
     */
    public static final String KEY_BROWSER = "browser";

    /**
     * Result extra key for the compressed picture's path.
     */
    public static final String KEY_PIC_PATH = "compresspic";

    /**
     * Attached only in browser mode, where tapping the image itself closes the screen.
     */
    private View.OnClickListener backgroudClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_imageview);

        // RGB_565 uses half the memory per pixel of ARGB_8888 and drops transparency; images are
        // cached in memory only.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic).showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

        TouchImageView view = new TouchImageView(this);

        // Loading is asynchronous; the listener below switches the background colour as it goes.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgUrl"), view, mOptions,
                mImageLoadingListener);

        TextView text = (TextView) findViewById(R.id.ok);
        text.setOnClickListener(this);

        boolean bBrowser = getIntent().getBooleanExtra(KEY_BROWSER, true);

        if (bBrowser) {

            findViewById(R.id.title_bar).setVisibility(View.GONE);
            view.setOnClickListener(backgroudClickListener);
        } else {
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        }

        // The image view is built in code and added so that it fills the layout.
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:// 确定
                showLoadingDialog("正在处理...");
                // The image compressed is the same imgUrl used for display, read again from the
                // intent.
                String imgUrl = getIntent().getStringExtra("imgUrl");
                new CompressPicAsyncTask().execute(imgUrl);
                break;
            default:
                break;
        }
    }

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // bg_color shows while loading; it turns black once the bitmap arrives and stays
            // bg_color on failure or cancel.
            view.setBackgroundColor(getResources().getColor(R.color.bg_color));

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            view.setBackgroundColor(getResources().getColor(R.color.black));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private class CompressPicAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread: the URI string is turned into a file path, and PicUtils
            // then returns the compressed picture's location.
            return PicUtils.getCompressPicUrl(Utils.getFilePathfromUri(params[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is passed to mHandler, which does all the finishing work.
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Tied to the main thread's looper, because it is created on that thread when the activity is
     * built.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideLoadingDialog();
            Intent intent = new Intent();
            // String.valueOf turns a null result into the text "null", so the caller never
            // receives a null extra; such a result is marked cancelled.
            intent.putExtra(KEY_PIC_PATH, String.valueOf(msg.obj));
            // setResult has to come before finish so that the caller receives it.
            setResult(msg.obj == null ? RESULT_CANCELED : RESULT_OK, intent);
            finish();
        }

    };
}
