/*
 * Generic serializable wrapper exposing a status code, a message, a payload of type T and a nested
 * wrapper of the same type, all read-only.
 */
package cn.zendelio.mro.lt.entity;

import java.io.Serializable;

public class BaseEntity<T> implements Serializable {
    private int Status;
    private T Data;
    private String Msg;
    private BaseEntity<T> d;
    public int getStatus() {
        return Status;
    }

    public T getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }

    public BaseEntity<T> getD() {
        return d;
    }
}
