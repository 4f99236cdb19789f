package de.obvovan.tagesschau.interfaces;

import de.obvovan.tagesschau.dataset.DatasetIndex;

/**
 * Called with an index page once it is fully loaded.
 */
public interface IIndexPagerItemListener {
	/**
	 * Implements callback function when a index page is fully loaded
	 *
	 * @param _page
	 */
	public void onIndexPageLoaded(DatasetIndex _page);
}
