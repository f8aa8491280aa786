/*
 * Formats a millisecond duration as minutes:seconds, with each part padded to at least two digits.
 */
package com.mt.myapplication.adapter;

public class TimeFormatter {
	private static String padTwoDigits(int num) {
		if (num < 0) {
			throw new IllegalArgumentException("num should not be negative");
		}
		int placeCount = 0;
		int acc = num;
		while (acc >= 10) {
			acc /= 10;
			placeCount += 1;
		}
		StringBuilder sb = new StringBuilder(2);
		// placeCount holds the digit count minus one, so 1 - placeCount is the number of zeros to
		// add: 7 gets one zero, while 42 and 125 get none.
		placeCount = 1 - placeCount;
		while (placeCount --> 0) {
			sb.append("0");
		}
		sb.append(num);
		return sb.toString();
	}

	public static String formatDuration(long millisecond) {
		int seconds = (int) (millisecond / 1000);
		// Minutes are not capped at 59, so 3725000 ms gives 62:05.
		int min = seconds / 60;
		int sec = seconds % 60;
		return padTwoDigits(min) + ":" + padTwoDigits(sec);
	}
}
