/*
 * Drives RazorActivity under Robolectric and checks what a user would see, hear and feel: volume,
 * toasts, sound pool playbacks, vibration patterns, and the EULA and rating dialogs. Analytics
 * calls are checked by counting lines logged under the "FlurryAgent" tag, and rating state through
 * the "apprater" shared preferences. Each test launches a fresh activity with setup(), which runs
 * it up to resumed and visible, after acceptEula has marked the EULA accepted. Tests that need the
 * EULA dialog set the flag back to false before launching. The static helpers are shared with
 * RazorStart.
 */
package com.galdevex.razor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdevex.sharedcode.LibPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RazorActivityTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Context ctx;

	/**
	 * Runs before every test, so launches skip the EULA dialog unless a test clears the flag
	 * first.
	 */
	@Before
	public void acceptEula() {
		ctx = RuntimeEnvironment.getApplication();
		// LibPref keeps its first instance for the whole process, so each test sets it.
		LibPref.getInstance(ctx).setEulaAccepted(true);
	}

	/**
	 * Counts exact-match messages, so a test can assert that an event fired once and not merely at
	 * some point.
	 */
	private static long events(String msg) {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().filter(i -> i.msg.equals(msg)).count();
	}

	static ShadowSoundPool sounds(RazorActivity a) {
		// Reads the activity's private field by name, so renaming mSoundPool breaks these tests.
		return shadowOf((SoundPool) ReflectionHelpers.getField(a, "mSoundPool"));
	}

	static ShadowVibrator vibrator(RazorActivity a) {
		return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
	}

	static void touch(RazorActivity a, int action) {
		// Builds an event with down and event time 0 at x=100, y=300 and no meta state, then
		// dispatches it through the activity as a real touch would be.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 300, 0));
	}

	/** Clicks a button of the EULA dialog and runs what the click posts. */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails the test if the latest alert dialog is anything other than the EULA.
	 */
	private static AlertDialog eula() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EULA", shadowOf(d).getTitle());
		return d;
	}

	private SharedPreferences rater() {
		// Mode 0 is MODE_PRIVATE; this is the same file whose keys the rating tests read and seed.
		return ctx.getSharedPreferences("apprater", 0);
	}

	@Test
	public void launchSetsUpTheRazor() {
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();

		// Starting from volume 1, launch raises the music stream to half its maximum, rounded; if
		// the maximum were 15, that is round(7.5) = 8.
		assertEquals(Math.round(0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.STREAM_MUSIC, a.getVolumeControlStream());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(a.getString(R.string.hint), ShadowToast.getTextOfLatestToast());
		assertEquals("Ad", ((TextView) a.findViewById(R.id.adView)).getText().toString());
		assertEquals(1, rater().getLong("launch_count", 0));
		assertEquals(1, events("init " + a.getString(R.string.flurryid)));
	}

	@Test
	public void launchNeverLowersTheVolume() {
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		Robolectric.buildActivity(RazorActivity.class).setup();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void powerButtonSwitchesSoundAndVibration() {
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		a.findViewById(R.id.razorOnOff).performClick();
		assertTrue(sounds(a).wasResourcePlayed(R.raw.razoridle));
		// A loop value of -1 means SoundPool repeats the idle sound until stopped.
		assertEquals(-1, sounds(a).getResourcePlaybacks(R.raw.razoridle).get(0).loop);
		// Pattern {0, 1000} with repeat index 0 means no delay, buzz 1000 ms, then restart from
		// the first entry, which gives continuous vibration.
		assertArrayEquals(new long[] { 0, 1000 }, vibrator(a).getPattern());
		assertEquals(0, vibrator(a).getRepeat());
		assertEquals(a.getString(R.string.hint_2), ShadowToast.getTextOfLatestToast());
		assertEquals(1, events("logEvent on"));

		a.findViewById(R.id.razorOnOff).performClick();
		assertTrue(vibrator(a).isCancelled());
		assertEquals(1, events("logEvent off"));
	}

	@Test
	public void touchSwitchesToBusyAndBack() {
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		a.findViewById(R.id.razorOnOff).performClick();
		touch(a, MotionEvent.ACTION_DOWN);
		assertTrue(sounds(a).wasResourcePlayed(R.raw.busy));
		// While touched, the pattern becomes 0 ms delay, 10 ms on, 5 ms off, a fast buzz.
		assertArrayEquals(new long[] { 0, 10, 5 }, vibrator(a).getPattern());
		assertEquals(1, events("logEvent touch"));

		touch(a, MotionEvent.ACTION_UP);
		// Release replays the idle sound, so razoridle now has two playbacks: the power-on one and
		// this one.
		assertEquals(2, sounds(a).getResourcePlaybacks(R.raw.razoridle).size());
		assertArrayEquals(new long[] { 0, 1000 }, vibrator(a).getPattern());
		assertEquals(1, events("logEvent untouch"));
	}

	@Test
	public void touchesDoNothingWhileOff() {
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		touch(a, MotionEvent.ACTION_DOWN);
		touch(a, MotionEvent.ACTION_CANCEL);
		assertFalse(sounds(a).wasResourcePlayed(R.raw.busy));
		assertFalse(sounds(a).wasResourcePlayed(R.raw.razoridle));
		assertFalse(vibrator(a).isVibrating());
		assertEquals(0, events("logEvent touch") + events("logEvent untouch"));
	}

	@Test
	public void pauseTurnsTheRazorOff() {
		ActivityController<RazorActivity> c = Robolectric.buildActivity(RazorActivity.class).setup();
		RazorActivity a = c.get();
		a.findViewById(R.id.razorOnOff).performClick();
		// Pausing must switch the razor off; the second click turning it on again is shown by a
		// second "on" event rather than an "off".
		c.pause().resume();
		assertTrue(vibrator(a).isCancelled());
		a.findViewById(R.id.razorOnOff).performClick();
		assertEquals(2, events("logEvent on"));
	}

	@Test
	public void legalMenuOpensTheEula() {
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.legal));
		AlertDialog d = eula();
		// The dialog's view is a ScrollView whose first child is the TextView holding the licence
		// text; the absence of "{INSERT" shows its placeholders were filled.
		String text = ((TextView) ((ScrollView) shadowOf(d).getView()).getChildAt(0)).getText().toString();
		assertTrue(text.contains("Razor is licensed, not sold, to you by Galdevex"));
		assertFalse(text.contains("{INSERT"));

		// Clearing the flag here lets the next assert prove that the neutral button is what sets
		// it.
		LibPref.getInstance(ctx).setEulaAccepted(false);
		int toasts = ShadowToast.shownToastCount();
		click(d, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(LibPref.getInstance(ctx).getEulaAccepted());
		assertEquals(1, events("onEvent eula_accept"));
		// Accepting shows exactly one more toast, the start hint.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eulaAtStartUntilAccepted() {
		LibPref.getInstance(ctx).setEulaAccepted(false);
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		// Denying logs eula_deny and finishes the activity.
		click(eula(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, events("onEvent eula_deny"));
		assertTrue(a.isFinishing());

		// The flag is still false, so a second launch shows the EULA again.
		a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		AlertDialog d = eula();
		assertTrue(d.isShowing());
		click(d, DialogInterface.BUTTON_NEUTRAL);
		// After acceptance, a third launch must add no dialog, which the unchanged count of shown
		// dialogs proves.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(RazorActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void cancellingTheEulaClosesTheActivity() {
		LibPref.getInstance(ctx).setEulaAccepted(false);
		RazorActivity a = Robolectric.buildActivity(RazorActivity.class).setup().get();
		// Cancelling, as the back key would, finishes the activity without accepting the EULA.
		eula().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertFalse(LibPref.getInstance(ctx).getEulaAccepted());
	}

	private ViewGroup ratingPrompt(long launches, long firstLaunch) {
		// commit() writes synchronously, so the seeded launch count and first-launch time are in
		// place before the activity reads them.
		rater().edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();
		// Clearing earlier dialogs means a null result below can only mean this launch showed no
		// prompt.
		ShadowDialog.reset();
		Robolectric.buildActivity(RazorActivity.class).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null)
			return null;
		assertEquals("Rate Razor", shadowOf(d).getTitle().toString());
		// The prompt's layout is the first child of the content frame; its children are the
		// message (0), rate (1), later (2) and no-thanks (3) controls.
		return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void ratingPromptOpensTheMarket() {
		// Two stored launches and a first launch three days ago are enough to show the prompt.
		ViewGroup prompt = ratingPrompt(2, System.currentTimeMillis() - 3 * DAY);
		assertEquals("If you enjoy Razor, please take a moment to rate it. Thanks for your support!",
				((TextView) prompt.getChildAt(0)).getText().toString());
		prompt.getChildAt(1).performClick();
		// Rate opens the market details page for this package.
		assertEquals("market://details?id=com.galdevex.razor",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals(1, events("logEvent apprater {result=rate}"));
	}

	@Test
	public void ratingPromptWaitsForLaunchesAndDays() {
		// A stored first-launch time of 0 counts as unset: the launch writes a real time, checked
		// next, and shows no prompt.
		assertNull(ratingPrompt(0, 0));
		assertNotEquals(0, rater().getLong("date_firstlaunch", 0));
		// Ten days old is not enough with only one stored launch; five launches are not enough at
		// two days, so both counts and days are required.
		assertNull(ratingPrompt(1, System.currentTimeMillis() - 10 * DAY));
		assertNull(ratingPrompt(5, System.currentTimeMillis() - 2 * DAY));
		// Each launch adds one to launch_count, so 5 becomes 6.
		assertEquals(6, rater().getLong("launch_count", 0));
	}

	@Test
	public void ratingPromptLaterAndNoThanks() {
		long first = System.currentTimeMillis() - 4 * DAY;
		// Later closes the dialog but leaves the prompt free to appear on a later launch, as the
		// next call shows.
		ratingPrompt(3, first).getChildAt(2).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, events("logEvent apprater {result=later}"));

		ratingPrompt(4, first).getChildAt(3).performClick();
		assertEquals(1, events("logEvent apprater {result=nothanks}"));
		// After no-thanks sets dontshowagain, even five launches over four days show nothing.
		assertNull(ratingPrompt(5, first));
		assertTrue(rater().getBoolean("dontshowagain", false));
	}

	@Test
	public void analyticsSessionFollowsStartAndStop() {
		ActivityController<RazorActivity> c = Robolectric.buildActivity(RazorActivity.class).setup();
		// Setup starts one analytics session and stop ends it, so each start and stop pair maps to
		// one session.
		assertEquals(1, events("onStartSession " + c.get().getString(R.string.flurryid)));
		c.pause().stop();
		assertEquals(1, events("onEndSession"));
	}
}
