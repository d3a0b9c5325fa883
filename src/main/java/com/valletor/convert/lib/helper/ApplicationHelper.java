/*
 * Provides helpers that need no Context argument: they reach the Application through reflection in
 * getContext, post work to the main thread and show toasts. They also download an APK into the
 * external Download folder and open it with the package installer. downloadAndInstall chains the
 * download into install and completes its own future only after install returns.
 */
package com.valletor.convert.lib.helper;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;

import java9.util.concurrent.CompletableFuture;

public class ApplicationHelper {

  /**
   * 下载文件
   *
   * @param url 地址
   */
  public static CompletableFuture<File> downloadAndInstall(String url) {
    CompletableFuture<File> result = new CompletableFuture<>();
    //开启下载
    HttpHelper
        .download(url, Environment.getExternalStorageDirectory() + "/Download/" +
            FileHelper.basename(new File(url))).whenComplete((it, e) -> {
      if (e != null) {
        // A failed download skips install and passes the error on to the caller's future.
        result.completeExceptionally(e);
        return;
      }
      LogUtils.e("[download]", "下载成功");
      install(it);
      result.complete(it);
    });
    return result;
  }

  //安装应用
  public static void install(File targetFile) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Starting an activity from the Application rather than from an Activity requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Lets the installer read the content URI from this app's FileProvider, whose authority must
    // be the package name plus .fileProvider.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", targetFile), "application/vnd.android.package-archive");
    try {
      getContext().startActivity(intent);
    } catch (Exception e) {
      toast(e.getMessage());
    }
  }

  public static void toast(String msg) {
    runOnUiThread(() -> Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show());
  }

  public static void runOnUiThread(Runnable runnable) {
    // Always posts, so the runnable runs later even when called on the main thread.
    new Handler(Looper.getMainLooper()).post(() -> runnable.run());
  }

  public static Application getContext() {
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
