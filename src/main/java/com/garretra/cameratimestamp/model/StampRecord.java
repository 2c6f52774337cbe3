/*
 * Serializable bundle of the text pieces for one stamped photo: the file name and path plus date,
 * time, location, extra and notes text. Every field is a String with a plain getter and setter and
 * no initializer, so any field never set reads as null.
 */
package com.garretra.cameratimestamp.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class's members;
 * changing fields or methods gives a different value, and objects serialized before the change
 * then fail to deserialize.
 */
public class StampRecord implements Serializable{
	private String fileName;
	private String filePath;

	private String dateText;
	private String timeText;
	private String locationText;
	private String extraText;
	private String notesText;

	public String getDateText() {
		return dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public String getLocationText() {
		return locationText;
	}

	public void setLocationText(String locationText) {
		this.locationText = locationText;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public String getNotesText() {
		return notesText;
	}

	public void setNotesText(String notesText) {
		this.notesText = notesText;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
