/*
 * Downloads a URL to a local path with one shared OkHttpClient and reports the outcome through a
 * CompletableFuture. The request is queued asynchronously, so the future completes on an OkHttp
 * worker thread, and callers that touch views must switch back to the main thread themselves.
 * Parent directories are created as needed from FileHelper.dirname.
 */
package com.valletor.convert.lib.helper;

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

public class HttpHelper {

    /**
     * A single client for the whole process lets all calls share its connection pool and threads.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    public static CompletableFuture<File> download(String url, String localFilePath) {
        Request request = new Request.Builder().url(url).build();

        CompletableFuture<File> result = new CompletableFuture<>();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                try {
                    File file = new File(localFilePath);
                    // An error status carries no file, so it fails the download.
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败: " + response.code());
                    }

                    File dir = new File(FileHelper.dirname(file));
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1, and any existing file at
                    // the path is overwritten rather than appended to.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The future is completed only after the flush; any throwable during setup or
                    // copying fails it instead, and the finally block closes both streams either
                    // way.
                    result.complete(file);
                } catch (Throwable e) {
                    result.completeExceptionally(e);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        });
        return result;
    }

}
