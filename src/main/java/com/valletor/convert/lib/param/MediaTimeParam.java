/*
 * Edits a point in the loaded media with a single-thumb seek bar: the value is a formatted media
 * time string, the range comes from the duration ParamManager holds, and moving the thumb both
 * posts a MediaTimeEvent and stores the time.
 */
package com.valletor.convert.lib.param;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.valletor.convert.R;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.helper.TimerHelper;
import com.valletor.convert.lib.param.event.MediaTimeEvent;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class MediaTimeParam extends AbstractParam {
    private int maxValue = 1000 * 1000;

    @Override
    public void render(View items, JSONObject item) {
        RangeSeekBar rangeSeekBar = items.findViewById(R.id.convert_param_type_media_time_range_seek_bar);
        final TextView rangeText = items.findViewById(R.id.convert_param_type_media_time_text);
        rangeSeekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_SINGLE);
        // With no duration known yet the upper bound falls back to 1 so the range is never
        // zero-width; once ParamFragment gets a media duration the list redraws with the real
        // bound.
        rangeSeekBar.setRange(0, paramManager.getMediaTime() > 0 ? paramManager.getMediaTime() : 1);
        // setProgress reports to the listener; a recycled row's listener from the last render would
        // store the value again with a refresh, and the refresh renders the row again.
        rangeSeekBar.setOnRangeChangedListener(null);
        Object val = paramManager.getValue(item);
        // Only a string value positions the bar; with no value a recycled row keeps the progress
        // and text it showed before.
        if (val instanceof String) {
            rangeSeekBar.setProgress(FileHelper.parseMediaTime((String) val));
            rangeText.setText((String) val);
        }
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                //播放时间
                TimerHelper.delay(() -> AppUtils.runOnUiThread(() -> {
                    LogUtils.e("[exec]", min, max);
                    int time = (int) min;
                    String timeText = FileHelper.formatMediaTime(time);
                    rangeText.setText(timeText);
                    EventBus.getDefault().post(new MediaTimeEvent(time));
                    paramManager.setValue(item, FileHelper.formatMediaTime(time));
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
        return R.id.convert_param_type_media_time;
    }

    @Override
    public String type() {
        return "media_time";
    }
}
