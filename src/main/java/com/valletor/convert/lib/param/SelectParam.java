/*
 * Shows a choice parameter as text and, on click, offers the item's values array in a list dialog.
 */
package com.valletor.convert.lib.param;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.lib.helper.ViewHelper;
import com.valletor.convert.viewmodel.utils.LogUtils;

public class SelectParam extends AbstractParam {
    @Override
    public void render(View items, JSONObject item) {
        TextView textView = items.findViewById(resId());
        textView.setText(paramManager.getValue(item));
        LogUtils.e("[reader]", "更新数据");
    }

    @Override
    public void onClick(View items, JSONObject item) {
        super.onClick(items, item);
        // Tapping an entry stores that string and posts an InputEvent, so the list redraws and
        // render shows it; with values [low, high], a tap on the second stores high.
        // ViewHelper.addRadius is applied to the dialog's decor view before it is shown.
        JSONArray jsonArray = item.getJSONArray("values");
        String[] values = jsonArray2StringArray(jsonArray);
        AlertDialog dialog = new AlertDialog.Builder(items.getContext()).setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                paramManager.setValue(item, values[which]);
                dialog.dismiss();
            }
        }).create();
        ViewHelper.addRadius(dialog.getWindow().getDecorView());
        dialog.show();
    }

    @Override
    public int resId() {
        return R.id.convert_param_type_select;
    }

    @Override
    public String type() {
        return "select";
    }

}
