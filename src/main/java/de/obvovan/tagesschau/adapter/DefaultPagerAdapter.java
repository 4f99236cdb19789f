/*
 * Base pager adapter holding the list of Content items behind the pages, which subclasses fill and
 * callers read through getAdapterList.
 */
package de.obvovan.tagesschau.adapter;

import android.support.v4.view.PagerAdapter;

import de.obvovan.tagesschau.dataset.items.Content;

import java.util.ArrayList;

public abstract class DefaultPagerAdapter extends PagerAdapter {
	
	protected ArrayList<? extends Content> mAdapterList = null;
	
	public ArrayList<? extends Content> getAdapterList() {
		return mAdapterList;
	}
	
}
