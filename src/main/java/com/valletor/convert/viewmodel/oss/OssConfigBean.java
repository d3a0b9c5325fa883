/*
 * Bean for one upload grant. Its fields are, in the same order, the accessKeyId-to-path arguments
 * of AliyunUploadFile.UploadFile.
 */
package com.valletor.convert.viewmodel.oss;

/**
 * /index/oss 的返回：一次上传所需的临时凭证和位置
 */
public class OssConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String accessKeyId;
        private String accessKeySecret;
        /**
         * accessKeyId, accessKeySecret and stsToken make up one STS credential set, so all three
         * have to come from the same response.
         */
        private String stsToken;
        private String endpoint;
        private String bucket;
        /**
         * path is the object name inside bucket, handed on unchanged as the OSS object key.
         */
        private String path;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getStsToken() {
            return stsToken;
        }

        public void setStsToken(String stsToken) {
            this.stsToken = stsToken;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
