/*
 * A link content item carrying an optional short description and type "link".
 */
package de.obvovan.tagesschau.dataset.items;

public class LinkBox extends Content {

	String mShortDescription;
	
	/*
	 * Constructor
	 */
	public LinkBox() {
		mType = "link";
	}
	
	public void setShortDescription(String _short) {
		mShortDescription = _short;
	}
	
	public String getShortDescription() {
		return mShortDescription;
	}
	
}
