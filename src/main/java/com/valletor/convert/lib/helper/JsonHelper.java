/*
 * Copies a JSONArray into a String array of the same size, and the elements must already be
 * Strings.
 */
package com.valletor.convert.lib.helper;

import com.alibaba.fastjson.JSONArray;

public class JsonHelper {

    public static String[] jsonArray2StringArray(JSONArray jsonArray) {
        String[] result = new String[jsonArray.size()];
        jsonArray.toArray(result);
        return result;
    }
}
