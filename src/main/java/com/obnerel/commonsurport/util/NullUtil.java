package com.obnerel.commonsurport.util;

import java.util.Collection;

public class NullUtil {

	/** null, empty or only blanks */
	public static boolean isNull(String str) {
		// trim drops every character up to space, so tabs and newlines count as blank.
		return str == null || str.trim().length() == 0;
	}

	/** null or no elements */
	public static boolean isNull(Collection<?> list) {
		return list == null || list.isEmpty();
	}
}
