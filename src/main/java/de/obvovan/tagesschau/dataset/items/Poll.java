/*
 * Models a poll item with an ID, a question converted to simple HTML, teaser texts, and answer
 * choices. The choices are kept in the inherited media map, keyed by an index string.
 * getChoiceIndexes returns those keys sorted, so callers can step through the choices in order and
 * look up each value.
 */
package de.obvovan.tagesschau.dataset.items;

import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Set;

public class Poll extends Content {

	private String mSophoryId, mQuestion, mTeaserHeadline, mTeaserCopyText;
	
	/*
	 * Constructor
	 */
	public Poll() {
		mType = "poll";
	}
	
	public void setSophoryId(String _id) {
		mSophoryId = _id;
	}
	
	@Override
	public String getSophoraId() {
		return mSophoryId;
	}
	
	public void setQuestion(String _question) {
		// Changes strong and em tags to b and i before Html.fromHtml renders the question. Line
		// breaks are kept. The argument must not be null.
		mQuestion = _question.replaceAll("<strong>", "<b>");
		mQuestion = mQuestion.replaceAll("</strong>", "</b>");
		mQuestion = mQuestion.replaceAll("<em>", "<i>");
		mQuestion = mQuestion.replaceAll("</em>", "</i>");
	}
	
	public String getQuestion() {
		return mQuestion;
	}
	
	public Spanned getQuestionSpanned() {
		return Html.fromHtml(mQuestion);
	}
	
	public void setTeaserHeadline(String _headline) {
		mTeaserHeadline = _headline;
	}
	
	public String getTeaserHeadline() {
		return mTeaserHeadline;
	}
	
	public void setTeaserCopyText(String _text) {
		mTeaserCopyText = _text;
	}
	
	public String getTeaserCopyText() {
		return mTeaserCopyText;
	}
	
	public void addChoice(String _index, String _value) {
		// Pairs with a null index or null value are ignored. A repeated index overwrites the
		// earlier value.
		if(_index != null && _value != null) {
			if(mMediaData == null) {
				mMediaData = new HashMap<String, String>(3);
			}
			mMediaData.put(_index, _value);
		}
	}
	
	/**
	 * Returns null when no choice has been added. Otherwise it returns a new array holding a copy
	 * of the keys in sorted order.
	 */
	public String[] getChoiceIndexes() {
		String[] result = null;
		if(mMediaData != null) {
			Set<String> keys = mMediaData.keySet();
			String[] unsorted = new String[keys.size()];
			Object[] toArray = keys.toArray();
			System.arraycopy(toArray, 0, unsorted, 0, unsorted.length);
			result = unsorted;
			
			result = sortKeys(result);
		}
		return result;
	}
	
	public String getChoiceValueByKey(String _indexKey) {
		return (mMediaData != null) ? mMediaData.get(_indexKey) : null;
	}
	
	public int getChoiceCount() {
		return (mMediaData != null) ? mMediaData.size() : 0;
	}
	
	/*
	 * internal helper to sort the choice keys in ascending order
	 */
	private String[] sortKeys(String[] _unsorted) {
		// Sorts the array in place with a bubble sort. Each full pass moves the largest remaining
		// key to the end.
		String[] result = _unsorted;
		if(_unsorted != null) {
			for(int i=0; i<result.length; i++) {
				for(int j=0; j<(result.length-1); j++) {
					// Compares keys as strings, so "10" sorts before "2". For example, ["2", "10",
					// "1"] becomes ["1", "10", "2"].
					if(result[j+1].compareTo(result[j]) < 0) {
						// swap elements
						String helper = result[j];
						result[j] = result[j+1];
						result[j+1] = helper;
					}
				}
			}
		}
		return result;
	}
	
}
