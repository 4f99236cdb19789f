package de.obvovan.tagesschau.interfaces;

/**
 * Called when the pager moves from page _from to page _to.
 */
public interface IOnPageFlipListener{
	/**
	 * Implements a callback that allows to listen for pager changes
	 * 
	 * @param _from from this page
	 * @param _to to this page
	 */
	public void onPageFlip(int _from, int _to);
}
