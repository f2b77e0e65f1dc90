package com.galdevex.sharedcode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Exception2String {
	/**
	 * Returns the exception's stack trace as text.
	 */
	public static String getException(Exception e) {
		// Includes causes and suppressed exceptions, as printStackTrace prints them.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
