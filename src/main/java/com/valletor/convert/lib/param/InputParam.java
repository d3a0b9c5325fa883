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
        // Text is only set when it differs, avoiding a change event that would write the same
        // value back.
        if (!textInput.getText().toString().equals(paramManager.getValue(item))) {
            textInput.setText(paramManager.getValue(item));
        }
        // A new watcher is added on every render, and each one writes through. The write uses emit
        // false so typing does not post an InputEvent and trigger a list refresh on every
        // keystroke.
        textInput.addTextChangedListener(new TextWatcher() {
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
        });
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
