/*
 * A bean for one user tag; instances sort in ascending id order, so Collections.sort puts them by
 * id.
 */
package com.zentezo.fansclub.data;

/** A tag; status 1: the user has it. Ordered by id. */
public class TagInfo implements Comparable<TagInfo> {
	public int id;
	public String name;
	public int status;

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(TagInfo other) {
		// Integer.compare avoids the overflow that subtracting ids could give with values of
		// opposite sign near the int limits.
		return Integer.compare(id, other.id);
	}
}
