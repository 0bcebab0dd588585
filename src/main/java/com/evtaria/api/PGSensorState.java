/*
 * Two-state result that PGAgent.sensorState derives from a stored boolean flag.
 */
package com.evtaria.api;

/**
 * Whether the agent may collect a sensor's data.
 */
public enum PGSensorState {
	SENSOR_STATE_ENABLED, SENSOR_STATE_DISABLED
}
