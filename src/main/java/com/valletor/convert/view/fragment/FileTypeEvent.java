/*
 * The event FileTypeFragment posts on EventBus when a type row is clicked. It carries the parent
 * fragment, the chosen label and that entry's converters and extensions arrays.
 */
package com.valletor.convert.view.fragment;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;

public class FileTypeEvent {
    public Fragment parentFragment;
    public String label;
    public JSONArray converters;
    public JSONArray extensions;

    public FileTypeEvent(Fragment parentFragment, String label, JSONArray converters, JSONArray extensions ) {
        this.parentFragment = parentFragment;
        this.label = label;
        this.converters = converters;
        this.extensions = extensions;
    }
}
