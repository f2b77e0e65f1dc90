/*
 * Base activity that wires analytics, the rating prompt and a EULA gate into the lifecycle.
 * onCreate reads the analytics id and counts a launch, and onStart and onStop open and close an
 * analytics session when an id exists. onResume either calls onResumeIfEulaAccepted or shows the
 * EULA dialog, which is built here for DIALOG_EULA.
 */
package com.galdevex.sharedcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galdevex.razor.R;

public class FrameworkBase extends Activity {
	protected static final int DIALOG_EULA = 0;
	/**
	 * Null after onCreate when the resource is empty; session start and end are skipped in that
	 * case.
	 */
	protected String FlurryId = "";

	protected void displayEulaScreen() {
		LibPref pref = LibPref.getInstance(this);
		if (pref.getEulaAccepted()) {
			onResumeIfEulaAccepted();
		} else {
			showDialog(DIALOG_EULA);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve the flurry id from the strings file
		FlurryId = getString(R.string.flurryid);
		// An empty resource string becomes null, so a single null check disables analytics.
		if (FlurryId != null && FlurryId.length() == 0)
			FlurryId = null;

		if (FlurryId != null) {
			FlurryAgent.init(this, FlurryId);
		}

		// Runs on every onCreate, so each activity creation, including one after a configuration
		// change, counts as a launch.
		AppRater.app_launched(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (FlurryId != null)
			FlurryAgent.onStartSession(this, FlurryId);
		else
			Log.w("FrameworkBase",
					"No Flurry ID provided. Analytics tracking disabled");
	}

	@Override
	protected void onStop() {
		// Ends the session before super.onStop, mirroring the start, which happens after
		// super.onStart.
		if (FlurryId != null)
			FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Subclasses get onResumeIfEulaAccepted only after acceptance. Before that, the EULA
		// dialog is shown and the method runs from its Accept button instead.
		displayEulaScreen();
	}

	/**
	 * Builds the EULA dialog for DIALOG_EULA and passes other ids to Activity. Accept stores
	 * acceptance in LibPref so later resumes skip the dialog, then runs the subclass hook. Abort,
	 * back or any other cancel finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_EULA:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("EULA");
			builder.setIcon(0);
			builder.setNeutralButton("Accept",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FlurryAgent.onEvent("eula_accept");
							LibPref.getInstance(FrameworkBase.this)
									.setEulaAccepted(true);
							dialog.dismiss();
							onResumeIfEulaAccepted(); // Eula accepted, so go on
						}
					});
			builder.setNegativeButton("Abort",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FlurryAgent.onEvent("eula_deny");
							finish();
						}
					});
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			TextView eula = new TextView(this);
			// The placeholders for company and product in the raw text are replaced, and the
			// result is rendered as HTML. LinkMovementMethod makes its links clickable, and the
			// ScrollView lets long text scroll.
			String eulatext = LoadTextFromResource.LoadText(this, R.raw.eula);
			eula.setMovementMethod(LinkMovementMethod.getInstance());
			eulatext = eulatext.replaceAll("\\{INSERT COMPANY NAME\\}",
					"Galdevex");
			eulatext = eulatext.replaceAll("\\{INSERT PRODUCT NAME\\}",
					getString(R.string.app_name));
			eula.setText(Html.fromHtml(eulatext));
			ScrollView scrollview = new ScrollView(this);
			scrollview.addView(eula);
			builder.setView(scrollview);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Empty default, so a subclass overrides it only when it has resume-time work.
	 */
	protected void onResumeIfEulaAccepted() {
	}

}
