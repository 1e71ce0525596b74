/*
 * Gson target for the gateway reply, plus a parse helper that folds every unusable reply into
 * null, so callers need only one null check.
 */
package com.symetia.ceibaii.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The gateway load-balance reply (Gson): {"data":{"gtip","gtport","msgip","msgport"}}.
 */
public class LoadBalance {

    private Data data;

    public Data getData() {
        return data;
    }

    /** The reply parsed, or null when it is not valid JSON or holds no data object. */
    public static LoadBalance parse(Gson gson, String json) {
        try {
            LoadBalance balance = gson.fromJson(json, LoadBalance.class);
            // Gson returns null for empty input, and a reply without the data key leaves data
            // null; both cases give null here.
            return balance == null || balance.data == null ? null : balance;
        } catch (JsonSyntaxException e) {
            // Only syntax errors are caught here; any other exception from Gson reaches the
            // caller.
            return null;
        }
    }

    public static class Data {

        private String gtip;

        /**
         * Ports missing from the reply stay 0, and missing hosts stay null.
         */
        private int gtport;

        private String msgip;

        private int msgport;

        public String getGtip() {
            return gtip;
        }

        public int getGtport() {
            return gtport;
        }

        public String getMsgip() {
            return msgip;
        }

        public int getMsgport() {
            return msgport;
        }
    }
}
