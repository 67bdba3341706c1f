package org.brinorel.qms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Formats date with a SimpleDateFormat pattern, e.g. "MM-dd-yyyy" gives "03-05-2024".
	 */
	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses text with a SimpleDateFormat pattern, strictly: an impossible date such as
	 * "02-30-2024" or partial text such as "03-  -" throws.
	 */
	public static Date getDate(String text, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format.parse(text);
	}
}
