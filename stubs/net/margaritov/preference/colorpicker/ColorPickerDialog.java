/*
 * Unlike the library's dialog, which uses a colour wheel view, this stub builds plain sliders in
 * code, and only the OK button reports a colour.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colour picker library (no registry serves it): a dialog with hue, saturation,
 * brightness and, when asked, alpha sliders over a preview; OK hands the colour to the listener.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final SeekBar hue, saturation, value, alpha;
	private final View preview;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		// The sliders hold whole degrees and whole percents, so a colour read back is the initial
		// one rounded. For example, a saturation of 0.537 is stored as 53 and reads back as 0.53.
		hue = addSlider(layout, 360, (int) hsv[0]);
		saturation = addSlider(layout, 100, (int) (hsv[1] * 100));
		value = addSlider(layout, 100, (int) (hsv[2] * 100));
		alpha = addSlider(layout, 255, Color.alpha(initialColor));
		alpha.setVisibility(View.GONE);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onColorChanged(getColor());
				}
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		preview.setBackgroundColor(getColor());
	}

	private SeekBar addSlider(LinearLayout layout, int max, int progress) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
				preview.setBackgroundColor(getColor());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(bar);
		return bar;
	}

	public int getColor() {
		int alphaValue = alpha == null ? 255 : alpha.getProgress();
		int saturationProgress = saturation == null ? 100 : saturation.getProgress();
		int valueProgress = value == null ? 100 : value.getProgress();
		return Color.HSVToColor(alphaValue, new float[] {hue.getProgress(), saturationProgress / 100f, valueProgress / 100f});
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
