package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * 报警信息，RMGPSData 携带。No caller reads or writes a field of it yet.
 */
public class RMAlarmData implements Serializable {
}
