/*
 * Holds one saved article as a fixed ID given at construction and six optional string fields. Each
 * optional field stays null until its setter is called.
 */
package de.obvovan.tagesschau.util;

import android.text.Html;
import android.text.Spanned;

/**
 * A simple pojo class for handling articles saved for offline usage.
 */
public class SavedArticle
{
	private String mId;
	/**
	 * The date is kept as the caller's string and is never parsed.
	 */
	private String mDate;
	private String mHeadline;
	private String mTopline;
	private String mShortText;
	private String mImageURL;
	private String mDetailsURL;
	
	/**
	 * Constructor. Sets the unique ID of the article.
	 * 
	 * @param _id unique ID
	 */
	public SavedArticle(String _id)
	{
		mId = _id;
	}
	
	public String getID()
	{
		return mId;
	}
	
	public void setDateString(String _date)
	{
		mDate = _date;
	}
	
	public String getDateString()
	{
		return mDate;
	}
	
	public void setHeadline(String _headline)
	{
		mHeadline = _headline;
	}
	
	public String getHeadline()
	{
		return mHeadline;
	}
	
	public void setTopline(String _top)
	{
		mTopline = _top;
	}
	
	public String getTopline()
	{
		return mTopline;
	}
	
	public void setShortText(String _text)
	{
		mShortText = _text;
	}
	
	public String getShortText()
	{
		return mShortText;
	}
	
	public Spanned getShortTextSpanned()
	{
		// Renders the HTML markup of the short text as a styled Spanned, so setShortText should be
		// called first.
		return Html.fromHtml(mShortText);
	}
	
	public void setImageURL(String _url)
	{
		mImageURL = _url;
	}
	
	public String getImageURL()
	{
		return mImageURL;
	}
	
	public void setDetailsURL(String _url)
	{
		mDetailsURL = _url;
	}
	
	public String getDetailsURL()
	{
		return mDetailsURL;
	}
}
