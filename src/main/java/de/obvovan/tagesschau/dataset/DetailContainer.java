package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Story;

/**
 * This class is a container for all datasets for DetailActivities.
 * It has a reference on a DatasetBasic which contains all stories which the user has swiped on.
 * Additionally it has a reference on a special Story.
 * This special story has the text- and mediafiles and further more independent information.
 */
public class DetailContainer{

	/* Contains all stories, that are currently in a view by viewpager */
	private DatasetBasic mDsBasic;
	
	/* Story which is specially selected, to allow the activity to show the story */
	private Story mSpecialStory;

	/**
	 * Creates an empty container.
	 */
	public DetailContainer(){
		
	}
	
	/**
	 * Constructor for DetailContainer class which instantiates the dataset container.
	 * 
	 * @param _ds 	DatasetBasic which will be wrapped into a DetailContainer object
	 */
	public DetailContainer(DatasetBasic _ds){
		// This delegates with no special story, which leaves only the pager, the page transition
		// and sharing for the user.
		this(_ds, null);
	}
	
	/**
	 * Constructor for DetailContainer class which instantiates the dataset container.
	 * 
	 * @param _ds 	DatasetBasic which will be wrapped into a DetailContainer object
	 * @param _story 	Story which will be told on the detail activity.
	 * 					If this is null, only the viewpager, the pagetransition and the sharing option in the actionbar
	 * 					will be available for the user.
	 */
	public DetailContainer(DatasetBasic _ds, Story _story){
		// Both references are stored as given without copying, so later changes to the dataset or
		// story are visible through this container.
		mDsBasic = _ds;
		mSpecialStory = _story;
	}

	/**
	 * Returns main story dataset, that is a DatasetBasic.
	 * 
	 * @return 	Basic story dataset for shown detail-page
	 */
	public DatasetBasic getDsBasic() {
		// This is null when the no-argument constructor was used and setDsBasic was never called.
		return mDsBasic;
	}

	/**
	 * Sets the contained DatasetBasic, which resulted from the main level.
	 * It will have all information, that were available at the moment where the user tapped on the story.
	 * 
	 * @param _dsBasic 	Corresponding dataset containing all stories
	 */
	public void setDsBasic(DatasetBasic _dsBasic) {
		this.mDsBasic = _dsBasic;
	}

	/**
	 * Returns the story, that is told on this detail layer.
	 * If this is null, only the viewpager, the pagetransition and the sharing option in the actionbar
	 * will be available for the user.
	 * 
	 * @return 	Story, which should be told on this activity
	 */
	public Story getSpecialStory() {
		// This is null after the no-argument or single-argument constructor until setSpecialStory
		// is called.
		return mSpecialStory;
	}

	/**
	 * Sets the story, that is told on this detail layer.
	 * If this is null, only the viewpager, the pagetransition and the sharing option in the actionbar
	 * will be available for the user.
	 * 
	 * @param _specialStory 	Story, which should be told on this activity
	 */
	public void setSpecialStory(Story _specialStory) {
		this.mSpecialStory = _specialStory;
	}
}
