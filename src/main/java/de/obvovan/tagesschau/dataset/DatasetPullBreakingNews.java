/*
 * Wraps a list of breaking news items and contributes no stories. The list is null until the first
 * add, so callers check getHasBreakingNews before calling getBreakingNews.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.BreakingNews;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetPullBreakingNews extends DatasetBasic {

    private ArrayList<BreakingNews> mBreakingNews;

    public boolean getHasBreakingNews() {
        return mBreakingNews!=null && mBreakingNews.size()>0;
    }

    /**
     * Null items are ignored. The list starts with room for one item and grows as more are added.
     */
    public void addBreakingNews(BreakingNews _news) {
        if (_news!=null) {
            if (mBreakingNews==null) {
                mBreakingNews = new ArrayList<BreakingNews>(1);
            }
            mBreakingNews.add(_news);
        }
    }
    public ArrayList<BreakingNews> getBreakingNews() {
        return mBreakingNews;
    }

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
