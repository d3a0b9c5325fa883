/*
 * Reads and writes values in nested Lists, Maps and arrays by a dotted path, where list and array
 * segments are parsed as integer indexes.
 */
package com.valletor.convert.lib.helper;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrayHelper {

  /**
   * 获取value
   *
   * @param data 数据
   * @param key  路径，如a.b.c表示查找data.a.b.c
   */
  public static Object getValue(Object data, String key) {
    String[] keys = key.split("\\.");
    for (String it : keys) {
      //null没有属性
      if (data == null) {
        return null;
      }
      if (data instanceof List) {
        // A non-numeric segment throws NumberFormatException, and an index past the end throws
        // instead of returning null.
        data = ((List) data).get(Integer.valueOf(it));
      } else if (data instanceof Map) {
        data = ((Map) data).get(it);
      } else if (data.getClass().isArray()) {
        data = Array.get(data, Integer.valueOf(it));
      } else {
        return null;
      }
    }
    return data;
  }

  /**
   * 设置value
   *
   * @param data  数据
   * @param key   路径，如a.b.c表示设置data.a.b.c
   * @param value 值
   */
  public static void setValue(Object data, String key, Object value) throws
     Exception {
    String[] keys = key.split("\\.");
    Object item = data;
    // Walks all but the last segment and makes each step a container: setValue on {} with a.b and
    // 1 yields {a={b=1}}, and a scalar in the way is replaced by a new HashMap.
    for (int i = 0; i < keys.length - 1; i++) {
      String k = keys[i];
      if (item instanceof List) {
        int index = Integer.valueOf(k);
        //超出当前范围要重置
        if (index < ((List) item).size() && isArr(((List) item).get(index))) {
          item = ((List) item).get(index);
        } else if (index < ((List) item).size()) {
          ((List) item).set(index, new HashMap());
          item = ((List) item).get(index);
        } else {
          ((List) item).add(new HashMap());
          item = ((List) item).get(((List) item).size() - 1);
        }
      } else if (item instanceof Map) {
        if (isArr(((Map) item).get(k))) {
          item = ((Map) item).get(k);
        } else {
          ((Map) item).put(k, new HashMap());
          item = ((Map) item).get(k);
        }
      } else {
        throw new Exception("对象不能设置值");
      }
    }
    // A list target needs an existing index; any other non-Map target throws ClassCastException.
    if (item instanceof List) {
      ((List) item).set(Integer.valueOf(keys[keys.length - 1]), value);
    } else {
      ((Map) item).put(keys[keys.length - 1], value);
    }

  }

  /**
   * 判断是否为数组
   */
  private static boolean isArr(Object o) {
    return o instanceof List || o instanceof Map;
  }
}
