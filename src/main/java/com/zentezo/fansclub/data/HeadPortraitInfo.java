/*
 * A bean for one selectable avatar, sent by its id.
 */
package com.zentezo.fansclub.data;

/** One avatar the user may pick: its id (sent to setUserHeadPortrait) and image url. */
public class HeadPortraitInfo {
	public int id;
	public String url;
}
