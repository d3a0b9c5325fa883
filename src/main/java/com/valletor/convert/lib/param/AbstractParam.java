/*
 * Base for one kind of parameter row: ParamManager calls init when the subclass is registered
 * under its type(), then routes render and clicks to it, and resId names the view in the row that
 * this kind shows.
 */
package com.valletor.convert.lib.param;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public abstract class AbstractParam<T> {
    protected ParamManager paramManager;

    public void init(ParamManager paramManager) {
        this.paramManager = paramManager;
    }

    protected String[] jsonArray2StringArray(JSONArray jsonArray) {
        String[] val = new String[jsonArray.size()];
        jsonArray.toArray(val);
        return val;
    }

    public abstract void render(View item, JSONObject data);

    public abstract String type();

    public abstract int resId();

    public void onClick(View item, JSONObject data) {

    }
}
