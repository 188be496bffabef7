/*
 * Generic wrapper holding a success flag, a message and a payload of type T.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 接口返回数据的外层结构 */
public class BaseResponseData<T> implements Serializable {
    private boolean success;
    private String message;
    /**
     * Null when the payload was never set, so getModel can return null.
     */
    private T model;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getModel() {
        return model;
    }
}
