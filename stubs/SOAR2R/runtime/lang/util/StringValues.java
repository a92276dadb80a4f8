package SOAR2R.runtime.lang.util;

import SOAR2R.runtime.lang.StringValue;

/**
 * Stand-in for the SOAR2R runtime string factory, an outside library that cannot be had.
 */
public class StringValues {
	public static StringValue of(String text) {
		return new StringValue(text);
	}
}
