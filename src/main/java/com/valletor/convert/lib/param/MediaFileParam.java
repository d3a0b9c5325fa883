/*
 * Shows a file path parameter and, on click, lets the user pick a file whose path becomes the
 * item's value.
 */
package com.valletor.convert.lib.param;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.view.selector.FileSelector;

public class MediaFileParam extends AbstractParam {


    @Override
    public void render(View items, JSONObject item) {
        TextView textView = items.findViewById(resId());
        textView.setText(paramManager.getValue(item));
    }

    @Override
    public void onClick(View items, JSONObject item) {
        super.onClick(items, item);
        JSONArray jsonArray = item.getJSONArray("extensions");
        String[] extensions = jsonArray2StringArray(jsonArray);
        // The item's extensions array limits the selector; the chosen path is stored with an
        // InputEvent, so the list redraws and render shows it.
        FileSelector.select(items.getContext(), extensions)
                .thenAccept(file -> {
                    paramManager.setValue(item, file.getAbsolutePath());
                });
    }

    @Override
    public int resId() {
        return R.id.convert_param_type_media_file;
    }

    @Override
    public String type() {
        return "media_file";
    }

}
