/*
 * Decides when to ask the user to rate the app, and shows that prompt. app_launched keeps a launch
 * counter and the first-launch time in the private "apprater" preferences, and opens the dialog
 * once both thresholds are met. It also stores the package name and title in static fields that
 * the dialog texts and the store link read later, so it must run before showRateDialog. The dialog
 * offers rate, later and no thanks; only no thanks writes the flag that stops future prompts.
 */
package com.galdevex.sharedcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AppRater {
	/**
	 * Both thresholds must hold: at least 3 launches and at least 3 days since the first recorded
	 * launch.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches

	private static String APP_TITLE;
	private static String APP_PNAME;

	public static void app_launched(Activity activity) {
		APP_PNAME = activity.getPackageName();
		APP_TITLE = getString(activity, "app_name");
		SharedPreferences prefs = activity.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		// Set by the No thanks button. Once it is true, launches are no longer counted and no
		// dialog appears.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means nothing was stored yet, so the first call records the current time and later
		// calls keep it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n launches and n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 3 days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. Example: after a
			// first launch at time T, a third launch at T + 2 days shows nothing. A launch at T +
			// 3 days shows the dialog, and so does every later launch until No thanks is pressed.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(activity, editor);
			}
		}

		// Commits the counter and the first-launch time whether or not the dialog was shown.
		editor.commit();
	}

	// Get a string resource by its identifier name.
	// Just provide the name of the identifier and the context object.
	private static String getString(Context context, String name) {
		// An unknown name yields identifier 0, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	public static void tryChangeLayout(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {

				final FrameLayout v = (FrameLayout) ((ViewGroup) activity
						.findViewById(android.R.id.content)).getChildAt(0);

				RelativeLayout adViewBottom = new RelativeLayout(activity);

				adViewBottom.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						(int) (53 * activity.getResources()
								.getDisplayMetrics().density)));

				((FrameLayout.LayoutParams) adViewBottom.getLayoutParams()).gravity = Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL;
				v.addView(adViewBottom);
				final Button b = new Button(activity);
				b.setText("Fucking Test");
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						b.setText("WASSAP");
					}
				});
				adViewBottom.addView(b);

			}
		});
	}

	/**
	 * Builds the dialog in code on the UI thread: a vertical layout with a message and three
	 * buttons. Each text comes from a string resource whose APP_TITLE token is replaced by the
	 * stored title. The apprater_rate resource serves as both the dialog title and the rate button
	 * text. editor may be null, in which case No thanks persists nothing.
	 */
	public static void showRateDialog(final Activity activity,
			final SharedPreferences.Editor editor) {
		activity.runOnUiThread(new Runnable() {
			public void run() {

				final Dialog dialog = new Dialog(activity);
				String tmp = getString(activity, "apprater_rate");
				tmp = tmp.replace("APP_TITLE", APP_TITLE);
				dialog.setTitle(tmp);

				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(activity);
				tmp = getString(activity, "apprater_message");
				tmp = tmp.replace("APP_TITLE", APP_TITLE);
				tv.setText(tmp);
				tv.setWidth(240);
				tv.setPadding(4, 0, 4, 10);
				ll.addView(tv);

				Button b1 = new Button(activity);
				tmp = getString(activity, "apprater_rate");
				tmp = tmp.replace("APP_TITLE", APP_TITLE);
				b1.setText(tmp);
				b1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						// Each choice is logged as an apprater event with a result of rate, later
						// or nothanks. Rating opens the store listing through a market URI built
						// from the package name and leaves dontshowagain unset.
						Map<String, String> ref = new HashMap<String, String>();
						ref.put("result", "rate");
						FlurryAgent.logEvent("apprater", ref);

						// Play market
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + APP_PNAME)));
						dialog.dismiss();
					}
				});
				ll.addView(b1);

				Button b2 = new Button(activity);
				tmp = getString(activity, "apprater_later");
				tmp = tmp.replace("APP_TITLE", APP_TITLE);
				b2.setText(tmp);
				b2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, String> ref = new HashMap<String, String>();
						ref.put("result", "later");
						FlurryAgent.logEvent("apprater", ref);
						dialog.dismiss();
					}
				});
				ll.addView(b2);

				Button b3 = new Button(activity);
				tmp = getString(activity, "apprater_nothanks");
				tmp = tmp.replace("APP_TITLE", APP_TITLE);
				b3.setText(tmp);
				b3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Reuses the editor from app_launched, so the next app_launched returns at
						// once.
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						Map<String, String> ref = new HashMap<String, String>();
						ref.put("result", "nothanks");
						FlurryAgent.logEvent("apprater", ref);
						dialog.dismiss();
					}
				});
				ll.addView(b3);

				dialog.setContentView(ll);
				dialog.show();
			}
		});

	}
}
