package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.os.Bundle;

/**
 * Election page whose overridden methods are all empty, so it loads no data and saves no state.
 */
public final class ElectionPageItem extends DefaultPagerItem {
	
	public ElectionPageItem(Activity _act, int _pos) {
		super(_act, _pos);

	}

	/**
	 * called to instantiate a new ElectionPageItem
	 * 
	 * @param _act the activity
	 * @param _pos the position within the pager 
	 * @return the newly created ElectionPageItem 
	 */
	public static ElectionPageItem newInstance(Activity _act, int _pos) {
		ElectionPageItem item = new ElectionPageItem(_act, _pos);
		return item;
	}

	@Override
	public void changeFontSize() {
		//Achtung, hat keine Funktion
	}

	@Override
	public void loadData(Bundle _args) {
		//Achtung, hat keine Funktion
		
	}
	
	/**
	 * Returns null because there is no state to save.
	 */
	@Override
	public Bundle onSaveState() {
		//Achtung, hat keine Funktion
		return null;
	}

	@Override
	public void onRestoreState(Bundle _savedState) {
		//Achtung, hat keine Funktion
		
	}
}
