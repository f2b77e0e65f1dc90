/*
 * On construction, logs the package that installed this app as an analytics "installer" event,
 * using an empty string when none is recorded; nothing happens if the package manager is
 * unavailable.
 */
package com.galdevex.sharedcode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class InstallLocationDetector {

	public InstallLocationDetector(Context ctx) {

		PackageManager m = ctx.getPackageManager();
		String s;
		if (m != null) {
			if ((s = m.getInstallerPackageName(ctx.getPackageName())) == null)
				s = "";
			HashMap<String, String> ref = new HashMap<String, String>();
			ref.put("installer", s);
			FlurryAgent.logEvent("installer", ref);
			Log.d("Main", "Installer: " + s);
		}
	}

}
