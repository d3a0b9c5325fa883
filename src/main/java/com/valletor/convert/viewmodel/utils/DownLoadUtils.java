/*
 * Downloads a URL into a directory as a lazily created singleton with one default OkHttpClient.
 * download sends a GET, creates the target directory if needed, and picks the first unused
 * numbered file name. It streams the body there and completes the returned future with the File,
 * or fails it with the error.
 */
package com.valletor.convert.viewmodel.utils;

import com.valletor.convert.lib.helper.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java9.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载工具
 */
public class DownLoadUtils {
    private OkHttpClient okHttpClient;

    private static DownLoadUtils downLoadUtils;

    private DownLoadUtils(){
        // Uses OkHttp's default timeouts, unlike the 300-second ones in Client.
        okHttpClient = new OkHttpClient();
    }
    /**
     * Created on the first call and reused after that.
     */
    public static DownLoadUtils get(){
        if (downLoadUtils == null){
            downLoadUtils = new DownLoadUtils();
        }
        return downLoadUtils;
    }

    /**
     * 下载文件
     */
    public CompletableFuture<File> download(final String url, final String savePath,final String name){
        // A plain GET with no token or uuid headers, unlike Client.request.
        final Request request = new Request.Builder().url(url).build();
        final CompletableFuture<File> future = new CompletableFuture<>();
        LogUtils.e("[test]",savePath,name);
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors reach the caller as the original IOException.
                future.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File file = null;

                try {
                    // An error status carries no file, so it fails the download.
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败: " + response.code());
                    }
                    // 储存下载文件的目录
                    File dir = new File(savePath);
                    if (!dir.isDirectory()){
                        // The mkdirs result is not checked; if the directory still doesn't exist,
                        // FileOutputStream throws below and the future fails.
                        dir.mkdirs();
                    }

                    // first free "<name>_<i>.<ext>" slot
                    // Tries the suffixes name_0 through name_1023 with the extension taken from
                    // the URL. If all 1024 names exist, the last one is overwritten.
                    for (int i = 0;i < 1024; i++) {
                        // The extension comes from the URL's last path part via
                        // FileHelper.extension. For name "report" and extension "pdf", an existing
                        // report_0.pdf makes the loop stop at report_1.pdf.
                        file = new File(dir.getAbsolutePath() + "/" + name + "_" + i+"."+FileHelper.extension(new File(url)));
                        if (!file.exists()) {
                            break;
                        }
                    }


                    is = response.body().byteStream();
                    LogUtils.show("下载路径--->" + file.getPath());
                    fos = new FileOutputStream(file);
                    // Copies the body in 2048-byte chunks until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The future completes after the flush, but before the finally block closes
                    // the streams.
                    future.complete(file);
                } catch (Throwable e) {
                    LogUtils.show(e.getMessage());
                    future.completeExceptionally(e);
                } finally {
                    // Both streams are closed here. An exception from close escapes onResponse
                    // after the future has already been completed.
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                }
            }
        });
        return future;
    }

}
