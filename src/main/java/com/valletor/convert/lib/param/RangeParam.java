/*
 * Edits an integer parameter with a single-thumb seek bar bounded by the item's min and max,
 * storing the chosen number as a string in its value.
 */
package com.valletor.convert.lib.param;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.valletor.convert.R;
import com.valletor.convert.lib.helper.TimerHelper;
import com.valletor.convert.viewmodel.utils.AppUtils;

public class RangeParam extends AbstractParam {
    @Override
    public void render(View items, JSONObject item) {
        RangeSeekBar rangeSeekBar = items.findViewById(R.id.convert_param_type_range_seek_bar);
        final TextView rangeText = items.findViewById(R.id.convert_param_type_range_text);
        rangeSeekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_SINGLE);
        // getIntValue yields 0 for a missing bound, so an item without min and max gets a range
        // from 0 to 0.
        int maxVal = item.getIntValue("max");
        int minVal = item.getIntValue("min");
        rangeSeekBar.setRange(minVal, maxVal);
        // setProgress reports to the listener; a recycled row's listener from the last render would
        // store the value again with a refresh, and the refresh renders the row again.
        rangeSeekBar.setOnRangeChangedListener(null);
        Object val = paramManager.getValue(item);
        if (val instanceof String) {
            // The stored string must parse as an integer; anything else makes Integer.valueOf
            // throw NumberFormatException.
            rangeSeekBar.setProgress(Integer.valueOf((String) val));
            rangeText.setText((String) val);
        }
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // After the delay the label shows the raw float while the value keeps only the
                // integer part: a thumb at 42.7 displays 42.7 and stores 42, and the store posts
                // an InputEvent that redraws the row.
                TimerHelper.delay(() -> AppUtils.runOnUiThread(() -> {
                    rangeText.setText(min + "");
                    paramManager.setValue(item, (int) min + "");
                }), 100);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    @Override
    public int resId() {
        return R.id.convert_param_type_range;
    }

    @Override
    public String type() {
        return "range";
    }

}
