/*
 * Receives tcpping progress, error and finish strings from the caller, logs each one and forwards
 * it unchanged to the shared TraceRouteTaskInfo result store.
 */
package com.chinamobile.ots.nativemethod.callback;

import android.util.Log;

import com.evrerel.ots.plugin.traceroute.utils.TraceRouteTaskInfo;

/**
 * Every stage appends its string to the list held by the TraceRouteTaskInfo singleton.
 */
public class TCPPingCallback {
	public void tcppingExecuting(String res){
		TraceRouteTaskInfo.getInstance().setExcueteResult(res);		
		Log.e("", "111---tcppingExecuting--->"+res);
	}
	   /**
	    * Error strings go to the same result setter as progress and finish strings, with no marker
	    * added.
	    */
	   public void tcppingError(String res){
		Log.e("", "111---tcppingError--->"+res);
		 TraceRouteTaskInfo.getInstance().setExcueteResult(res);
	   }
	   public void tcppingFinish(String res){
		   Log.e("", "111---tcppingFinish--->"+res);
		 TraceRouteTaskInfo.getInstance().setExcueteResult(res);
	   }
}
