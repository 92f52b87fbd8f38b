package com.renvetra.soundrecorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into RecorderConfig.SAMPLE_DEFAULT_DIR on the external storage and tells
 * its listener of each state change (0 idle, 1 recording) and error.
 */
public class Recorder {

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);
	}

	private static final int IDLE_STATE = 0;
	private static final int RECORDING_STATE = 1;
	private static final int STORAGE_ACCESS_ERROR = 1;
	private static final int INTERNAL_ERROR = 2;

	private int mState = IDLE_STATE;
	private OnStateChangedListener mOnStateChangedListener;
	private MediaRecorder mRecorder;

	public Recorder(Context context) {
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	/**
	 * Records to fileName + extension, replacing an earlier recording. High quality encodes AMR
	 * wide-band, otherwise narrow-band.
	 */
	public void startRecording(int outputFormat, String fileName, String extension,
			boolean highQuality) {
		stopRecording();
		File dir = new File(Environment.getExternalStorageDirectory() + RecorderConfig.SAMPLE_DEFAULT_DIR);
		dir.mkdirs();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFormat);
			mRecorder.setAudioEncoder(highQuality ? MediaRecorder.AudioEncoder.AMR_WB
					: MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(new File(dir, fileName + extension).getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			releaseRecorder();
			setError(STORAGE_ACCESS_ERROR);
			return;
		} catch (RuntimeException e) {
			// The microphone is in use, e.g. by a call.
			releaseRecorder();
			setError(INTERNAL_ERROR);
			return;
		}
		setState(RECORDING_STATE);
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Stopping right after starting leaves no valid recording.
		}
		releaseRecorder();
		setState(IDLE_STATE);
	}

	private void releaseRecorder() {
		mRecorder.release();
		mRecorder = null;
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	public void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
