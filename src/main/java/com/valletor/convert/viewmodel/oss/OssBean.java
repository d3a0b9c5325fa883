package com.valletor.convert.viewmodel.oss;

/**
 * 一个已上传文件（OssUtils.OSSUploadHelperCallback 的回调元素）
 */
public class OssBean {
}
