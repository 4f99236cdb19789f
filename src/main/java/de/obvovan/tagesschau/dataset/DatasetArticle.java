/*
 * Collects the parts of one article around its Story: paragraphs, additional news, story teasers
 * and meta items, plus whether comments are allowed. Meta items of type comment go to the end of
 * the meta list and set the comments flag, while other meta items go to the front, so getNidID
 * reads the most recently added non-comment item. getAllContainedStories derives the article's
 * story list either from its teasers or from the related items of the story.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.AdditionalNews;
import de.obvovan.tagesschau.dataset.items.Comment;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Meta;
import de.obvovan.tagesschau.dataset.items.Paragraph;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;

import java.util.ArrayList;

public class DatasetArticle extends DatasetBasic {

	private Story mStory;
	
	/**
	 * Created lazily by addParagraph, so getAllParagraphs returns null until a paragraph has been
	 * added.
	 */
	private ArrayList<Paragraph> mParagraphs;
						
	private ArrayList<AdditionalNews> mAdditionalNewsList;
	private ArrayList<StoryTeaser> mTeaserList;
	private ArrayList<Meta> mMetaList;
	
	private boolean mCommentsAllowed;
	
	public DatasetArticle(final Story _story){
		mTeaserList = new ArrayList<StoryTeaser>();
		mAdditionalNewsList = new ArrayList<AdditionalNews>();
		mMetaList = new ArrayList<Meta>(2);
		mCommentsAllowed = false;
		mStory = _story;
	}
	
	public void setStory(final Story _story){
		mStory = _story;
	}
	
	public Story getStory(){
		return mStory;
	}

	public void addParagraph(final Paragraph _para){
		if(_para != null){
			if(mParagraphs == null)
				mParagraphs = new ArrayList<Paragraph>();
			
			mParagraphs.add(_para);
		}
	}
	
	public ArrayList<Paragraph> getAllParagraphs(){
		return mParagraphs;
	}
	
	public void addAdditionalItem(final AdditionalNews _item){
		if(_item != null)
			mAdditionalNewsList.add(_item);
	}
	
	public ArrayList<AdditionalNews> getAdditionalItems(){
		return mAdditionalNewsList;
	}
	
	public boolean getHasAdditionalItems(){
		return (mAdditionalNewsList != null) ? mAdditionalNewsList.size() > 0 : false;
	}
	
	public void addStoryTeaser(final StoryTeaser _story){
		if(_story != null)
			mTeaserList.add(_story);
	}
	
	public ArrayList<StoryTeaser> getStoryTeaser(){
		return mTeaserList;
	}
	
	public boolean getHasStoryTeaser(){
		return (mTeaserList != null) ? mTeaserList.size() > 0 : false;
	}	
	
	public void addMetaItem(final Meta _item){
		if(_item != null){
			// Comment items are appended and all others prepended: adding meta A, then comment C,
			// then meta B yields [B, A, C]. The last comment item added decides mCommentsAllowed.
			if(_item.getType().equals("comment")){
				Comment c = (Comment)_item;
				mCommentsAllowed = c.getCommentsAllowed();
				mMetaList.add(_item);
			}
			else
				mMetaList.add(0, _item);
		}
	}
	
	public ArrayList<Meta> getMetaItems(){
		return mMetaList;
	}

	/**
	 * Takes the text between the first "id/" and the next slash in the details URL of the front
	 * meta item, e.g. "a/id/123/b" gives "123".
	 */
	public String getNidID(){
		if(mMetaList != null){
			try{
				Meta meta = mMetaList.get(0);
				String link = meta.getDetailsURL();
				if(link != null && link.length() > 2 && link.indexOf("id/") >= 0){
					link = link.substring(link.indexOf("id/") + 3);
					return link.substring(0, link.indexOf('/'));					
				}
			}catch(Exception _e){}
		}
		// Reached when the list is empty, the URL has no "id/", or the extraction throws (for
		// example when no slash follows the id), since such exceptions are swallowed; the result
		// is then a single space.
		return " ";
	}
	
	public boolean getCommentsAllowed(){
		return mCommentsAllowed;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<Story> getAllContainedStories() {
		ArrayList<Story> stories = null;
		if(mStory != null){
			//for content type 6 the contained stories are the story teasers
			if(mStory.getContentTypeId() == 6){
				if(mTeaserList != null){
					// Iterating a shallow clone means the returned list is separate from
					// mTeaserList; with no teasers the result is an empty list rather than null.
					ArrayList<StoryTeaser> tmpTeasers = (ArrayList<StoryTeaser>)mTeaserList.clone();
					int cnt = tmpTeasers.size();
					stories = new ArrayList<Story>(cnt);
					for(Story story : tmpTeasers)
						stories.add(story);
				}

			}
			else if(mStory.getHasRelatedItems()){
				// Otherwise only the related items of type story are returned, cast from Content;
				// when there are none, the method returns null.
				ArrayList<Content> tmpRelateds = mStory.getRelatedItemsByType("story");
				if(tmpRelateds != null && tmpRelateds.size() > 0)
					stories = (ArrayList<Story>)tmpRelateds.clone();
			}
		}
		
		return stories;
	}

}
