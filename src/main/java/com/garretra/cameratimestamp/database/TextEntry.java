/*
 * Holds the text sections of one entry and joins the header, body and footer into a single
 * printable string.
 */
package com.garretra.cameratimestamp.database;

public class TextEntry {
	private int index;
	private String title;
	private String header;
	private String body;
	private String footer;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * Each non-null section is followed by a blank line, and null sections are skipped. Title and
	 * index are never part of the output.
	 */
	public String toString() {
		String result = "";
		if (header != null) {
			result += header + "\n\n";
		}
		if (body != null) {
			result += body + "\n\n";
		}
		if (footer != null) {
			result += footer + "\n\n";
		}
		return result;
	}
}
