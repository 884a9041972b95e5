/*
 * Maps a case id to a test type name by exact string match. Null, unknown or differently padded
 * ids all give others.
 */
package com.chinamobile.ots.util.jcommon;

/**
 * Test type of a case id (base standard number).
 */
public class TestTypeManager {

	public static String convertTestID2Type(String id) {
		if ("02001".equals(id)) {
			return "browse";
		} else if ("02011".equals(id)) {
			return "video";
		} else if ("02015".equals(id)) {
			return "livevideo";
		} else if ("03001".equals(id)) {
			return "http";
		} else if ("04002".equals(id)) {
			return "ping";
		} else if ("04003".equals(id)) {
			return "dns";
		} else if ("04004".equals(id)) {
			return "traceroute";
		}
		return "others";
	}
}
