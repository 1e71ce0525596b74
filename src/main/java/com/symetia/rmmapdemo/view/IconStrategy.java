package com.symetia.rmmapdemo.view;

/**
 * 
* <p>Title: IconStrategy</p>  
* 获取不同状态的车辆的车辆图标资源
* 策略模式
 */
public interface IconStrategy {

	/**
	 * Returns the drawable resource id to use as a vehicle marker's background image.
	 */
	public int getDrawableId();
	
}
