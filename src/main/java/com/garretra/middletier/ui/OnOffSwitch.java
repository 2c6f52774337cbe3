package com.garretra.middletier.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A two-state switch drawn with the app's switch_on / switch_off images. A tap flips it and
 * tells the listener; setOn only shows a state and tells nobody.
 */
public class OnOffSwitch extends ImageView implements View.OnClickListener {

	private boolean on;
	private OnSwitchChangeListener listener;

	public OnOffSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		show();
	}

	public void setOn(boolean on) {
		this.on = on;
		show();
	}

	public void setListener(OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	private void show() {
		String name = on ? "switch_on" : "switch_off";
		setImageResource(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
	}

	@Override
	public void onClick(View v) {
		setOn(!on);
		if (listener != null) {
			listener.onSwitchChanged(on);
		}
	}
}
