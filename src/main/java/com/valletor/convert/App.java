/*
 * Runs once at process start, so image loading and the shared request client are ready before any
 * activity is created.
 */
package com.valletor.convert;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valletor.convert.viewmodel.utils.Client;

/**
 * 应用入口：初始化Fresco，并把Client指向服务器地址（设置 server_url）
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        Client.instance().setBaseUri(getString(R.string.server_url));
    }
}
