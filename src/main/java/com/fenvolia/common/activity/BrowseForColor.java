/*
 * Lets the user pick a color for a preference in a dialog of channel sliders rather than in
 * another activity. The browse flow inherited from BrowseForOptions calls showOptions, which
 * builds the sliders and a live preview. One channels array is shared by the slider listeners, the
 * preview and the OK button. OK turns the array into color text and hands it to setSelectedValue,
 * which writes it into the preference.
 */
package com.fenvolia.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

/**
 * Preference browser for a color. The color is written as #AARRGGBB with transparency, else as
 * #RRGGBB, which Util.parseColor reads back.
 */
public class BrowseForColor extends BrowseForOptions {
    /**
     * Decides both whether the alpha slider is shown and whether the saved text has eight or six
     * hex digits.
     */
    private boolean hasColorTransparency;

    public BrowseForColor(PreferenceActivitySingle context, int requestCode, EditTextPreference pref, boolean hasColorTransparency) {
        super(context, requestCode, pref);
        this.hasColorTransparency = hasColorTransparency;
    }

    @Override
    protected String getExtraKey() {
        // Null makes handleBrowseFiles ignore every activity result, so the color only arrives
        // from the OK button in showOptions.
        return null;
    }

    @Override
    public String getAddOrReplaceQuestionText() {
        // Null skips the Add or Replace question, so a picked color always replaces the preference
        // text and is never appended to it.
        return null;
    }

    @Override
    public String getQuestionTitle() {
        return "Color";
    }

    @Override
    public String getQuestionText() {
        return "Do you want to pick a color?";
    }

    /**
     * One slider per channel (alpha only with transparency) and a preview showing the color and its
     * text. Starts at the preference's color, or black when the text is not a color. Must run on
     * the UI thread.
     */
    @Override
    public void showOptions() {
        Integer current = Util.parseColor(getPref().getText());
        int color = current == null ? Color.BLACK : current;
        // Without an alpha slider the alpha channel can't be changed, so it is fixed at 255 and
        // the preview shows the color opaque.
        if (!hasColorTransparency)
            color = color | 0xFF000000;
        // Order is alpha, red, green, blue, matching labels and Color.argb. The array is final so
        // the anonymous listeners can change its contents.
        final int[] channels = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        String[] labels = {"Alpha", "Red", "Green", "Blue"};

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, density 2.0 gives 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final TextView preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        preview.setPadding(padding, padding, padding, padding);
        layout.addView(preview);
        setPreview(preview, channels);

        // Starting at index 1 leaves out the alpha slider when there is no transparency, while
        // alpha keeps its value from the start.
        for (int i = hasColorTransparency ? 0 : 1; i < channels.length; i++) {
            final int channel = i;
            TextView label = new TextView(context);
            label.setText(labels[i]);
            layout.addView(label);
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(255);
            seekBar.setProgress(channels[i]);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is 0 to 255 because of setMax, so it fits one channel byte as is.
                    channels[channel] = progress;
                    setPreview(preview, channels);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seekBar);
        }

        new AlertDialog.Builder(context)
                .setTitle(getQuestionTitle())
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads channels when OK is tapped, so the last slider positions are
                        // saved; Cancel saves nothing.
                        setSelectedValue(getColorText(channels));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void setPreview(TextView preview, int[] channels) {
        int color = Color.argb(channels[0], channels[1], channels[2], channels[3]);
        preview.setBackgroundColor(color);
        preview.setText(getColorText(channels));
        // Light colors get dark text so the text stays readable.
        boolean light = channels[1] + channels[2] + channels[3] > 382 || channels[0] < 128;
        preview.setTextColor(light ? Color.BLACK : Color.WHITE);
    }

    /**
     * For example, opaque red gives "#FFFF0000" with transparency and "#FF0000" without.
     */
    private String getColorText(int[] channels) {
        int color = Color.argb(channels[0], channels[1], channels[2], channels[3]);
        if (hasColorTransparency)
            return String.format("#%08X", color);
        // The mask drops alpha, and %06X keeps leading zeros; for example, opaque blue 0xFF0000FF
        // gives 0xFF and then "#0000FF".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
