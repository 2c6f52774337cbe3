/*
 * A mutable integer x/y pair; only x has a getter.
 */
package com.garretra.middletier.geometry;

public class Point {
	private int x;
	private int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
