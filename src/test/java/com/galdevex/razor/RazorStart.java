/*
 * Launches RazorActivity the way a user would and prints one line per step rather than asserting
 * anything. It accepts the EULA if the dialog appears, switches the razor on, touches and releases
 * the screen, opens the Legal menu item, then pauses and stops. For each step, show reports the
 * latest toast, which sound started since the previous step, and the current vibration pattern,
 * using the sound-pool and vibrator helpers from RazorActivityTest.
 */
package com.galdevex.razor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The app's start in its host: launches RazorActivity under Robolectric as a user would and prints
 * what each step shows. Not one of the tests; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RazorStart {
	private static void show(String step, RazorActivity a) {
		ShadowSoundPool pool = RazorActivityTest.sounds(a);
		// When both sounds were started since the last step, busy is reported, since it is checked
		// first.
		String sound = pool.wasResourcePlayed(R.raw.busy) ? "busy"
				: pool.wasResourcePlayed(R.raw.razoridle) ? "razoridle" : "none";
		// Clearing the record makes the next step report only sounds started after this one.
		pool.clearPlayed();
		ShadowVibrator v = RazorActivityTest.vibrator(a);
		// Reports "off" once vibration is cancelled or before any pattern has been set.
		String vibration = v.isCancelled() || v.getPattern() == null ? "off" : Arrays.toString(v.getPattern());
		System.out.println("== " + step + " | toast: " + ShadowToast.getTextOfLatestToast()
				+ " | sound started: " + sound + " | vibration: " + vibration);
	}

	@Test
	public void start() {
		ActivityController<RazorActivity> c = Robolectric.buildActivity(RazorActivity.class).setup();
		RazorActivity a = c.get();
		// This is null when the launch showed no dialog, for example when the EULA is already
		// accepted.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		show("started, dialog " + (eula == null ? "none" : shadowOf(eula).getTitle()), a);
		if (eula != null) {
			eula.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			show("EULA accepted", a);
		}
		a.findViewById(R.id.razorOnOff).performClick();
		show("power pressed", a);
		RazorActivityTest.touch(a, MotionEvent.ACTION_DOWN);
		show("screen touched", a);
		RazorActivityTest.touch(a, MotionEvent.ACTION_UP);
		show("touch released", a);
		a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.legal));
		show("menu Legal, dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle(), a);
		c.pause().stop();
		show("paused", a);
	}
}
