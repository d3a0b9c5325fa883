/*
 * Parses key=value lines from a text blob into a map and skips every line that does not fit the
 * pattern.
 */
package com.valletor.convert.lib.helper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFileHelper {

    /**
     * The key is one or more word characters followed directly by '=', and the value is the rest
     * of the line, at least one character long. So name=a=b maps name to a=b, while "key = value",
     * [section] and key= are ignored.
     */
    private static Pattern pattern = Pattern.compile("^(\\w+)=(.+)");

    public static HashMap<String, String> parseStr(String content) {
        String[] contents = content.split("[\\r\\n]+");
        HashMap<String, String> keyValue = new HashMap<>();
        for (String line : contents) {
            line = line.trim();
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                // When a key repeats, the last value seen wins.
                keyValue.put(matcher.group(1), matcher.group(2));
            }
        }
        return keyValue;
    }
}
