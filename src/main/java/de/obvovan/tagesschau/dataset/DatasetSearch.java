/*
 * Holds one page of search results along with the search text, page number, page size and total
 * hit count. Results arrive through addContent or setResultList. Contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetSearch extends DatasetBasic {

    /**
     * Set separately and not derived from the size of the result list.
     */
    private int mTotalResultCount;
    private int mPageSize;
    private int mResultPage;
    private String mSearchText;
    /**
     * Created eagerly, so addContent works at once. setResultList swaps in another list, and later
     * addContent calls append to whichever list was set last.
     */
    private ArrayList<Content> mResultList = new ArrayList<Content>();


    public void addContent(Content _content) {
        if (_content != null) {
            mResultList.add(_content);
        }
    }

    /**
     * Checks for null because setResultList can store null.
     */
    public boolean getHasResults() {
        return mResultList!=null && mResultList.size()>0;
    }

    public ArrayList<Content> getResultList() {
        return mResultList;
    }
    public void setResultList(ArrayList<Content> _ResultList) {
        this.mResultList=_ResultList;
    }

    public int getTotalResultCount() {
        return mTotalResultCount;
    }
    public void setTotalResultCount(int resultCount) {
        this.mTotalResultCount=resultCount;
    }

    public int getPageSize() {
        return mPageSize;
    }
    public void setPageSize(int pageSize) {
        this.mPageSize=pageSize;
    }

    public int getResultPage() {
        return mResultPage;
    }
    public void setResultPage(int _resultPage) {
        this.mResultPage=_resultPage;
    }

    public String getSearchText() {
        return mSearchText;
    }
    public void setSearchText(String _searchText) {
        this.mSearchText=_searchText;
    }

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
