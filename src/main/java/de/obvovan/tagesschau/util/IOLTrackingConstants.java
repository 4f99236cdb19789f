/*
 * String constants, one each for the audio player, video player, rotation and native-view event
 * labels.
 */
package de.obvovan.tagesschau.util;

public class IOLTrackingConstants
{
	public static final String AUDIO = "PlayerAudio";
	public static final String VIDEO = "PlayerVideo";
	public static final String ROTATE = "Rotate";
	public static final String VIEW_NATIVE = "ViewNat";
}
