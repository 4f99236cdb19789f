/*
 * Holds archive days for one menu entry in two lists: the real days, deduplicated by date string,
 * and extra pseudo days kept as a queue that getNextPseudoArchiveDay drains from the front. The
 * header combines the menu text in bold with a fixed German suffix, parsed through Html.fromHtml.
 * Like the other datasets it carries the creation time and tracking pixels of DatasetBasic, but it
 * contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import android.text.Html;
import android.text.Spanned;

import de.obvovan.tagesschau.dataset.items.ArchiveDay;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetArchive extends DatasetBasic {

	private ArrayList<ArchiveDay> mDays;
	private ArrayList<ArchiveDay> mMoreDays;
	
	private String mMenuText;
	
	public DatasetArchive(final String _menuText){
		mDays = new ArrayList<ArchiveDay>(1);
		mMoreDays = new ArrayList<ArchiveDay>(6);
		mMenuText = _menuText;
	}
	
	public void setMenuText(final String _text){
		mMenuText = _text;
	}
	
	public String getMenuText(){
		return mMenuText;
	}

	/**
	 * Returns a text Spanned to use as header, built from the menu text set for the archive
	 * @return
	 */
	public Spanned getHeaderText(){
		Spanned spanned = null;
		
		// The menu text is wrapped in bold tags before parsing, so the header shows it bold,
		// followed by the plain suffix.
		String text = "<b>" + mMenuText + "</b>" + " - Die vergangenen sieben Tage";
		spanned = Html.fromHtml(text);

		return spanned;
		
	}

	public void addArchiveDay(final ArchiveDay _day){
		if(_day != null){
			boolean isContained = false;
			// A day whose date string matches one already in mDays is dropped, so adding the same
			// date twice keeps only the first instance.
			if(mDays.size() > 0)
				for(int i = 0; i < mDays.size(); i++)
					if(mDays.get(i).getDateString().equals(_day.getDateString())){
						isContained = true;
						break;
					}
			
			if(!isContained)
				mDays.add(_day);			
		}
	}
	
	public void setArchiveDays(final ArrayList<ArchiveDay> _list){
		mDays = _list;
	}
	
	public ArrayList<ArchiveDay> getArchiveDays(){
		return mDays;
	}

	public void addPseudoArchiveDay(final ArchiveDay _day){
		if(_day != null){
			boolean isContained = false;
			// The check runs against mDays, not mMoreDays: a pseudo day is skipped only when that
			// date is already a real archive day, so the same pseudo date can be queued more than
			// once.
			if(mDays.size() > 0)
				for(int i = 0; i < mDays.size(); i++)
					if(mDays.get(i).getDateString().equals(_day.getDateString())){
						isContained = true;
						break;
					}
			
			if(!isContained)
				mMoreDays.add(_day);
		}
	}
	
	public void setPseudoArchiveDays(final ArrayList<ArchiveDay> _list){
		mMoreDays = _list;
	}
	
	public ArrayList<ArchiveDay> getPseudoArchiveDays(){
		return mMoreDays;
	}

	public ArchiveDay getNextPseudoArchiveDay(){
		ArchiveDay day = null;
		
		// Returns null once the queue is empty; otherwise removes and returns the first entry, so
		// each call consumes one day.
		if(mMoreDays.size() > 0)
			day = mMoreDays.remove(0);
		
		return day;
	}
	
	@Override
	public ArrayList<Story> getAllContainedStories() {
		return null;
	}	
}
