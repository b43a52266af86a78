/*
 * Stand-in for the sybera ad service's ad position: where in a list an ad goes and which ad it
 * shows.
 */
package com.sybera.Ad.bean;

public class AdPosition {
	private int position;
	private String positionShowAdId;

	public AdPosition(int position, String positionShowAdId) {
		this.position = position;
		this.positionShowAdId = positionShowAdId;
	}

	/** Index of the ad row in the list. */
	public int getPosition() {
		return position;
	}

	public String getPositionShowAdId() {
		return positionShowAdId;
	}
}
