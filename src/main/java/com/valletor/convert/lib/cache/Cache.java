/*
 * Stores string values under keys in a small SQLite table, one database file per named instance in
 * the app's cache directory, with an optional expiry in epoch seconds. instance(name) hands out
 * one Cache per name, whose DB helper creates the table on first open. set replaces any row for
 * the key, and get returns the value only while it is unexpired; getObject and getList parse that
 * value as JSON. Every key first goes through buildKey, so short strings are stored as given and
 * other keys as an MD5 hash.
 */
package com.valletor.convert.lib.cache;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Cache {

  /**
   * One Cache per name for the life of the process; later calls with the same name return the same
   * object and database.
   */
  private static HashMap<String, Cache> instances = new HashMap<String, Cache>();
  private String name;
  private DB db;

  private Cache(String name) {
    this.name = name;
    // The database is opened with the Application found by reflection in getContext, so callers
    // pass no Context.
    this.db = new DB(getContext(), name, null, 1);
  }

  /**
   * 获取一个缓存实例，不同的实例相互隔离
   *
   * @param name 实例名
   */
  public static Cache instance(String name) {
    if (!instances.containsKey(name)) {
      instances.put(name, new Cache(name));
    }
    return instances.get(name);
  }

  /**
   * 获取一个缓存实例
   */
  public static Cache instance() {
    return instance("cache");
  }

  /**
   * 保存
   *
   * @param key   键名
   * @param value 值
   * @param ttl   过期时间
   */
  public Cache set(Object key, String value, int ttl) {
    ContentValues values = new ContentValues();
    //计算过期时间戳，0表示不过期
    ttl = ttl == 0 ? ttl : ttl + (int) (new Date().getTime() / 1000);
    values.put("key", buildKey(key));
    values.put("value", value);
    values.put("ttl", ttl);
    // The key column is UNIQUE, so the old row is deleted before the insert; otherwise the insert
    // would hit the constraint and the new value would not be stored.
    db.getWritableDatabase().execSQL("DELETE from cache WHERE [key]=?", new String[]{buildKey(key)});
    db.getWritableDatabase().insert("cache", "key", values);

    return this;
  }

  /**
   * 获取缓存
   *
   * @param key 键名
   * @return 值
   */
  public String get(Object key) {
    Cursor c = db.getReadableDatabase().query("cache", null, "key=?", new String[]{buildKey(key)}, null, null, null, null);
    if (c.getCount() > 0 && c.moveToFirst()) {
      int ttl = c.getInt(c.getColumnIndex("ttl"));
      String result = c.getString(c.getColumnIndex("value"));
      c.close();
      //判断是否过期
      LogUtils.e("[config]1", ttl, result);
      // An expired row is not removed here; it stays in the table and get returns null for it
      // until set or delete replaces it.
      if (ttl == 0 || ttl > getTime()) {
        return result;
      }
    } else {
      c.close();
      LogUtils.e("[config]2", "第三方士大夫");
    }
    return null;
  }


  /**
   * 获取对象
   *
   * @param key   键名
   * @param clazz 类型
   * @param <T>   泛型
   * @return 对象
   */
  public <T> T getObject(Object key, Class<T> clazz) {
    return JSON.parseObject(get(key), clazz);
  }

  /**
   * 获取数组
   *
   * @param key   键名
   * @param clazz 类型
   * @param <T>   泛型
   * @return 列表
   */
  public <T> List<T> getList(Object key, Class<T> clazz) {
    return JSON.parseArray(get(key), clazz);
  }

  /**
   * 判断键名是否存在
   *
   * @param key 键名
   * @return 是否存在
   */
  public boolean has(Object key) {
    // get applies buildKey again, but a hashed key is a decimal of at most 39 digits and a short
    // string stays under 64 characters, so that second pass returns it unchanged.
    return get(buildKey(key)) != null;
  }

  /**
   * 删除一条记录
   *
   * @param key 键名
   */
  public void delete(Object key) {
    db.getWritableDatabase().execSQL("DELETE from cache WHERE [key]=?", new String[]{buildKey(key)});
  }

  /**
   * 生成key
   *
   * @param key 键名，数组、对象也可以支持
   */
  public String buildKey(Object key) {
    if (key instanceof String && ((String) key).length() < 64) {
      return (String) key;
    } else {
      try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Non-string or long keys are serialized to JSON and hashed, so equal contents map to the
        // same key; the digest is read as a positive number and written in base 10.
        md.update(JSON.toJSONString(key).getBytes());
        return new BigInteger(1, md.digest()).toString();
      } catch (NoSuchAlgorithmException e) {
        return "";
      }
    }
  }

  /**
   * 获取db类，用以管理数据库
   */
  private class DB extends SQLiteOpenHelper {
    public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, new File(context.getCacheDir(), name).getAbsolutePath(), factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE cache (" +
          "    [id]    INTEGER       PRIMARY KEY AUTOINCREMENT," +
          "    [key]   VARCHAR (255) UNIQUE," +
          "    [value] TEXT," +
          "    [ttl]  INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  /**
   * 防止过期时间问题，这里使用时间戳
   */
  private int getTime() {
    return (int) (new Date().getTime() / 1000);
  }

  private Application getContext() {
    // Tries ActivityThread.currentApplication, then AppGlobals.getInitialApplication, ignoring any
    // reflection failure; it returns null if both fail.
    Application context = null;
    try {
      Class activityThread = Class.forName("android.app.ActivityThread");
      Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
      currentApplication.setAccessible(true);
      context = (Application) currentApplication.invoke(null);
    } catch (Exception e) {
    }
    if (context != null) {
      return context;
    }
    try {
      Class appGlobals = Class.forName("android.app.AppGlobals");
      Method appGlobalsMethodName = appGlobals.getDeclaredMethod("getInitialApplication");
      appGlobalsMethodName.setAccessible(true);
      context = (Application) appGlobalsMethodName.invoke(null);
    } catch (Exception e) {
    }
    return context;
  }

}
