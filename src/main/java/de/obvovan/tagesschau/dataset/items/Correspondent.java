package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

/**
 * Correspondent object, holds a few informations about a person, its images and its logos.
 */
public class Correspondent {

    // ------Members:------------------------------------------------------------------------------

    private String mSource;
    private String mMedium;
    private String mFirstName;
    private String mSurename;
    private String mStudio;

    /**
     * Both lists stay null until the first non-null add or a non-empty list is set.
     */
    private ArrayList<Image> mImages;
    private ArrayList<Image> mLogos;

    // ------Methods:------------------------------------------------------------------------------

    /**
     * Sets the first name.
     *
     * @param _name first name
     */
    public void setFirstName(String _name) {

        mFirstName = _name;
    }

    /**
     * Returns the first name.
     *
     * @return first name
     */
    public String getFirstName() {

        return mFirstName;
    }

    /**
     * Sets the sure name.
     *
     * @param _name sure name
     */
    public void setSureName(String _name) {

        mSurename = _name;
    }

    /**
     * Returns the sure name.
     *
     * @return surename
     */
    public String getSureName() {

        return mSurename;
    }

    /**
     * Sets the studio.
     *
     * @param _studio studio information
     */
    public void setStudio(String _studio) {

        mStudio = _studio;
    }

    /**
     * Returns the studio information
     *
     * @return studio information
     */
    public String getStudio() {

        return mStudio;
    }


    /**
     * Sets the source url
     *
     * @param _source source string
     */
    public void setSource(String _source) {

        mSource = _source;
    }

    /**
     * Returns the source url
     *
     * @return source url
     */
    public String getSource() {

        return mSource;
    }


    /**
     * Sets the medium information of the correspondent (e. g. TV)
     *
     * @param _medium medium information
     */
    public void setMedium(String _medium) {

        mMedium = _medium;
    }

    /**
     * Returns the medium (e. g. TV)
     *
     * @return medium
     */
    public String getMedium() {

        return mMedium;
    }


    // LOGOS

    /**
     * Add a new logo object to the content element.
     *
     * @param _logo logo to be added
     */
    public void addLogo(Image _logo) {

        if (_logo != null) {

            // Created on the first non-null logo. Null logos are ignored.
            if (mLogos == null)
                mLogos = new ArrayList<>(3);

            mLogos.add(_logo);
        }
    }

    /**
     * Sets the logo list of this content element.
     *
     * @param _list an logo list. Overrides old list
     */
    public void addLogoList(ArrayList<Image> _list) {

        // A null or empty list is ignored. Otherwise it replaces the current logos and is kept by
        // reference.
        if (_list != null && _list.size() > 0) {
            mLogos = _list;
        }
    }

    /**
     * Returns the number of logos.
     */
    public int getLogosCount() {

        // Null-safe: unset logos count as 0.
        return mLogos != null ? mLogos.size() : 0;
    }

    /**
     * Returns the first logo that contains the specified size key.
     * Use this in favor of {@link Image#getVariantMedia(String)}.
     *
     * @param _key needed size (see constants in {@link Image#addVariantMedia(String, String)})
     * @return Media file with the first logo that contains the specified "size key" or null
     * (if not found)
     */
    public Image getFirstLogoByKey(String _key) {

        // Returns the first match in list order.
        if (mLogos != null && mLogos.size() > 0) {
            for (int i = 0; i < mLogos.size(); i++)
                if (mLogos.get(i).getVariantContainsKey(_key))
                    return mLogos.get(i);
        }
        return null;
    }


    /**
     * Returns true if the content element contains valid logos.
     *
     * @return true, if list exists and in one logo is one or more medias
     */
    public boolean getLogosContainsMedia() {

        // True as soon as any logo has at least one variant.
        if (mLogos != null) {

            for (int i = 0; i < mLogos.size(); i++)
                if (mLogos.get(i).getVariantCount() > 0)
                    return true;
        }

        return false;
    }

    /**
     * Returns the list of logos.
     *
     * @return Image object
     */
    public ArrayList<Image> getLogos() {

        // May return null when no logo was added.
        return mLogos;
    }


    // IMAGES

    /**
     * Add a new image object to the content element.
     *
     * @param _image an image to add
     */
    public void addImage(Image _image) {

        if (_image != null) {

            // Created on the first non-null image. Null images are ignored.
            if (mImages == null)
                mImages = new ArrayList<>(3);

            mImages.add(_image);
        }
    }

    /**
     * Sets the image list of this content element.
     *
     * @param _list an image list. Overrides old list
     */
    public void addImageList(ArrayList<Image> _list) {

        // A null or empty list is ignored. Otherwise it replaces the current images and is kept by
        // reference.
        if (_list != null && _list.size() > 0) {
            mImages = _list;
        }
    }

    /**
     * Returns the number of images.
     */
    public int getImageCount() {

        return mImages != null ? mImages.size() : 0;
    }

    /**
     * Returns the first image that contains the specified size key.
     * Use this in favor of {@link Image#getVariantMedia(String)}.
     *
     * @param _key needed size (see constants in {@link Image#addVariantMedia(String, String)})
     * @return Media file with the first image that contains the specified "size key" or null
     * (if not found)
     */
    public Image getFirstImageByKey(String _key) {

        // Returns the first match in list order.
        if (mImages != null && mImages.size() > 0) {
            for (int i = 0; i < mImages.size(); i++)
                if (mImages.get(i).getVariantContainsKey(_key))
                    return mImages.get(i);
        }
        return null;
    }


    /**
     * Returns true if the content element contains valid images.
     *
     * @return true, if list exists and in one image is one or more medias
     */
    public boolean getImagesContainsMedia() {

        // True as soon as any image has at least one variant.
        if (mImages != null) {

            for (int i = 0; i < mImages.size(); i++)
                if (mImages.get(i).getVariantCount() > 0)
                    return true;
        }

        return false;
    }

    /**
     * Returns the list of images.
     *
     * @return Image object
     */
    public ArrayList<Image> getImages() {

        // May return null when no image was added.
        return mImages;
    }

}
