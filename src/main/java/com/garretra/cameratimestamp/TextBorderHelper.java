/*
 * Shows a dialog for editing a stamp's text border: an on/off switch, a width slider and a color
 * swatch that opens a color picker. Each control writes straight to a StampConfig when one was
 * given to the constructor, and to the global AppPreferences otherwise, so the OK button has
 * nothing left to save. The helper itself listens to the slider and the picker. getDegrees must
 * run before either callback fires, because it assigns the widthLabel and colorDot fields those
 * callbacks update. Toggling the switch also rewrites the caller's status label with a yes or no
 * answer.
 */
package com.garretra.cameratimestamp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.OnOffSwitch;
import com.garretra.middletier.ui.OnSwitchChangeListener;
import com.garretra.middletier.utility.DialogUtils;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class TextBorderHelper implements SeekBar.OnSeekBarChangeListener,ColorPickerDialog.OnColorChangedListener {

    private TextView widthLabel;
    private DotView colorDot;
    /**
     * Widths run from minBorderWidth to maxBorderWidth inclusive. The slider stores width minus
     * minBorderWidth, so progress 0 to 9 maps to widths 1 to 10.
     */
    private static int maxBorderWidth =10;
    private static int minBorderWidth =1;
    /**
     * When null, every read and write goes to AppPreferences instead.
     */
    private StampConfig settings;
    private Context context;
    /**
     * Label supplied by the caller, rewritten each time the switch is toggled.
     */
    private TextView statusLabel;

    public TextBorderHelper(Context context, StampConfig settings, TextView textView){

        this.context=context;
        this.settings=settings;
        statusLabel=textView;
    }

    /**
     * Inflates R.layout.text_border, loads the stored switch, width and color into its controls,
     * wires their listeners and shows the dialog with an OK button.
     */
    public void getDegrees() {

        View layout=View.inflate(context, R.layout.text_border, null);

        RelativeLayout layoutTextBorderColor=(RelativeLayout)layout.findViewById(R.id.relativeLayoutTextBorderColor);
        SeekBar seekBarBorderWidth=(SeekBar)layout.findViewById(R.id.seekBarTextBorderWidth);
        OnOffSwitch useBorderSwitch=(OnOffSwitch)layout.findViewById(R.id.switchUseTextBorder);
        colorDot=(DotView)layout.findViewById(R.id.dotViewTextBorderColor);
        widthLabel=(TextView)layout.findViewById(R.id.textViewTextBorderWidth);

        // Offsetting by minBorderWidth keeps zero out of reach: with max 9 and offset 1, the
        // slider can only produce widths 1 to 10.
        seekBarBorderWidth.setMax(maxBorderWidth -minBorderWidth);
        // Registered before the initial setProgress, which can call onProgressChanged; that is
        // fine because widthLabel is already assigned above.
        seekBarBorderWidth.setOnSeekBarChangeListener(this);
        if(settings!=null) {
            useBorderSwitch.setOn(settings.isUseTextBorder());
            // A stored width of 4 becomes progress 3.
            seekBarBorderWidth.setProgress(settings.getTextBorderWidth() - minBorderWidth);
            useBorderSwitch.setListener(new OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(boolean on) {
                    // Saved at once. The label is then rebuilt from the stored value as the
                    // add_text_border text, "? " and the yes or no string.
                    settings.setUseTextBorder(on);
                    statusLabel.setText(StringResources.getString(R.string.add_text_border) + "? " + StringResources.getString(settings.isUseTextBorder()?R.string.yes:R.string.no));
                }
            });
            // Set explicitly because setProgress only notifies the listener when the progress
            // actually changes.
            widthLabel.setText(StringResources.getString(R.string.text_border_width)+": "+settings.getTextBorderWidth());
            colorDot.setColor(settings.getTextBorderColor());
        }
        else{
            // Same wiring as above, but against the global preferences.
            useBorderSwitch.setOn(AppPreferences.isUseTextBorder());
            seekBarBorderWidth.setProgress(AppPreferences.getTextBorderWidth()-minBorderWidth);
            useBorderSwitch.setListener(new OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(boolean on) {
                    AppPreferences.setUseTextBorder(on);
                    statusLabel.setText(StringResources.getString(R.string.add_text_border) + "? " + StringResources.getString(AppPreferences.isUseTextBorder()?R.string.yes:R.string.no));
                }
            });
            widthLabel.setText(StringResources.getString(R.string.text_border_width)+": "+AppPreferences.getTextBorderWidth());
            colorDot.setColor(AppPreferences.getTextBorderColor());
        }

        layoutTextBorderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorPicker(null);
            }
        });

        // The OK handler is empty because each control has already stored its value.
        DialogUtils.showDialog(context,null,
                null,
                StringResources.getString(android.R.string.ok),
                null,
                layout,
                Integer.MIN_VALUE,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                },
                null,true
        );

    }

    /**
     * The savedInstanceState argument is not read. The picker starts from the stored border color
     * and shows its alpha slider, so a transparent border can be chosen.
     */
    protected void openColorPicker(Bundle savedInstanceState) {
        int initialColor=(settings !=null)?settings.getTextBorderColor():AppPreferences.getTextBorderColor();
        ColorPickerDialog dialog=new ColorPickerDialog(context,initialColor);
        dialog.setOnColorChangedListener(this);
        dialog.setAlphaSliderVisible(true);
        dialog.show();
    }

    /**
     * Called by the picker with the chosen color. Updates the swatch and stores the color in the
     * same target the dialog was loaded from.
     */
    @Override
    public void onColorChanged(int color){
        colorDot.setColor(color);
        if(settings!=null) {
            settings.setTextBorderColor(color);
        }
        else{
            AppPreferences.setTextBorderColor(color);
        }
    }

    /**
     * Only refreshes the label while dragging (progress 3 shows width 4); nothing is stored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        widthLabel.setText(StringResources.getString(R.string.text_border_width) + ": " + (progress + minBorderWidth));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Commits the width when the user lets go of the slider, converting back by adding
     * minBorderWidth.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(settings!=null) {
            settings.setTextBorderWidth(seekBar.getProgress() + minBorderWidth);
        }
        else{
            AppPreferences.setTextBorderWidth(seekBar.getProgress()+ minBorderWidth);
        }
    }
}
