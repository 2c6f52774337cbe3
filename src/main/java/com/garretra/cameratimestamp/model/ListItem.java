/*
 * Mutable list-row model holding a title, the row's position and whether it is selected, each with
 * a plain getter and setter.
 */
package com.garretra.cameratimestamp.model;

public class ListItem {
	private boolean selected;
	private String title;
	private int position;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	

}
