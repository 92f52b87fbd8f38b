/*
 * Plays an audio file through one MediaPlayer at a time and tracks a simple int state.
 * startPlayback prepares synchronously and can resume a paused player at a fractional offset. Both
 * startPlayBack overloads prepare asynchronously and start the sound in onPrepared. Apart from
 * resuming a paused player, each start first releases any previous player through stopPlayback,
 * which resets the state to idle. The completion and error callbacks release the player, return to
 * idle and notify the listener given to the two-argument startPlayBack.
 */
package com.renvetra.soundrecorder;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	/**
	 * Interface definition for a callback to be invoked when playback ends
	 */
	public interface OnPlayCompletionListener {
		/**
		 * Called when playback completes or fails
		 */
		void onPlayCompletion();
	}

	static public final int INTERNAL_ERROR = 2;
	static public final int IN_CALL_RECORD_ERROR = 3;
	static public final int STORAGE_ACCESS_ERROR = 1;
	static public final int NO_ERROR = 0;
	static public final int IDLE_STATE = 0;
	static public final int RECORDING_STATE = 1;
	static public final int PLAYING_STATE = 2;
	static public final int PLAYING_PAUSED_STATE = 3;

	private int mState = IDLE_STATE;
	private MediaPlayer mPlayer = null;
	private OnPlayCompletionListener mPlayListener;

	/**
	 * The offset is a fraction of the duration; for example, an 8000 ms file with offset 0.25
	 * seeks to 2000 ms. A paused player is reused without being prepared again.
	 */
	public void startPlayback(String fileName, float offset) {
		if (getState() == PLAYING_PAUSED_STATE) {
			mPlayer.seekTo((int) (mPlayer.getDuration() * offset));
			mPlayer.start();
			setState(PLAYING_STATE);
		} else {
			stopPlayback();
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(fileName);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				// The synchronous prepare makes getDuration valid for the seek on the next line.
				mPlayer.prepare();
				mPlayer.seekTo((int) (mPlayer.getDuration() * offset));
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				setError(INTERNAL_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			} catch (IOException e) {
				setError(STORAGE_ACCESS_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			}

			setState(PLAYING_STATE);
		}
	}

	public void startPlayBack(String fileName) {
		stopPlayback();
		// stopPlayback sets the state to idle only when a player existed, so if the state was set
		// to something else while no player exists, nothing starts.
		if (getState() == IDLE_STATE) {
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(fileName);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(this);
			} catch (IllegalArgumentException e) {
				setError(INTERNAL_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			} catch (IOException e) {
				setError(STORAGE_ACCESS_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			}

			// The state becomes PLAYING_STATE before preparation finishes; the sound actually
			// starts later in onPrepared.
			setState(PLAYING_STATE);
		}
	}

	public void startPlayBack(String fileName,
			OnPlayCompletionListener listener) {
		stopPlayback();
		if (getState() == IDLE_STATE) {
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(fileName);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(this);
				// The listener stays set for later callbacks until another call to this overload
				// replaces it.
				mPlayListener = listener;
			} catch (IllegalArgumentException e) {
				setError(INTERNAL_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			} catch (IOException e) {
				setError(STORAGE_ACCESS_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			} catch (Exception e) {
				setError(STORAGE_ACCESS_ERROR);
				mPlayer.release();
				mPlayer = null;
				return;
			}

			setState(PLAYING_STATE);
		}
	}

	/*
	 * Stops playback
	 */
	public void stopPlayback() {
		if (mPlayer != null) // we were playing back something
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			setState(IDLE_STATE);
		}
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		if (state != mState) {
			mState = state;
		}
	}

	public void setError(int error) {

	}

	/**
	 * Returning true tells MediaPlayer the error is handled, so onCompletion is not also called.
	 * The listener is still notified, so callers treat failure like the end of playback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		setError(STORAGE_ACCESS_ERROR);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		setState(IDLE_STATE);
		if (mPlayListener != null) {
			mPlayListener.onPlayCompletion();
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// stopPlayback releases the finished player and sets the state to idle before the listener
		// runs, so the listener can start new playback at once.
		stopPlayback();
		if (mPlayListener != null) {
			mPlayListener.onPlayCompletion();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts only the player that finished preparing, which is the one passed in by the
		// callback.
		if (mp != null) {
			mp.start();
		}
	}
}
