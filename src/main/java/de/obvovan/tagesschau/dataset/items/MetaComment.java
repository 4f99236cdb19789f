/*
 * Holds one comment's subject and body text as given. An empty or null subject counts as none.
 */
package de.obvovan.tagesschau.dataset.items;

public class MetaComment {

	private String mSubject, mComment;
	
	/*
	 * Constructor
	 */
	public MetaComment(String _subject, String _comment) {
		mSubject = _subject;
		mComment = _comment;
	}
	
	public boolean getHasSubject() {
		boolean result = false;
		if(mSubject != null && mSubject.length() > 0) {
			result = true;
		}
		return result;
	}
	
	public String getSubject() {
		return mSubject;
	}
	
	public String getComment() {
		return mComment;
	}
	
}
