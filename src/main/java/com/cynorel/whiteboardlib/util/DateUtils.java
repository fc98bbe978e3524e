package com.cynorel.whiteboardlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String formatTimestamp() {
		// hh is a 12-hour field without AM/PM, so times 12 hours apart format alike. Uses the
		// default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_hhmmss");
		return fmt.format(new Date());
	}
}
