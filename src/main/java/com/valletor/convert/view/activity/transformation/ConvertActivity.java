/*
 * Runs one conversion job on a file chosen elsewhere, using the converter id, file path and
 * extensions passed in the launching Intent. On creation it fetches the converter definition from
 * the server, shows its label and hands its parameter list to the param fragment. Pressing convert
 * asks the server to check the request and then opens a progress dialog. If the converter's runAt
 * is "client" it calls the convert endpoint directly; otherwise it first uploads the file to OSS.
 * The convert reply either supplies an ffmpeg command to run on the device or a URL to download.
 * Progress arrives through EventBus; success opens TransSuccActivity, and business error codes
 * above 1000 offer a purchase page.
 */
package com.valletor.convert.view.activity.transformation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.exception.BusinessException;
import com.valletor.convert.lib.helper.FfmpegHelper;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.helper.JsonHelper;
import com.valletor.convert.lib.helper.ViewHelper;
import com.valletor.convert.lib.param.ParamFragment;
import com.valletor.convert.model.bean.TransResultBean;
import com.valletor.convert.view.activity.mine.VipCenterActivity;
import com.valletor.convert.view.fragment.FilePreviewFragment;
import com.valletor.convert.viewmodel.event.MediaProgressEvent;
import com.valletor.convert.viewmodel.oss.AliyunUploadFile;
import com.valletor.convert.viewmodel.oss.OssConfigBean;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.Constants;
import com.valletor.convert.viewmodel.utils.DownLoadUtils;
import com.valletor.convert.viewmodel.utils.LogUtils;
import com.valletor.convert.viewmodel.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertActivity extends AppCompatActivity {
    /**
     * Server-side converter id from the "id" extra; it is sent with both the check and the convert
     * requests.
     */
    private String convertId;
    private  String filePath;
    private  String[] extensions;
    private TextView tvLabel;
    private JSONObject converter;
    private Timer timer=new Timer();
    /**
     * Parameter objects parsed from the converter's "params" JSON string; initParams replaces the
     * whole list, and convertParams sends it as-is under "params".
     */
    private List<JSONObject> params=new ArrayList<>();
    /**
     * Whole response body of /convert/getConverter; the convert button reads data.option.runAt
     * from it to choose where the conversion runs.
     */
    private JSONObject responseData;


    /**
     * Non-null only while a job is running: it is created on the UI thread after the check
     * succeeds and set back to null when the chain finishes.
     */
    ProgressDialog progressDialog;
    /**
     * Runs on the main thread because it touches the dialog; events that arrive while no job is
     * running are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaProgress(MediaProgressEvent e) {
        if (this.progressDialog!=null){
            this.progressDialog.setProgress(e.getProgress());
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_convert);
        // Paired with unregister in onDestroy, so the bus drops its reference to this activity
        // when it is destroyed.
        EventBus.getDefault().register(this);
        // initData only starts the asynchronous converter request, so the label, params and
        // responseData are filled in later by its callback.
        this.initData();
        this.initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Closing the progress dialog also cancels the running ffmpeg commands.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = this.getIntent();
        this.convertId = intent.getStringExtra("id");
        this.filePath = intent.getStringExtra("file");
        this.extensions = intent.getStringArrayExtra("extensions");
        // initParams may overwrite the extensions taken from the Intent with the list the server
        // returns.
        this.initParams();

    }

    /**
     * 初始化界面
     */
    private void initView() {

        this.tvLabel = this.findViewById(R.id.label);
        TextView btnConvert = this.findViewById(R.id.convert_button);
        ConvertActivity that = this;
        // The preview fragment is looked up by tag, so the layout must declare it with the tag
        // "file_preview_fragment".
        FilePreviewFragment filePreviewFragment = (FilePreviewFragment) this.getSupportFragmentManager().findFragmentByTag("file_preview_fragment");
        filePreviewFragment.setFilePath(this.filePath);
        btnConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check sends an empty source URL because nothing has been uploaded yet;
                // toasts are turned off, so failures reach the user only through the handle step
                // below.
                Client.instance().request("/convert/check", that.convertParams(""), new Client.Option().setToastMessage(false).setContext(that))
                        .thenCompose(result -> {
                            // The dialog is built on the UI thread because this stage can run on
                            // the request's callback thread.
                            runOnUiThread(() -> {
                                that.progressDialog = new ProgressDialog(that);
                                ViewHelper.addRadius(that.progressDialog.getWindow().getDecorView());
                                that.progressDialog.setTitle("任务进度");
                                that.progressDialog.setMax(100);
                                that.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                that.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        FfmpegHelper.cancelAll();
                                    }
                                });
                                that.progressDialog.show();
                            });

                            // An already-completed future lets the runAt branch run as a composed
                            // stage, so an exception thrown while reading responseData fails the
                            // chain and reaches handle instead of escaping.
                            CompletableFuture<Void> future = new CompletableFuture<>();
                            future.complete(null);
                            return future.thenCompose(unused -> {
                                JSONObject option = that.responseData.getJSONObject("data").getJSONObject("option");
                                // Only the exact value "client" skips the upload, and it passes a
                                // null source URL; any other value, including a missing runAt,
                                // takes the upload path.
                                if ("client".equals(option.getString("runAt"))) {
                                    LogUtils.e("[runat]","客户端运行");
                                    return that.ossConvert(null);
                                } else {
                                    LogUtils.e("[runat]","服务器端运行");
                                    return that.ossConfig()
                                            .thenCompose(result1 -> {
                                                if (that.progressDialog != null) {
                                                    // Progress values 1 and 2 out of 100 mark the start
                                                    // and the end of the upload; later values come from
                                                    // MediaProgressEvent.
                                                    that.progressDialog.setProgress(1);
                                                }
                                                LogUtils.e("[runat]","oss upload-->");
                                                return that.ossUpload(result1);
                                            })
                                            .thenCompose(s -> {
                                                if (that.progressDialog != null) {
                                                    that.progressDialog.setProgress(2);
                                                }
                                                return that.ossConvert(s);
                                            });
                                }

                            });
                        }).handle((file, throwable) -> {
                            // handle runs whether the chain succeeds or fails and returns null, so
                            // nothing is rethrown; all UI work is posted to the main thread.
                            runOnUiThread(() -> {
                                if (that.progressDialog != null) {
                                    that.progressDialog.dismiss();
                                    that.progressDialog = null;
                                }

                                if (throwable != null) {
                                    // Dependent stages wrap failures in CompletionException, so
                                    // the real error is its cause.
                                    if (throwable instanceof CompletionException) {
                                        Exception exception = (Exception) throwable.getCause();
                                        // For example, code 1001 opens VipCenterActivity with type
                                        // "vip" and the upgrade-or-buy button text, 1002 uses type
                                        // "point" and the buy-card text, and 1003 opens the page
                                        // with no type and an empty button label.
                                        if (exception instanceof BusinessException && ((BusinessException) exception).getCode() > 1000) {
                                            int code = ((BusinessException) exception).getCode();
                                                String buttonText = "";
                                                Intent intent = new Intent(that, VipCenterActivity.class);
                                                if (code == 1001) {
                                                    intent.putExtra("type", "vip");
                                                    buttonText = "升级成为VIP或购买转换卡";
                                                } else if (code == 1002) {
                                                    intent.putExtra("type", "point");
                                                    buttonText = "购买转换卡";
                                                }
                                                AlertDialog dialog = new AlertDialog
                                                        .Builder(that)
                                                        .setTitle("")
                                                        .setMessage(exception.getMessage())
                                                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                that.startActivity(intent);
                                                            }
                                                        }).create();
                                                ViewHelper.addRadius(dialog.getWindow().getDecorView());
                                                dialog.show();
                                        } else {
                                            // Any other cause, including a BusinessException with
                                            // a code of 1000 or less, is only shown as a toast.
                                            ToastUtils.show(that, exception.getMessage());
                                        }
                                    }


                                } else {
                                    ToastUtils.show(that, "转换成功");
                                    // The output file's path is passed as "filename", which
                                    // TransSuccActivity reads to preview the file.
                                    Intent intent = new Intent(that, TransSuccActivity.class);
                                    intent.putExtra("filename", file.getPath());
                                    that.startActivity(intent);
                                }
                            });

                            return null;
                        });

            }
        });

    }

    /**
     * 初始化参数
     */
    private void initParams() {
        Map<String, String> map = new HashMap<>();
        map.put("id", this.convertId);
        // If the request or any parsing below fails, handle finishes the activity.
        Client.instance().request("/convert/getConverter", map).thenAccept(result -> {
            this.converter = result.getData().getJSONObject("data");
            AppUtils.runOnUiThread(() -> this.tvLabel.setText(this.converter.getString("label")));
            this.extensions = JsonHelper.jsonArray2StringArray(result.getData().getJSONObject("data").getJSONArray("extensions"));
            this.responseData = result.getData();
            // "params" arrives as a JSON string inside data, so it is parsed into an array, and
            // each element is parsed again from its string form into a JSONObject.
            String jsonString = result.getData().getJSONObject("data").getString("params");
            this.params = new ArrayList<>();
            JSONArray paramsArray = JSON.parseArray(jsonString);
            for (Object o:paramsArray
                 ) {
                this.params.add(JSON.parseObject(o.toString()));
            }
            // The fragment is found by id, and setParams receives the same list instance that
            // convertParams later sends.
            ParamFragment paramFragment = (ParamFragment) this.getSupportFragmentManager().findFragmentById(R.id.param_fragment);
            paramFragment.setParams(this.params);
            LogUtils.e("[convert]",this.params);
        }).handle((v, e) -> {
            if (e != null) {
                this.finish();
            }
            return null;
        });
    }

    /**
     * Asks the server for upload settings for this file's extension; ossUpload parses the raw
     * response text.
     */
    private CompletableFuture<Client.Result> ossConfig() {
        Map<String, String> param = new HashMap<>();
        param.put("extension", FileHelper.extension(new File(this.filePath)));

        return Client.instance().request("/index/oss", param);
    }

    private CompletableFuture<String> ossUpload(Client.Result result) {
        // The raw response is mapped to OssConfigBean, whose data carries the STS credentials,
        // endpoint, bucket and target path used by the upload.
        OssConfigBean ossConfigBean = ((JSONObject) JSON.parse(result.getResponseText())).toJavaObject(OssConfigBean.class);

        LogUtils.show("ossbean--->" + JSON.toJSONString(ossConfigBean));

        // Bridges the callback-based uploader to a future: success completes it with the uploaded
        // path, and failure completes it with a RuntimeException carrying the message.
        CompletableFuture<String> future = new CompletableFuture<>();

        AliyunUploadFile.AliyunUploadView aliyunUploadView = new AliyunUploadFile.AliyunUploadView() {
            @Override
            public void UploadSuccess(String path) {
                LogUtils.show("upload_url-->" + path);
                future.complete(path);
            }

            @Override
            public void UploadFailed(String message) {
                future.completeExceptionally(new RuntimeException(message));
            }
        };
        AliyunUploadFile uploadFile = new AliyunUploadFile(aliyunUploadView);

        uploadFile.UploadFile(this,
                ossConfigBean.getData().getAccessKeyId(), ossConfigBean.getData().getAccessKeySecret(),
                ossConfigBean.getData().getStsToken(), ossConfigBean.getData().getEndpoint(),
                ossConfigBean.getData().getBucket(), ossConfigBean.getData().getPath(), this.filePath);
        return future;
    }

    /**
     * 转换参数
     *
     * @param url 文件地址
     * @return map
     */
    private Map<String, Object> convertParams(String url) {
        // Builds the request body for both the check and the convert calls; src_url is empty for
        // the check, null for client-side runs and the uploaded path otherwise, and out_path is
        // Constants.path.
        Map<String, Object> param = new HashMap<>();
        Map<String, String> file = new HashMap<>();
        file.put("src_path", this.filePath);
        file.put("src_url", url);
        file.put("out_path", Constants.path);
        param.put("file", file);
        param.put("id", this.convertId);

        param.put("params", this.params);
        return param;
    }

    private CompletableFuture<File> ossConvert(String url) {
        return Client.instance()
                .request("/convert/convert", convertParams(url), new Client.Option().setToastMessage(false).setContext(this))
                .thenCompose(result -> {
                    // The reply's client block decides the branch: if present, its ffmpeg command
                    // runs locally and its out_file is the result; if absent, the response URL is
                    // downloaded.
                    TransResultBean transResultBean = JSON.parseObject(result.getResponseText(), TransResultBean.class);
                    TransResultBean.DataBean.Client client = transResultBean.getData().getResponse().getClient();
                    if (client != null) {
                        // Makes sure Constants.path exists before ffmpeg runs.
                        File directory = new File(Constants.path);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        return FfmpegHelper.executeFfmpeg(client.getCommand()).thenApply(out -> new File(client.getOut_file()))
                                .exceptionallyCompose(throwable -> {
                                    File file = new File(client.getOut_file());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    CompletableFuture<File> ret = new CompletableFuture<>();
                                    ret.completeExceptionally(throwable);
                                    return ret;
                                });
                    } else {
                        // The downloaded result is saved in Constants.path under the source file's
                        // name.
                        return DownLoadUtils.get().download(transResultBean.getData().getResponse().getUrl(), Constants.path, FileHelper.name(new File(ConvertActivity.this.filePath)));
                    }
                });
    }
}
