/*
 * A null or empty list is invalid, and any element counts, even null.
 */
package com.chinamobile.ots.saga.upload.utils;

import java.util.List;

public class ArrayUtils {

	public static boolean isListValid(List list) {
		return list != null && list.size() > 0;
	}
}
