/*
 * A vehicle's connection state, where each constant carries a fixed integer code that get()
 * returns.
 */
package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * 车辆是否在线
 */
public enum LineState implements Serializable{

	OFFLINE(0),
	
	ONLINE(1),
	
	UNKNOW(2);
	
	/**
	 * 离线为0，在线为1，未知为2
	 */
    private int type = 0;
    
    private LineState(int type) {
        this.type = type;
    }

    public int get() {
        return type;
    }
	
}
