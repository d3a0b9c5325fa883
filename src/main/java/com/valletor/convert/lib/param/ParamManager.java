/*
 * Registry of parameter kinds keyed by type(), handed to every param it registers. Values live
 * under each item's value key; render, getParamView and onClick look the kind up by the item's
 * type, so an unregistered type gives a null target and a NullPointerException.
 */
package com.valletor.convert.lib.param;

import android.view.View;
import android.view.ViewParent;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.param.event.InputEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ParamManager {

    private HashMap<String, AbstractParam> params;
    private int mediaTime;

    public ParamManager() {
        params = new HashMap<>();
    }

    /**
     * A later param with the same type replaces the earlier one.
     */
    public ParamManager addParam(AbstractParam abstractParam) {
        abstractParam.init(this);
        params.put(abstractParam.type(), abstractParam);
        return this;
    }

    public int getMediaTime() {
        return this.mediaTime;
    }

    public ParamManager setMediaTime(int time) {
        this.mediaTime = time;
        return this;
    }

    public void setValue(JSONObject item, String value) {
        setValue(item, value, true);
    }

    /**
     * With emit true an InputEvent is posted and ParamFragment redraws the list; with false the
     * value is stored without any redraw.
     */
    public void setValue(JSONObject item, String value, boolean emit) {
        item.put("value", value);
        if (emit) {
            EventBus.getDefault().post(new InputEvent(value));
        }
    }

    public String getValue(JSONObject item) {
        return item.getString("value");
    }

    public void render(View items, ViewParent parent, JSONObject item) {
        String type = item.getString("type");
        AbstractParam target = params.get(type);
        target.render(items, item);
    }

    public View getParamView(View view, JSONObject item) {
        String type = item.getString("type");
        AbstractParam target = params.get(type);
        return view.findViewById(target.resId());
    }

    public void onClick(View view, JSONObject item) {
        String type = item.getString("type");
        AbstractParam target = params.get(type);
        target.onClick(view, item);
    }
}
