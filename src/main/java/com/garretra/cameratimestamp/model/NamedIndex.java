/*
 * Pairs an integer index with a text label, both plain fields with getters and setters.
 */
package com.garretra.cameratimestamp.model;

public class NamedIndex {
	private int index;
	private String label;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

}
