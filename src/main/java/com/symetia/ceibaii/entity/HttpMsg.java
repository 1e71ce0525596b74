/*
 * Immutable result handed from an HTTP call to whoever waits on it: a status code and a text, both
 * fixed at construction.
 */
package com.symetia.ceibaii.entity;

/**
 * The outcome of one HTTP request: what is 0 when the request answered, FAILURE when it did not;
 * msg is the reply body or the error text (may be null).
 */
public class HttpMsg {

    /**
     * The failure code callers compare getWhat against.
     */
    public static final int FAILURE = 1;

    private final int what;

    private final String msg;

    public HttpMsg(int what, String msg) {
        this.what = what;
        this.msg = msg;
    }

    public int getWhat() {
        return what;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Meant for logs; a null msg prints as msg='null'.
        return "HttpMsg{" +
                "what=" + what +
                ", msg='" + msg + '\'' +
                '}';
    }
}
