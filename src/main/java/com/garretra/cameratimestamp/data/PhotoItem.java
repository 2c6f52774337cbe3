package com.garretra.cameratimestamp.data;

/**
 * A new camera photo waiting in CameraService's queue to be stamped.
 */
public class PhotoItem {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
