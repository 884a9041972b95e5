/*
 * Wraps a dynamically registered receiver for call-state broadcasts. register and unregister track
 * their own flag, so repeated calls do nothing, and onReceive maps the EXTRA_STATE text to one
 * listener method.
 */
package com.chinamobile.ots.engine.auto.executor.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Passes the phone-state broadcasts (ringing, off-hook, idle) on to a PhoneStateListener.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	private final Context context;
	private PhoneStateListener listener;
	private boolean registered;

	public PhoneStateReceiver(Context context) {
		this.context = context;
	}

	public void setPhoneStateListener(PhoneStateListener listener) {
		this.listener = listener;
	}

	public void register() {
		if (context == null || registered) {
			return;
		}
		try {
			context.registerReceiver(this, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
					Context.RECEIVER_EXPORTED);
			// Set only after registration succeeds, so a failed attempt can be tried again.
			registered = true;
		} catch (Exception e) {
		}
	}

	public void unregister() {
		if (context != null && registered) {
			// Cleared before unregistering, so even if the call throws, the receiver counts as
			// unregistered.
			registered = false;
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// A broadcast without a state, or one arriving before a listener is set, is dropped;
		// unknown states match no branch.
		if (listener == null || state == null) {
			return;
		}
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			listener.onIncomingCallRinging();
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			listener.onIncomingCallOffhook();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			listener.onIncomingCallIdle();
		}
	}
}
