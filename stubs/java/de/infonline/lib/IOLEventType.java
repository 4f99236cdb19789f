/*
 * Stand-in for the audience-measurement library's event types: the eight the app logs.
 */
package de.infonline.lib;

public enum IOLEventType {
	ViewAppeared,
	DeviceOrientationChanged,
	VideoPlay,
	VideoPause,
	VideoSeekBack,
	VideoSeekForward,
	AudioPlay,
	AudioPause
}
