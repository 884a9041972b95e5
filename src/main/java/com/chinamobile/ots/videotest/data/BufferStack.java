/*
 * Keeps integers in last-in, first-out order on a list; pop removes and returns the newest value,
 * or returns -1 when the stack is empty.
 */
package com.chinamobile.ots.videotest.data;

import java.util.ArrayList;

public class BufferStack {
	private ArrayList<Integer> values = new ArrayList<Integer>();
	
	public boolean push(int value) {
		this.values.add(value);
		return false;
	}
	
	public int pop() {
		int value = -1; 
		if (!isEmpty()){
			value = values.get(values.size() - 1);
			values.remove(values.size() - 1);
		}
		return value;
	}
	
	public boolean isEmpty() {
		return this.values.isEmpty();
	}
	
	public void clear() {
		this.values.clear();
	}
}
