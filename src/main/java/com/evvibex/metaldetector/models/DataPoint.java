package com.evvibex.metaldetector.models;

import java.io.Serializable;

/**
 * One chart sample. Serializable, since the chart's points go into the saved instance state.
 */
public class DataPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final float value;
	private final int color;

	public DataPoint(float value, int color) {
		this.value = value;
		this.color = color;
	}

	public float getValue() {
		return value;
	}
}
