/*
 * Holds a picture-of-the-day gallery and a list of further galleries, and contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetImageGalleries extends DatasetBasic {

    private ImageGallery mPicturesOfDay;
    private ArrayList<ImageGallery> mGalleries;

    public void setGalleryPicturesOfDay(ImageGallery _pics) {
        mPicturesOfDay=_pics;
        // Setting the picture of the day also replaces the gallery list with a fresh empty one,
        // dropping any earlier list. Call it before setGalleryList or addGallery.
        mGalleries = new ArrayList<ImageGallery>();
    }
    public ImageGallery getGalleryPicturesOfDay() {
        return mPicturesOfDay;
    }

    public void setGalleryList(ArrayList<ImageGallery> _list) {
        mGalleries = _list;
    }

    public void addGallery(ImageGallery _gallery) {
        // Needs a list from one of the two setters first, because the list is not created here.
        if (_gallery!=null) {mGalleries.add(_gallery);}
    }
    public ArrayList<ImageGallery> getGalleryList() {
        return mGalleries;
    }

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
