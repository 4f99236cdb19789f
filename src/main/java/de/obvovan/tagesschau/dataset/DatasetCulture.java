/*
 * Carries the archive days for this section and has no stories of its own, so
 * getAllContainedStories always returns null.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.ArchiveDay;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetCulture extends DatasetBasic {

    private ArrayList<ArchiveDay> mArchiveDays;


    public void setArchiveDayList(ArrayList<ArchiveDay> _list) {
        mArchiveDays =_list;
    }
    public ArrayList<ArchiveDay> getArchiveDays() {
        return mArchiveDays;
    }
    /**
     * True only for a non-null, non-empty list, because setArchiveDayList may store null.
     */
    public boolean getHasArchiveDays() {
        return mArchiveDays!=null && mArchiveDays.size()>0;
    }

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
