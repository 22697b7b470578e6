/*
 * Turns the time since a Date into a short label, keeping only the largest whole unit: seconds,
 * minutes, hours or days. Example: 5400 s becomes 90 m, then 1 h, giving "1h"; a future date gives
 * negative seconds such as "-30s".
 */
package com.pelvora.android.utility;

import android.util.Log;

import java.util.Date;

public class RelativeTime {

	public static String shortFormat(Date d) {

		Log.d("RelativeTime", "RelativeTime=" + d.toString());

		Date cur = new Date();
		int diff = (int) ((cur.getTime() - d.getTime()) / 1000);

		String s;
		if (diff < 60)
			s = diff + "s";
		else {
			diff = diff / 60;
			if (diff < 60) {
				s = diff + "m";
			} else {
				diff = diff / 60;
				if (diff < 24) {
					s = diff + "h";
				} else {
					diff = diff / 24;
					s = diff + "d";
				}

			}
		}
		return s;
	}

}
