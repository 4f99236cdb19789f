package de.obvovan.tagesschau.interfaces;

import java.util.ArrayList;

/**
 * Lists the tracking URLs to load when this dataset has been used.
 */
public interface ITrackable {
	/**
	 * This should return any urls that have to be loaded in order to notify web tracking
	 * services that a certain dataset has been used.
	 */
	ArrayList<String> getTrackingPixels();
}
