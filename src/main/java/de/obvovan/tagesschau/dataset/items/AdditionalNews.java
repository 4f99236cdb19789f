package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

/**
 * Additional news items, grouped by category.
 */
public class AdditionalNews {

    // ------Constants:---------------------------------------------------------------------------

    public static final String CATEGORY_ECONOMICS = "economics";
    public static final String CATEGORY_INLAND = "inland";
    public static final String CATEGORY_ABROAD = "abroad";
    public static final String CATEGORY_SPORTS = "sports";

    /**
     * Direction selectors for transformCategory: INTERNAL_NAME maps a category constant to its
     * display label, EXTERNAL_NAME maps a label back to a constant.
     */
    public static final byte INTERNAL_NAME = 0x0;
    public static final byte EXTERNAL_NAME = 0x1;

    // ------Members:-----------------------------------------------------------------------------

    private String mInternalCategoryName;
    private String mExternalCategoryName;

    private ArrayList<Content> mContent;


    // ------Constructors:------------------------------------------------------------------------

    /**
     * Constructor. Initialize with a category name (internal representation)
     *
     * @param _internalName internal category name
     */
    public AdditionalNews(String _internalName) {

        mInternalCategoryName = _internalName;
        // The display name is derived once here. An unknown internal name stores null, and a null
        // name throws NullPointerException from equals.
        mExternalCategoryName = transformCategory(INTERNAL_NAME, _internalName);
    }


    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Helper method to transform the category
     *
     * @param _transformation (use INTERNAL_NAME to transform internal category name to external
     *                        string or use EXTERNAL_NAME to transform external name to a internal
     *                        category name)
     * @param _category       internal or external category string (depending on transformation)
     * @return transformed category string
     */
    public static String transformCategory(byte _transformation, String _category) {

        // Any byte other than the two selectors falls through to null. A null _category throws
        // NullPointerException in either branch.
        switch (_transformation) {

            case INTERNAL_NAME:

                // Matching is case-sensitive here, so "Inland" as an internal name finds no match.
                if (_category.equals(CATEGORY_ECONOMICS))
                    return "Wirtschaft";
                else if (_category.equals(CATEGORY_INLAND))
                    return "Inland";
                else if (_category.equals(CATEGORY_ABROAD))
                    return "Ausland";
                else if (_category.equals(CATEGORY_SPORTS))
                    return "Sport";


                // An unmatched internal name leaves the switch and returns null.
                break;

            case EXTERNAL_NAME:

                // Labels match case-insensitively, so "WIRTSCHAFT" and "Wirtschaft" both give
                // CATEGORY_ECONOMICS.
                if (_category.toLowerCase().equals("wirtschaft"))
                    return CATEGORY_ECONOMICS;
                else if (_category.toLowerCase().equals("inland"))
                    return CATEGORY_INLAND;
                else if (_category.toLowerCase().equals("ausland"))
                    return CATEGORY_ABROAD;
                else if (_category.toLowerCase().equals("sport"))
                    return CATEGORY_SPORTS;

                break;
        }
        return null;
    }

    /**
     * Returns category name (internal representation).
     *
     * @return category name (internal representation)
     */
    public String getCategoryNameInternal() {

        return mInternalCategoryName;
    }

    /**
     * Returns category name (external representation, for showing in the header view).
     *
     * @return category name (external representation)
     */
    public String getCategoryNameExternal() {

        return mExternalCategoryName;
    }

    /**
     * Sets the content items.
     *
     * @param _list Content object list
     */
    public void setContentItems(ArrayList<Content> _list) {

        // A null list is ignored and the previous list is kept. The given list is stored by
        // reference, so later changes to it show here.
        if (_list != null)
            mContent = _list;
    }

    /**
     * Gets all content items.
     *
     * @return Content object list
     */
    public ArrayList<Content> getContentItems() {

        // Returns null until setContentItems or addAdditionalItem has stored a list.
        return mContent;
    }


    /**
     * Adds a content item to the list.
     *
     * @param _item content item
     */
    public void addAdditionalItem(Content _item) {

        if (_item != null) {
            // Created lazily on the first non-null item. Null items are dropped.
            if (mContent == null)
                mContent = new ArrayList<>(3);

            mContent.add(_item);
        }
    }


    /**
     * Returns the number of content items
     *
     * @return size of list
     */
    public int getContentCount() {

        // Null-safe: an unset list counts as 0.
        return mContent != null ? mContent.size() : 0;
    }

}
