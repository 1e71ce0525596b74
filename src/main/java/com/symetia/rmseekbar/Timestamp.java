/*
 * Immutable value object: all three fields are set once in the constructor and read through
 * getters, and nothing checks that start precedes end.
 */
package com.symetia.rmseekbar;

/**
 * One recorded span of a channel in seconds of the day, with its data type flags (see
 * VideoTimeRangeManager.getVideoType).
 */
public class Timestamp {

	private final int start;

	private final int end;

	private final int dataType;

	public Timestamp(int start, int end, int dataType) {
		this.start = start;
		this.end = end;
		this.dataType = dataType;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getDataType() {
		return dataType;
	}
}
