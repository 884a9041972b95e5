/*
 * Resolves a resource id from type and name at run time; getIdentifier returns 0 when no such
 * resource exists.
 */
package com.chinamobile.ots.videotest.util;

import android.content.Context;

/**
 * Looks a resource up by type and name in the app's own package.
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
