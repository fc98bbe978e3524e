package com.cynorel.whiteboardlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String formatTimestamp() {
		// HH is the 24-hour field. Uses the default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		return fmt.format(new Date());
	}
}
