package de.obvovan.tagesschau.dataset.items;

/**
 * Breakingnews-class. For saving a single message in the dataset.
 */
public class BreakingNews extends Story {

    // ------Constructors:-------------------------------------------------------------------------

    public BreakingNews() {

        super();
        // Set after super(), so this type replaces any type the Story constructor sets.
        mType = "breakingnews";
    }

}
