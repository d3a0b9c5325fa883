/*
 * Unchecked exception that carries a numeric status code beside its message; the one-argument
 * constructor records code 0.
 */
package com.valletor.convert.exception;

/**
 * 业务异常：服务器返回的非200状态码，或本地任务失败
 */
public class BusinessException extends RuntimeException {
    private int code;

    public BusinessException(String message) {
        this(message, 0);
    }

    public BusinessException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
