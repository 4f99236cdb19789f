package de.obvovan.tagesschau.interfaces;

/**
 * Links a page index to its date, given as a long.
 */
public interface IPagerItemDateHandler {
	
	/**
	 * Commit the date of the given page
	 * 
	 * @param _page index
	 * @param dateStringLong date as long
	 */
	public void commitPageDate(int _page, long dateStringLong);
}
