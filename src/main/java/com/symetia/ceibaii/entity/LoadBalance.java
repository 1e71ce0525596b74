package com.symetia.ceibaii.entity;

/**
 * The gateway load-balance reply (Gson): {"data":{"gtip","gtport","msgip","msgport"}}.
 */
public class LoadBalance {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String gtip;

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
