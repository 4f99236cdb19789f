/*
 * Holds a list adapter together with a selected index, both replaceable after construction;
 * nothing here checks that the index lies within the adapter's item count.
 */
package de.obvovan.tagesschau.controller;

import android.widget.ListAdapter;

public class NavigationState {
	
	private int mSelectedIndex;
	
	private ListAdapter mAdapter;
	
	public NavigationState(ListAdapter _adapter, int _selectedIndex){
		mAdapter = _adapter;
		mSelectedIndex=_selectedIndex;
	}
	
	public ListAdapter getAdapter(){
		return mAdapter;
	}
	
	public void setAdapter(ListAdapter _adapter){
		mAdapter = _adapter;
	}
	
	public int getSelectedIndex(){
		return mSelectedIndex;
	}
	
	public void setSelectedIndex(int _index){
		mSelectedIndex=_index;
	}

}
