package com.garretra.middletier.ui;

import android.view.View;

/**
 * One entry of an about-screen menu: its title and what a click on it does.
 */
public class MenuItem {

	private String title;
	private View.OnClickListener onClickListener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
