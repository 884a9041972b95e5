/*
 * Base for detail report handlers; it keeps the context given at construction for subclasses to
 * use.
 */
package com.evrerel.ping.handler;

import android.content.Context;

public abstract class DetailReportManipulate {
	protected Context mcontext;

	public DetailReportManipulate(Context context) {
		mcontext = context;
	}
}
