/*
 * Base for metadata entries such as votes or comments, with a details URL and a count stored as
 * text.
 */
package de.obvovan.tagesschau.dataset.items;

public abstract class Meta {

	public final static String TYPE_VOTE = "vote";
	public final static String TYPE_COMMENT = "comment";
	
	protected String mType, mDetailsURL, mCount;

	public String getType() {
		return mType;
	}

	public void setDetailsURL(String _url) {
		mDetailsURL = _url;
	}

	public String getDetailsURL() {
		return mDetailsURL;
	}
	
	public void setCount(String _count) {
		mCount = _count;
	}
	
	public int getCountNumber() {
		// Returns 0 for a null count or for text that does not parse as an int.
		int result = 0;
		try {
			if(mCount != null) {
				result = Integer.parseInt(mCount);
			}
		} catch(Exception _ex) {
			// nothing to do here
		}
		return result;
	}
	
	public String getCountString() {
		return mCount;
	}
	
	
}
