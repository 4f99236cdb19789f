package de.obvovan.tagesschau.interfaces;

import android.os.Bundle;

/**
 * A pager page that supports font size changes and loads its data from a Bundle.
 */
public interface IPagerItem {
	
	/**
	 * implement a method for font size change
	 */
	public void changeFontSize();
	
	/**
	 * implement a method used to load a specific data set
	 * 
	 * @param _params
	 */
	public void loadData(Bundle _params);
	
}
