/*
 * Singleton HTTP client that sends every request as a JSON POST through OkHttp. Each request
 * carries the cached token, a per-install uuid and a platform header, and the caller gets a
 * CompletableFuture<Result>. The token is read from SpUtils when the singleton is built and
 * written back through setToken. A body whose JSON "code" is 200 completes the future. Any other
 * code fails it with BusinessException, and 401 also opens LoginActivity. Transport errors and
 * bodies that do not parse as a JSON object fail it with a generic exception. Option decides which
 * toasts are shown and which context is used.
 */
package com.valletor.convert.viewmodel.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.exception.BusinessException;
import com.valletor.convert.lib.helper.ArrayHelper;
import com.valletor.convert.lib.helper.SharedPreferenceHelper;
import com.valletor.convert.view.activity.mine.LoginActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Client {

    private static Client instance;

    /**
     * Created on the first call and reused after that; the constructor is private, so this is the
     * only way to get an instance.
     */
    public static Client instance() {
        if (instance == null) {
            instance = new Client();
        }
        return instance;
    }

    private OkHttpClient client;

    private String baseUri;

    /**
     * Returns this for chaining. A trailing slash is stripped from the stored value the first time
     * request joins a relative URL.
     */
    public Client setBaseUri(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    private Client() {

    }

    /**
     * Stored in SharedPreferenceHelper under "uuid", which is a different store from the SpUtils
     * one that holds the token. A random value is generated and saved when the stored value is "",
     * so later calls return the same id.
     */
    public static String getUuid() {
        String uuid = SharedPreferenceHelper.getString("uuid");
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceHelper.setString("uuid", uuid);
        }
        return uuid;
    }

    /**
     * Evaluated once, when the singleton is constructed, using the Application found by
     * reflection.
     */
    private String token = SpUtils.getString(getContext(), "token");

    public String getToken() {
        return token;
    }

    /**
     * Updates the in-memory copy and persists it, so the field initializer reads it again after a
     * restart.
     */
    public void setToken(String token) {
        this.token = token;
        SpUtils.putString(getContext(),"token",token);
    }

    /**
     * code starts at 500 and message at null until onResponse fills them from the body's "code"
     * and "message". The option field is always a fresh Option there, not the caller's.
     */
    public static class Result {
        private int code = 500;
        private String message = null;
        private Option option;
        private JSONObject data;
        private String responseText;

        Result(Option option, String responseText, JSONObject data) {
            this.option = option;
            this.responseText = responseText;
            this.data = data;
        }

        public String getResponseText() {
            return this.responseText;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return this.message;
        }

        public JSONObject getData() {
            return this.data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        /**
         * Looks the key up in the parsed body through ArrayHelper.getValue.
         */
        public Object get(String key) {
            return ArrayHelper.getValue(this.getData(), key);
        }
    }

    /**
     * Defaults: no success toast, error toasts on, no explicit context, cache off.
     */
    public static class Option {

        private String successMessage = null;

        private boolean toastMessage = true;

        private Context context = null;

        private boolean cache = false;

        public String getSuccessMessage() {
            return successMessage;
        }

        public Option setSuccessMessage(String successMessage) {
            this.successMessage = successMessage;
            return this;
        }

        public boolean getToastMessage() {
            return toastMessage;
        }

        public Option setToastMessage(boolean toastMessage) {
            this.toastMessage = toastMessage;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Option setContext(Context context) {
            this.context = context;
            return this;
        }

        public boolean getCache() {
            return cache;
        }

        public Option setCache(boolean cache) {
            this.cache = cache;
            return this;
        }

    }

    /**
     * The shorter overloads fill in an empty HashMap for params and a default Option.
     */
    public CompletableFuture<Result> request(String url) {
        return request(url, new HashMap());
    }

    public CompletableFuture<Result> request(String url, Map<String, ?> params) {
        return request(url, params, new Option());
    }

    public CompletableFuture<Result> request(String url, Option option) {
        return request(url, new HashMap(), option);
    }

    public CompletableFuture<Result> request(String url, Map<String, ?> params, Option option) {
        String token = this.getToken();
        // A missing token is sent as an empty header, since OkHttp's addHeader does not accept a
        // null value.
        if (token == null) {
            token = "";
        }
        // Any URL containing ':' is treated as absolute and left alone. Otherwise it is joined to
        // baseUri with exactly one slash: base "h/api/" with "/convert/query" becomes
        // "h/api/convert/query". With no baseUri the relative URL is used as is.
        if (url.indexOf(":") == -1) {
            if (baseUri != null) {
                if (baseUri.endsWith("/")) {
                    baseUri = baseUri.substring(0, baseUri.length() - 1);
                }
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
                url = baseUri + "/" + url;
            }
        }

        CompletableFuture<Result> objectCompletableFuture = new CompletableFuture<>();
        // params are serialized with fastjson as the body, so every call is a POST, even one with
        // no parameters.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"),
                JSON.toJSONString(params)
        );

        Request request = new Request.Builder().url(url).post(body).addHeader("token", token).addHeader("uuid", getUuid()).addHeader("platform", "android").build();

        Call call = this.getOkHttpClient().newCall(request);
        LogUtils.e("[request]",JSON.toJSONString(request));

        // Both callbacks run on an OkHttp worker thread, which is why toast posts to the main
        // looper.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The raw IOException message is toasted, while the future gets a fixed
                // user-facing message with the IOException as its cause.
                if (option.getToastMessage()) {
                    toast(e.getMessage());
                }
                objectCompletableFuture.completeExceptionally(new Exception("连接到服务器出错了，请检查网络状态", e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully once. A parse failure leaves object null, which sends the
                // response to the generic-error branch below.
                String responseText = response.body().string();
                JSONObject object = null;
                try {
                    object = JSON.parseObject(responseText);
                } catch (Exception ignored) {
                }

                Result result = new Result(new Option(), responseText, object);
                LogUtils.e("[response][text]", responseText);
                // A body that is not a JSON object, such as a proxy's error page, fails like a
                // network error.
                if (result.getData() instanceof JSONObject) {
                    // fastjson's getIntValue returns 0 when "code" is missing, so such a body
                    // takes the error branch.
                    result.code = result.getData().getIntValue("code");
                    result.message = result.getData().getString("message");
                    if (result.getCode() == 200) {
                        //成功
                        if (option.successMessage != null) {
                            toast(option.successMessage);
                        }
                        objectCompletableFuture.complete(result);
                    } else {
                        //异常
                        if (option.getToastMessage()) {
                            toast(result.getMessage());
                        }

                        // The intent is built with the option's context but started through the
                        // Application, so it needs FLAG_ACTIVITY_NEW_TASK. The future still fails
                        // afterwards, so callers see the 401 too.
                        if (result.getCode() == 401) {
                            LogUtils.e("[response]", "未登录，需要跳转到登录界面");
                            Intent intent = new Intent(getContext(option), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Client.getContext().startActivity(intent);
                        }
                        // The server's message and code travel in the BusinessException, so
                        // callers can tell business errors apart from the generic transport
                        // failure.
                        objectCompletableFuture.completeExceptionally(new BusinessException(result.getMessage(), result.getCode()));
                    }
                } else {
                    if (option.getToastMessage()) {
                        toast("连接到服务器出错了，请检查网络状态");
                    }
                    objectCompletableFuture.completeExceptionally(new Exception("连接到服务器出错了，请检查网络状态"));
                }
            }
        });

        return objectCompletableFuture;

    }

    /**
     * Built lazily under a lock on this singleton. Connect and read timeouts are 300 seconds, far
     * above OkHttp's defaults, to allow for long conversion calls.
     */
    private OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(300, TimeUnit.SECONDS)
                            .readTimeout(300, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * Same two-step reflective lookup as AppUtils.getContext. Returns null when both attempts fail
     * or yield null.
     */
    private static Application getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            Application application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception ignored) {
        }
        try {
            Class<?> appGlobals = Class.forName("android.app.AppGlobals");
            Method method = appGlobals.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            Application application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Prefers the context the caller put in Option and falls back to the Application.
     */
    private Context getContext(Option option) {
        if (option.getContext() == null) {
            return getContext();

        } else {
            return option.getContext();
        }
    }

    /**
     * Always uses the Application context, not Option's, and silently does nothing when that
     * lookup fails or the message is null.
     */
    public void toast(String message) {
        Context context = getContext();
        if (context != null && message != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
