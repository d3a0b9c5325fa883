/*
 * Puts one local file into Aliyun OSS using short-lived STS credentials and reports the outcome to
 * the view given at construction. Each UploadFile call builds a new OSSClient from the values
 * passed in and starts an asynchronous put, so the method returns before the upload ends. The view
 * then receives UploadSuccess with an address, or UploadFailed with an error message.
 */
package com.valletor.convert.viewmodel.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 使用STS临时凭证把本地文件上传到OSS，结果通过AliyunUploadView回调
 */
public class AliyunUploadFile {

    private AliyunUploadView view;

    public AliyunUploadFile(AliyunUploadView view) {
        this.view = view;
    }

    /**
     * 上传成功回调文件的访问地址，失败回调错误信息
     *
     * @param path 对象名
     */
    public void UploadFile(Context context, String accessKeyId, String accessKeySecret, String stsToken,
                           String endpoint, String bucket, String path, String filePath) {
        // Passes the application context so the client does not hold on to an activity.
        OSS oss = new OSSClient(context.getApplicationContext(), endpoint,
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, stsToken), new ClientConfiguration());
        PutObjectRequest request = new PutObjectRequest(bucket, path, filePath);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The address reported on success is built by presignPublicObjectURL for the same
                // bucket and object name; it is a plain public URL with no signature added.
                view.UploadSuccess(oss.presignPublicObjectURL(bucket, path));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Prefers the server's raw error text and falls back to the client exception's
                // message; if both are missing, UploadFailed receives null.
                String message = serviceException != null ? serviceException.getRawMessage() : null;
                if (message == null && clientException != null) {
                    message = clientException.getMessage();
                }
                view.UploadFailed(message);
            }
        });
    }

    public interface AliyunUploadView {
        void UploadSuccess(String path);

        void UploadFailed(String message);
    }
}
