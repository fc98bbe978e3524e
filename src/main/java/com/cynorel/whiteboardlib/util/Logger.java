/*
 * Drops every message, because log has an empty body.
 */
package com.cynorel.whiteboardlib.util;

public class Logger {

	public static void log(String tag, String message) {
	}
}
