/*
 * Plain holder for one photo album's display data: its name, folder, thumbnail path, cover image
 * id or bitmap, and a photo count, with toString for logging.
 */
package com.garretra.cameratimestamp.model;

import android.graphics.Bitmap;

public class Album {

	private String name;
	private String thumbPath;
	private String id;
	/**
	 * Public with no accessor, so it is read and written directly; it starts at zero and toString
	 * reports it.
	 */
	public int count = 0;
	private long coverId;
	private String directory;
	private Bitmap coverBitmap;

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCoverId() {
		return coverId;
	}

	public void setCoverId(long coverId) {
		this.coverId = coverId;
	}

	/**
	 * id has a setter but no getter; toString is the only reader of it in this class.
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {

		return "name = " + name + " directory = " + directory + " coverID = "
				+ coverId + " id = " + id + " count = " + count;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	public void setCoverBitmap(Bitmap coverBitmap) {
		this.coverBitmap = coverBitmap;
	}

}
