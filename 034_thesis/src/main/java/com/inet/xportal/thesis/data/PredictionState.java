/*
 * Names the two states a prediction can have: created or deployed.
 */
package com.inet.xportal.thesis.data;

public enum PredictionState {

	CREATED,
	DEPLOYED

}
