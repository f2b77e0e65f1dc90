/*
 * Checks the shared helpers by their visible effects: the install-referrer broadcast receiver,
 * PageLoader over a local HTTP server, InstallLocationDetector, and the bottom bar that
 * AppRater.tryChangeLayout adds. Results are read back from the log: lastLog gives the newest
 * message under a tag, for example analytics lines under "FlurryAgent".
 */
package com.galdevex.sharedcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SharedCodeTest {
	private static String lastLog(String tag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns null when nothing was logged under the tag, which lets tests assert that no
		// event happened at all.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static void sendReferrer(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper delivers the broadcast, so the receiver has run before the test
		// checks the log.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referrerReachesAnalytics() {
		sendReferrer(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
				"utm_source=news&utm_medium=email&utm_term=shave%20now"));
		String event = lastLog("FlurryAgent");
		assertTrue(event, event.startsWith("logEvent referrer {"));
		assertTrue(event, event.contains("utm_source=news") && event.contains("utm_medium=email")
				&& event.contains("utm_term=shave now"));
	}

	@Test
	public void referrerBroadcastWithoutExtraIsLoggedAsError() {
		sendReferrer(new Intent("com.android.vending.INSTALL_REFERRER"));
		// A referrer broadcast without the extra makes the receiver log a NullPointerException
		// trace and send no analytics event.
		assertTrue(lastLog("MarketBroadcastReceiver").startsWith("java.lang.NullPointerException"));
		assertNull(lastLog("FlurryAgent"));
	}

	@Test
	public void pageLoaderGetsTheBodyOnlyOn200() throws Exception {
		// Port 0 lets the system pick a free loopback port; the real one is read back for the base
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array gives the handler lambda a place to record the protocol for the
		// assert below.
		String[] protocol = new String[1];
		server.createContext("/", exchange -> {
			protocol[0] = exchange.getProtocol();
			byte[] body = "shave".getBytes(StandardCharsets.UTF_8);
			// Both paths send the same body, so the null result for /missing shows that LoadPage
			// returns the body only on status 200.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404,
					body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("shave", PageLoader.LoadPage(base + "/page"));
			assertEquals("HTTP/1.0", protocol[0]);
			assertNull(PageLoader.LoadPage(base + "/missing"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, the connection fails: LoadPage returns null and logs a
		// printed stack trace, whose frame lines begin with a tab and "at ".
		assertNull(PageLoader.LoadPage(base + "/page"));
		assertTrue(lastLog("BACKGROUND_PROC").contains("Connect"));
		assertTrue(lastLog("BACKGROUND_PROC").contains("\tat "));
	}

	@Test
	public void installerIsLoggedAndHandedToAnalytics() {
		Context ctx = RuntimeEnvironment.getApplication();
		new InstallLocationDetector(ctx);
		// With no installer recorded, the name is empty in both the log line and the event.
		assertEquals("Installer: ", lastLog("Main"));
		assertEquals("logEvent installer {installer=}", lastLog("FlurryAgent"));

		ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "com.android.vending");
		new InstallLocationDetector(ctx);
		assertEquals("Installer: com.android.vending", lastLog("Main"));
		assertEquals("logEvent installer {installer=com.android.vending}", lastLog("FlurryAgent"));
	}

	@Test
	public void tryChangeLayoutAddsTheBottomBar() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(new FrameLayout(a));
		AppRater.tryChangeLayout(a);
		FrameLayout content = (FrameLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) content.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
		// The bar is 53 dp converted to pixels and truncated; at density 1.5 that is 79.5, which
		// becomes 79.
		assertEquals((int) (53 * a.getResources().getDisplayMetrics().density), params.height);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
		Button b = (Button) bar.getChildAt(0);
		assertEquals("Fucking Test", b.getText().toString());
		// A click must change the button's text, which shows that the bar's click listener is
		// wired.
		b.performClick();
		assertEquals("WASSAP", b.getText().toString());
	}
}
