package com.galdevex.sharedcode;

import android.content.Context;

import java.util.Scanner;

public class LoadTextFromResource {
	/**
	 * Returns the whole text of a raw resource, read as UTF-8.
	 */
	public static String LoadText(Context ctx, int resId) {
		// \A matches only at the start, so one token is the whole stream; an empty resource gives
		// "".
		Scanner s = new Scanner(ctx.getResources().openRawResource(resId), "UTF-8")
				.useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		s.close();
		return text;
	}
}
