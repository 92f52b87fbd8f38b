/*
 * Shows a centered popup while audio is recorded into a temporary AMR file. The constructor
 * inflates the layout, creates a Recorder and registers a broadcast receiver. showRecordStatus
 * displays the popup and then starts recording; hideRecordStatus stops recording before
 * dismissing. Recording starts only when external storage is mounted and has more than 10 MB free;
 * before it starts, a broadcast asks music playback to pause. Broadcasts carrying recording status
 * or error codes are passed on to the Recorder, and the owner must call unregisterReceiver to
 * release that registration.
 */
package com.renvetra.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

public class RecordStatusPopupWindow extends PopupWindow implements
		Recorder.OnStateChangedListener {
	private static final String TAG = "RecordStatusPopupWindow";
	private Context mContext;
	private Recorder mRecorder;
	private RecorderReceiver mReceiver;
	private LinearLayout mParentWaveLayout;
	private LinearLayout mWaveLayout;
	private ProgressBar mReadyBar;
	private TextView mTipsText;
	/**
	 * Threshold in whole megabytes, because diskSpaceAvailable compares it after dividing bytes by
	 * 1024 twice.
	 */
	private static final int EXTERNAL_STORAGE_SPACE = 10;

	public RecordStatusPopupWindow(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.record_status_popup_view, null);
		setContentView(view);
		setWidth(mContext.getResources().getDimensionPixelOffset(
				R.dimen.record_popup_size));
		setHeight(mContext.getResources().getDimensionPixelOffset(
				R.dimen.record_popup_size));
		// The transparent background, outside-touch and focus settings let the popup react to
		// touches outside it while only the inflated view is visible.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		mParentWaveLayout = (LinearLayout) view
				.findViewById(R.id.parent_layout_sound_wave);
		mWaveLayout = (LinearLayout) view.findViewById(R.id.layout_sound_wave);
		mReadyBar = (ProgressBar) view.findViewById(R.id.pb_record_ready);
		mTipsText = (TextView) view.findViewById(R.id.record_tips);
		initRecorder();
	}

	/**
	 * The receiver is registered on the context passed to the constructor, so it stays registered
	 * until unregisterReceiver is called.
	 */
	private void initRecorder() {
		mRecorder = new Recorder(mContext);
		mRecorder.setOnStateChangedListener(this);
		mReceiver = new RecorderReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.soundrecorder.broadcast");
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	public void unregisterReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * The popup is centered over the window's root view with zero offsets, and recording begins
	 * only after it is shown.
	 */
	public void showRecordStatus(Window window) {
		showAtLocation(window.getDecorView().getRootView(), Gravity.CENTER, 0,
				0);
		startRecording();
	}

	/**
	 * Recording is stopped before dismissing so the Recorder finishes even though the popup goes
	 * away.
	 */
	public void hideRecordStatus() {
		stopRecording();
		dismiss();
	}

	public void showMoveTopTips() {
		mTipsText.setText(R.string.cancel_send_move_top);
	}
	
	public void showMoveBottonTips() {
		mTipsText.setText(R.string.cancel_send_event_up);
	}

	private void startRecording() {
		// If storage is missing or too full, nothing is recorded and no error is reported, but the
		// popup still shows.
		if (hasDisk() && diskSpaceAvailable()) {
			stopAudioPlayback();
			boolean isHighQuality = RecorderConfig.HIGH_QUALITY;
			// With HIGH_QUALITY set to true this picks AMR wideband; false would pick narrowband,
			// and both use the .amr extension.
			int outputfileformat = (isHighQuality ? MediaRecorder.OutputFormat.AMR_WB
					: MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.startRecording(outputfileformat,
					RecorderConfig.FILE_NAME, RecorderConfig.FILE_EXTENSION_AMR,
					isHighQuality);
		}
	}

	private void stopRecording() {
		mRecorder.stopRecording();
	}

	private void stopAudioPlayback() {
		// Ask the music service to pause playback
		Intent iAudioPause = new Intent(
				"com.android.music.musicservicecommand");
		iAudioPause.putExtra("command", "pause");
		mContext.sendBroadcast(iAudioPause);
	}

	public boolean hasDisk() {
		String status = Environment.getExternalStorageState();
		boolean bRet = true;
		// Only MEDIA_MOUNTED counts; a read-only mount or an unmounted card returns false.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			bRet = false;
		}
		else{
			bRet = true;
		}
		return bRet;
	}

	public boolean diskSpaceAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The block size is cast to long so the product cannot overflow int. Example: 4096-byte
		// blocks times 5120 free blocks is 20,971,520 bytes, or 20 MB, so the check passes.
		// Integer division truncates, so 10.9 MB becomes 10, which is not greater than 10.
		long storageSpace = ((long) stat.getBlockSize() * stat.getAvailableBlocks()) / 1024L/ 1024L;
		return storageSpace > EXTERNAL_STORAGE_SPACE;
	}

	private class RecorderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The is_recording extra takes precedence: true sets state 1 and false sets 0. Only
			// intents without it are checked for error_code, which defaults to 0, and intents
			// carrying neither extra are ignored.
			if (intent.hasExtra("is_recording")) {
				boolean isRecording = intent.getBooleanExtra("is_recording",
						false);
				mRecorder.setState(isRecording ? 1 : 0);
			} else if (intent.hasExtra("error_code")) {
				int errorCode = intent.getIntExtra("error_code", 0);
				mRecorder.setError(errorCode);
			}
		}
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onError(int error) {
	}

}
