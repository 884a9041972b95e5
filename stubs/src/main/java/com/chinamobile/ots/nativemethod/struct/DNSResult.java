// Stand-in for the struct of the native capacity library (libOTSCapacitySDK.so): one resolver answer.
package com.chinamobile.ots.nativemethod.struct;

public class DNSResult {
	/** Comma-separated addresses, or "-1" when the name did not resolve. */
	public String result;
	/** Lookup time in ms. */
	public String delay;
}
