/*
 * Resolves resource ids by type and name at run time.
 */
package com.evrerel.browse.util;

import android.content.Context;

/**
 * Looks a resource up by type and name in the app's own package.
 */
public class ReflexResource {
	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when no resource of that type and name exists, as getIdentifier does.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
