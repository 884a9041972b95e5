/*
 * Callbacks that PhoneStateReceiver invokes, one for each call state it recognises.
 */
package com.chinamobile.ots.engine.auto.executor.monitor;

/**
 * Incoming-call states during a run.
 */
public interface PhoneStateListener {

	void onIncomingCallRinging();

	void onIncomingCallOffhook();

	void onIncomingCallIdle();
}
