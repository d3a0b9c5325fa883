package com.valletor.convert.lib.param;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;

public class InputParam extends AbstractParam {
    @Override
    public void render(View items, JSONObject item) {
        TextView textInput = items.findViewById(resId());
        // A recycled row still holds the watcher of the item it showed before; it goes first so
        // neither the text set below nor typing writes into that item.
        if (textInput.getTag() instanceof TextWatcher) {
            textInput.removeTextChangedListener((TextWatcher) textInput.getTag());
        }
        // Text is only set when it differs, avoiding a change event that would write the same
        // value back.
        if (!textInput.getText().toString().equals(paramManager.getValue(item))) {
            textInput.setText(paramManager.getValue(item));
        }
        // The row's one watcher writes into the item it shows. The write uses emit false so typing
        // does not post an InputEvent and trigger a list refresh on every keystroke.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                paramManager.setValue(item, s.toString(), false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        textInput.addTextChangedListener(watcher);
        textInput.setTag(watcher);
    }

    @Override
    public int resId() {
        return R.id.convert_param_type_input;
    }

    @Override
    public String type() {
        return "input";
    }

}
