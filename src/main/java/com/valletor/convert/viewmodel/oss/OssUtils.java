/*
 * Holds the settings for an OSS upload (context, endpoint, key pair, bucket, target URL, local
 * file path and access token), all set once by the constructor. Callers assign the public client
 * and callback fields directly. OSSUploadHelperCallback defines how results reach a caller:
 * success as a list of paths, a path map or a list of OssBean; failure with the SDK's client or
 * service exception; and progress as an int.
 */
package com.valletor.convert.viewmodel.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class OssUtils{

    private Context context;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;

    private String fileHttpUrl;

    private String accessToken;

    private String uploadFilePath;
    private int number;

    public OSSUploadHelperCallback callback;
    public OSS client;
    List<String> successPath = new ArrayList<>();
    /**
     * IdentityHashMap compares keys by reference, so two equal path strings that are distinct
     * objects stay as separate entries.
     */
    Map<String,String> successPathMap = new IdentityHashMap<>();

    public OssUtils(Context context, String fileHttpUrl, String uploadFilePath,String accessToken, String accessKeyId,String accessKeySecret, String endpoint, String bucketName) {
        this.context = context;
        this.fileHttpUrl = fileHttpUrl;
        this.uploadFilePath = uploadFilePath;
        this.endpoint = endpoint;
        this.bucketName = bucketName;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.accessToken = accessToken;
    }

    /**
     * Only forwards to getNetOssStsToken.
     */
    private void OSSStas(){
        getNetOssStsToken();
    }

    // No-op: nothing is fetched here
    public void getNetOssStsToken(){
    }

    /**
     * onSuccess is overloaded, so an implementer must supply both the list and the map form, along
     * with the OssBean variant.
     */
    public interface OSSUploadHelperCallback {
        void onSuccess(List<String> pathHttp);
        void onSuccess(Map<String,String> successPathMap);
        void onSuccessBean(List<OssBean> pathHttp);
        void onFailure(ClientException clientException, ServiceException serviceException); //上传失败
        void onProgress(int progress);
    }

}
