/*
 * Keeps app-wide settings as one JSON object. The object is loaded once from the default Cache
 * under the key config, and each set writes the whole object back without expiry. Dotted paths
 * such as a.b address nested values through ArrayHelper.
 */
package com.valletor.convert.lib.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.helper.ArrayHelper;
import com.valletor.convert.viewmodel.utils.LogUtils;

/**
 * 全局配置管理器
 */
public class Config {

  //key
  final private static String key = "config";

  private static JSONObject data;

  static {
    try {

      //初始化数据
      Cache cache = Cache.instance();
      String content = cache.get(key);
      LogUtils.e("[config]", content);
      data = JSON.parseObject(content);
      if (data == null) {
        data = new JSONObject();
      }
    } catch (Exception e) {
      // Any failure here fails class initialization, so every later use of Config throws.
      throw new RuntimeException(e);
    }
  }

  /**
   * 获取配置
   *
   * @param key .分割key
   */
  public static Object get(String key) {
    return ArrayHelper.getValue(Config.data, key);
  }

  /**
   * 设置配置项
   *
   * @param key   .分割key
   * @param value 值
   */
  public static void set(String key, Object value) {
    try {
      LogUtils.e("[config]before", data);
      ArrayHelper.setValue(Config.data, key, value);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    Cache.instance().set(Config.key, Config.data.toJSONString(), 0);
    LogUtils.e("[config]after", data);
  }

  public static int getInt(String key, int defaultValue) {
    Object value = get(key);
    if (value == null) {
      return defaultValue;
    }

    // Parses the value's text, e.g. "3" or 3 gives 3; text that is not an integer throws
    // NumberFormatException.
    return Integer.valueOf(value.toString());
  }

}
