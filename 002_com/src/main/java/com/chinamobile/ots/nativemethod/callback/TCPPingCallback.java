package com.chinamobile.ots.nativemethod.callback;

import android.util.Log;

import com.evrerel.ping.util.PingTaskInfo;

/**
 * Every stage writes its string to the PingTaskInfo singleton, so each call replaces the result
 * stored by the previous one.
 */
public class TCPPingCallback {
	public void tcppingExecuting(String res){
		PingTaskInfo.getInstance().setExcueteResult(res);		
		Log.e("", "111---tcppingExecuting--->"+res);
	}
	   public void tcppingError(String res){
		Log.e("", "111---tcppingError--->"+res);
		 PingTaskInfo.getInstance().setExcueteResult(res);
	   }
	   public void tcppingFinish(String res){
		   Log.e("", "111---tcppingFinish--->"+res);
		 PingTaskInfo.getInstance().setExcueteResult(res);
	   }
}
