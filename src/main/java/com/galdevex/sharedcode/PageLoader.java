/*
 * Fetches a URL with a blocking HTTP/1.0 GET and returns the response body as text, so callers
 * should run it off the UI thread.
 */
package com.galdevex.sharedcode;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class PageLoader {
	public static String LoadPage(String _url) {
		String ret = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(_url);
			httpclient.getParams().setParameter("http.protocol.version",
					HttpVersion.HTTP_1_0);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			HttpResponse response = httpclient.execute(httpget);
			int statuscode = response.getStatusLine().getStatusCode();
			// Only status 200 yields a body. Any other status, and any exception, returns null.
			if (statuscode == HttpStatus.SC_OK) {
				ret = responseHandler.handleResponse(response);
			}
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", Exception2String.getException(e));
		} finally {
			// Runs in every case, so each call builds and discards its own client and connections.
			httpclient.getConnectionManager().shutdown();
		}
		return ret;
	}
}
