/*
 * Runs a full-screen screen where a power button starts and stops a looping sound with vibration.
 * While powered on, touches that reach the activity switch to a busy sound and faster vibration
 * until the finger lifts, then return to idle. Only one SoundPool loop is tracked at a time, in
 * mBuzzerStreamId, and each play method stops the previous loop first. Pausing always powers off.
 * The base class adds analytics sessions, the EULA gate and the rating prompt.
 */
package com.galdevex.razor;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galdevex.sharedcode.FrameworkBase;

import java.util.HashMap;

public class RazorActivity extends FrameworkBase {
	private SoundPool mSoundPool;
	/**
	 * Maps fixed keys to SoundPool sample ids returned by load: key 1 is the idle clip and key 2
	 * is the busy clip, which the play methods look up.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	RelativeLayout mRazorMainLayout;
	/**
	 * Stream id of the loop now playing, or -1 when none; stopSound stops only non-negative ids
	 * and then resets this to -1.
	 */
	private int mBuzzerStreamId = -1;
	/**
	 * True between a power-on click and the next power-off click or onPause; touch handling does
	 * nothing audible while it is false.
	 */
	private boolean mIsPoweredOn = false;
	Button mRazorPowerButton;
	public final String TAG = "RAZOR";
	/**
	 * Stays null if the vibrator lookup fails, so every use is null-checked.
	 */
	private Vibrator mVibrator = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the window is created full screen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		try {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
			// could not get vibrator
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //current volume      

		// Half the maximum, rounded. With a maximum of 15, round(7.5) gives 8: a current volume of
		// 5 is raised to 8, while 10 is left as is.
		int newVolume = (int) Math.round(0.5 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); //50% of max 

		if (volume < newVolume) {
			// Don't decrease volume to this volume
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0); //sets the volume
		}

		// Ok. Enable media control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// At most two simultaneous streams. load works asynchronously, so the samples become
		// playable some time after these calls.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mSoundPoolMap.put(1, mSoundPool.load(this, R.raw.razoridle, 1));
		mSoundPoolMap.put(2, mSoundPool.load(this, R.raw.busy, 1));

		mRazorMainLayout = (RelativeLayout) findViewById(R.id.razorMainLayout);
		mRazorPowerButton = (Button) findViewById(R.id.razorOnOff);
		mRazorPowerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Power off cancels vibration and stops the loop. Power on starts a pattern of 0
				// ms wait and 1000 ms on, repeating from index 0, which gives continuous
				// vibration, and loops the idle clip.
				if (mIsPoweredOn) {
					if (mVibrator != null)
						mVibrator.cancel();
					mIsPoweredOn = false;
					stopSound();
					FlurryAgent.logEvent("off");
				} else {
					if (mVibrator != null)
						mVibrator.vibrate(new long[] { 0, 1000 }, 0);
					playIdleSound();
					mIsPoweredOn = true;
					FlurryAgent.logEvent("on");
					Toast.makeText(RazorActivity.this,
							getString(R.string.hint_2), Toast.LENGTH_LONG).show();
				}
			}
		});
		Toast.makeText(RazorActivity.this, getString(R.string.hint),
				Toast.LENGTH_LONG).show();

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);

		// The emulator and one listed device are registered as test devices so they are served
		// test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("9B5B35D81A66348F65D299D849CFAC67")
				.build();

		adView.loadAd(adRequest);
	}

	/**
	 * Activity.onTouchEvent receives only touches that no view consumed, so presses on the button
	 * or the ad do not count. While powered, ACTION_DOWN swaps to the busy loop with a repeating
	 * 10 ms on, 5 ms off vibration. ACTION_UP or ACTION_CANCEL restores the continuous vibration
	 * and the idle loop. When powered off, events are only logged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d(TAG, "MotionEvent.ACTION_DOWN");
			if (mIsPoweredOn) {
				FlurryAgent.logEvent("touch");
				if (mVibrator != null)
					mVibrator.vibrate(new long[] { 0, 10, 5 }, 0);
				playBusySound();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			Log.d(TAG, "MotionEvent.ACTION_UP");
			if (mIsPoweredOn) {
				if (mVibrator != null)
					mVibrator.vibrate(new long[] { 0, 1000 }, 0);
				FlurryAgent.logEvent("untouch");
				playIdleSound();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Powering off here means the user always comes back to an off state. Otherwise the repeating
	 * vibration and the looping stream would keep running while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopSound();
		if (mVibrator != null)
			mVibrator.cancel();
		mIsPoweredOn = false;
	}

	/**
	 * Frees all loaded samples; the pool cannot play anything after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
	}

	/**
	 * Stops any current loop, then plays the busy clip at full volume on both channels, priority
	 * 1, looping forever (-1), at normal rate.
	 */
	private void playBusySound() {
		stopSound();
		mBuzzerStreamId = mSoundPool.play(mSoundPoolMap.get(2), 1, 1, 1, -1, 1);
	}

	/**
	 * Same as playBusySound, but with the idle clip under key 1.
	 */
	private void playIdleSound() {
		stopSound();
		mBuzzerStreamId = mSoundPool.play(mSoundPoolMap.get(1), 1, 1, 1, -1, 1);
	}

	private void stopSound() {
		// Skips stop when nothing is playing; resetting to -1 makes repeated calls harmless.
		if (mBuzzerStreamId >= 0) {
			mSoundPool.stop(mBuzzerStreamId);
		}
		mBuzzerStreamId = -1;
	}

	/**
	 * The base class calls this on each resume once the EULA is accepted, and again right after
	 * acceptance, so the hint toast shows on every return to the activity.
	 */
	@Override
	protected void onResumeIfEulaAccepted() {
		Toast.makeText(RazorActivity.this, getString(R.string.hint),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return true;
	}

	/**
	 * The base class handles the item first. Only when it declines is the legal item handled here,
	 * by opening the EULA dialog; any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.legal:
				showDialog(DIALOG_EULA);
				break;
			default:
				return false;
			}
		}
		return true;
	}
}
