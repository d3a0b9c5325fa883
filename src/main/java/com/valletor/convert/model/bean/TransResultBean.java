/*
 * Nested getter/setter bean following the shape data.response, whose response object holds a
 * client block and a url field. Nothing here requires exactly one of the two to be set, so readers
 * of the bean have to null-check both.
 */
package com.valletor.convert.model.bean;

/**
 * /convert/convert 的返回：客户端执行时给出命令和输出文件，服务器执行时给出结果地址
 */
public class TransResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private ResponseBean response;

        public ResponseBean getResponse() {
            return response;
        }

        public void setResponse(ResponseBean response) {
            this.response = response;
        }

        /**
         * A key missing from the JSON leaves the matching field null.
         */
        public static class ResponseBean {
            private Client client;
            private String url;

            public Client getClient() {
                return client;
            }

            public void setClient(Client client) {
                this.client = client;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * out_file keeps the snake_case spelling, and its accessors are getOut_file and
         * setOut_file, so the derived property name matches the JSON key out_file; renaming them
         * would stop it from being filled.
         */
        public static class Client {
            private String command;
            private String out_file;

            public String getCommand() {
                return command;
            }

            public void setCommand(String command) {
                this.command = command;
            }

            public String getOut_file() {
                return out_file;
            }

            public void setOut_file(String out_file) {
                this.out_file = out_file;
            }
        }
    }
}
