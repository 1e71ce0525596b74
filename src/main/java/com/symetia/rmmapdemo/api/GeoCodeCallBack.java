package com.symetia.rmmapdemo.api;

/**
 * Receives the results of a GeoCodeMap. The map implementations keep it but report nothing
 * through it yet, so it has no methods.
 */
public interface GeoCodeCallBack {
}
