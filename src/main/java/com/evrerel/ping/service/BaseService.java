/*
 * Contract of a test service: start it, stop it, free its resources, and report whether it has
 * finished.
 */
package com.evrerel.ping.service;

public abstract class BaseService {
	public abstract void onStart();

	public abstract void stop();

	public abstract void release();

	public abstract boolean serviceFinish();
}
