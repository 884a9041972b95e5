/*
 * Plain holder for one entry: setters fill the id, icon resource and title, and getters return
 * them unchanged, with no checks on any value.
 */
package com.zentezo.fansclub.me.data;

/** One entry of a row of entries: its id (AppUtils.ITEM_ID_*), icon and title. */
public class HorizontalBlock {
	private int id;
	private int pic;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
