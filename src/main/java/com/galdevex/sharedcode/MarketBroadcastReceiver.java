/*
 * Turns a received install referrer into an analytics event, with one map entry per query
 * parameter.
 */
package com.galdevex.sharedcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class MarketBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			String referrerString = intent.getExtras().getString("referrer");
			// The referrer extra is a URL query string. Placing it after a fixed absolute URL and
			// '?' lets URLEncodedUtils parse it. For a=1&b=2 the map is {a=1, b=2}; a repeated
			// name keeps its last value.
			List<NameValuePair> parms = URLEncodedUtils.parse(
					URI.create("http://a.com?" + referrerString), "UTF-8");
			Map<String, String> ref = new HashMap<String, String>();
			for (int i = 0; i < parms.size(); i++) {
				ref.put(parms.get(i).getName(), parms.get(i).getValue());
			}
			FlurryAgent.logEvent("referrer", ref);
		} catch (Exception e) {
			// Missing extras, a null referrer or a malformed string end up here and are only
			// logged.
			Log.e("MarketBroadcastReceiver",
					Exception2String.getException(e));
		}
	}
}
