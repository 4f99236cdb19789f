/*
 * Builds the shared parts of category pages: it fills teaser views from StoryTeaser data, attaches
 * up to two audio or video related rows, and rescales page text when the font level changes.
 * buildTeasers walks the story list in order, collects "stopper" items for addStoppers and
 * inflates a layout for every other story, which populateBasicTeaserData and addRelatedContent
 * then fill. populateBasicTeaserData picks an image URL by trying a fixed order of image keys and
 * hands it to the image loader. The font levels are read from the preferences fetched in the
 * constructor, under "font_old" and "font_new".
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.BaseActivity;
import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.util.TextResizer;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicCategoryPagerItem extends DefaultPagerItem {
    
    /**
     * Related audio rows are tagged with their Content item. A click plays it only when that tag
     * is an Audio and the hosting activity is a BaseActivity; any other click does nothing.
     */
    protected View.OnClickListener mAudioTeaserClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            final Object tag = v.getTag();
            if (tag instanceof Audio) {
                if (mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).playAudio((Audio) tag);
                }
            }
        }
    };
    
    /**
     * Fetched from Prefs using the inherited context; changeFontSize reads the stored old and new
     * font levels from it.
     */
    protected final SharedPreferences mPreferences;
    
    /**
     * Font levels are consecutive integers. The distance between two levels, times 4, is the
     * resize step that changeFontSize passes on.
     */
    public static final byte FONT_SIZE_SMALL = -1;
    public static final byte FONT_SIZE_NORMAL = 0;
    public static final byte FONT_SIZE_BIG = 1;
    public static final byte FONT_SIZE_BIGGEST = 2;
    
    public BasicCategoryPagerItem(final Activity _act, final int _pos) {
        super(_act, _pos);
        // Uses mContext, so it must run after the superclass constructor has set that field.
        mPreferences = Prefs.getSharedPreferences(mContext);
    }
    
    /**
     * Returns at once on a null view or story. Otherwise it tags the view with the story, and with
     * a DetailContainer for the current mDataset under the related-list id, then sets the shared
     * teaser click listener. mDataset must therefore be set before this runs.
     */
    protected void populateBasicTeaserData(final View _view, final StoryTeaser _story, final boolean _isTopBanner, final boolean _isDoubleTeaser) {
        if (_view == null || _story == null) {
            return;
        }
        _view.setTag(_story);
        _view.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset, null));
        _view.setOnClickListener(Home.sTeaserClickListener);
        final TextView tvTopline = (TextView) _view.findViewById(R.id.resort_teaser_tv_topline);
        tvTopline.setText(_story.getTopline());
        final TextView tvHeadline = (TextView) _view.findViewById(R.id.resort_teaser_tv_headline);
        tvHeadline.setText(_story.getHeadline());
        final TextView tvText = (TextView) _view.findViewById(R.id.resort_teaser_tv_text);
        tvText.setText(_story.getShortTitleSpanned());
        final ImageView iv = (ImageView) _view.findViewById(R.id.resort_teaser_iv_teaser);
        String url = null;
        // Non-banner teasers try "gross16x9" first. Only when that is missing and the teaser is
        // not a double teaser do they fall back to "mittel16x9" and then "klein16x9", so a double
        // teaser without "gross16x9" gets no URL. The callers in buildTeasers pass false for the
        // double-teaser flag.
        if (!_isTopBanner && _story.getImagesContainsMedia()) {
            final Image image = _story.getFirstImageByKey("gross16x9");
            if (image == null) {
                if (!_isDoubleTeaser) {
                    final Image image_b = _story.getFirstImageByKey("mittel16x9");
                    if (image_b == null) {
                        final Image image_s = _story.getFirstImageByKey("klein16x9");
                        if (image_s != null) {
                            url = image_s.getVariantByKey("klein16x9");
                        }
                    } else {
                        url = image_b.getVariantByKey("mittel16x9");
                    }
                }
            } else {
                url = image.getVariantByKey("gross16x9");
            }
        } else if (_isTopBanner && _story.getBannerContainsValidMedia()) {
            Image image = _story.getFirstBannerByKey("modPremium");
            if (image == null) {
                image = _story.getFirstImageByKey("gross16x9");
                if (image == null) {
                    image = _story.getFirstBannerByKey("gross16x9");
                    if (image == null) {
                        image = _story.getFirstImageByKey("mittel16x9");
                        if (image == null) {
                            image = _story.getFirstBannerByKey("mittel16x9");
                            if (image == null) {
                                image = _story.getFirstImageByKey("klein16x9");
                                if (image == null) {
                                    image = _story.getFirstBannerByKey("klein16x9");
                                }
                                if (image != null && url == null) {
                                    url = image.getVariantByKey("klein16x9");
                                }
                            }
                        }
                        if (image != null && url == null) {
                            url = image.getVariantByKey("mittel16x9");
                        }
                    }
                }
                if (image != null && url == null) {
                    url = image.getVariantByKey("gross16x9");
                }
            }
            if (image != null && url == null) {
                url = image.getVariantByKey("modPremium");
            }
        }
        // Without a URL the image view keeps whatever its layout gives it.
        if (url != null) {
            mImageLoader.download(url, iv);
        }
    }
    
    /**
     * A null list adds nothing and calls no addStoppers. Views are appended after whatever the
     * container already holds, so a caller can place a stopper view first.
     */
    protected void buildTeasers(final View _stopperV, final ArrayList<StoryTeaser> _stories) {
        if (_stories != null) {
            final List<StoryTeaser> stoppers = new ArrayList<StoryTeaser>();
            boolean topStoryHandled = false;
            for (int i = 0; i < _stories.size(); i++) {
                final StoryTeaser story = _stories.get(i);
                if (story.getType().equals("stopper")) {
                    stoppers.add(story);
                } else {
                    // Only the first story that is a top story and not a double story gets the
                    // top-teaser layout; later top stories fall through to the default layout. The
                    // flag is local, so every call starts again.
                    if (story.getIsTopStory() && !story.getIsDoubleStory() && !topStoryHandled) {
                        final View v = mInflater.inflate(R.layout.resort_topteaser, mLlContainer, false);
                        populateBasicTeaserData(v, story, true, false);
                        addRelatedContent(story, v, true);
                        mLlContainer.addView(v);
                        topStoryHandled = true;
                    } else {
                        final View v = mInflater.inflate(R.layout.resort_teaser_default, mLlContainer, false);
                        populateBasicTeaserData(v, story, false, false);
                        addRelatedContent(story, v, true);
                        mLlContainer.addView(v);
                    }
                }
            }
            // The stopper view passed in may be null, as on the regional page.
            addStoppers(_stopperV, stoppers);
        }
    }
    
    /**
     * The container is hidden when the story has no related items, or when none of the first two
     * is audio or video.
     */
    protected void addRelatedContent(final StoryTeaser _story, final View _parent, final boolean _showText) {
        final LinearLayout container = (LinearLayout) _parent.findViewById(R.id.resort_teaser_ll_related);
        if (_story.getHasRelatedItems()) {
            final ArrayList<Content> relatedList = _story.getFirstTwoRelatedItems();
            boolean contentHandled = false;
            for (int i = 0; i < relatedList.size(); i++) {
                // Inflating with a root attaches the spacer, so a spacer is added before every
                // related item, including items that are neither audio nor video.
                mInflater.inflate(R.layout.home_list_item_spacer, container);
                final Content content = relatedList.get(i);
                final String type = content.getType();
                // Audio and video rows differ only in their icon and click listener; video clicks
                // go to the inherited mVideoTeaserClickListener.
                if (type.equals("audio")) {
                    final View v = mInflater.inflate(R.layout.resort_teaser_related, container, false);
                    v.setTag(content);
                    v.setOnClickListener(mAudioTeaserClickListener);
                    final TextView tv = (TextView) v.findViewById(R.id.resort_teaser_related_tv);
                    final ImageView iv = (ImageView) v.findViewById(R.id.resort_teaser_related_iv);
                    iv.setImageResource(R.drawable.mediatype_audio);
                    if (tv != null) {
                        if (_showText) {
                            // Headlines are parsed as HTML. When _showText is false the text is
                            // cleared instead, leaving an icon-only row.
                            tv.setText(Html.fromHtml(content.getHeadline()));
                        } else {
                            tv.setText("");
                        }
                    }
                    container.addView(v);
                    contentHandled = true;
                } else if (type.equals("video")) {
                    final View v = mInflater.inflate(R.layout.resort_teaser_related, container, false);
                    v.setTag(content);
                    v.setOnClickListener(mVideoTeaserClickListener);
                    final TextView tv = (TextView) v.findViewById(R.id.resort_teaser_related_tv);
                    final ImageView iv = (ImageView) v.findViewById(R.id.resort_teaser_related_iv);
                    iv.setImageResource(R.drawable.mediatype_video);
                    if (tv != null) {
                        if (_showText) {
                            tv.setText(Html.fromHtml(content.getHeadline()));
                        } else {
                            tv.setText("");
                        }
                    }
                    container.addView(v);
                    contentHandled = true;
                }
            }
            if (!contentHandled) {
                container.setVisibility(View.GONE);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }
    
    /**
     * Resizes the shown page from the previous level to the chosen one.
     */
    @Override
    public void changeFontSize() {
        // A missing "font_old" entry counts as 0, that is FONT_SIZE_NORMAL.
        changeFontSize(mPreferences.getInt("font_old", 0));
    }

    /**
     * Resizes the page's text from the level _oldType to the chosen one; a freshly built page
     * starts at FONT_SIZE_NORMAL. The resize step is (new - old) * 4. For example, SMALL (-1) to
     * BIGGEST (2) gives 3 * 4 = 12, and BIG to NORMAL gives -4. Equal levels skip resizing.
     */
    protected void changeFontSize(final int _oldType) {
        // With no container or no children there is nothing to resize.
        if ((mLlContainer == null) || (mLlContainer.getChildCount() <= 0)) {
            return;
        }

        // text größe ändern
        byte difference = 0;
        boolean doModification = true;
        final int oldType = _oldType;
        // A missing "font_new" entry also counts as FONT_SIZE_NORMAL.
        final int newType = mPreferences.getInt("font_new", 0);

        // An old or new value outside -1 to 2 leaves difference at 0 while doModification stays
        // true.
        switch (oldType) {
            case FONT_SIZE_SMALL:
                switch (newType) {
                    case FONT_SIZE_SMALL : {
                        difference = 0;
                        doModification = false;
                        break;

                    }
                    case FONT_SIZE_NORMAL : {
                        difference = 4;
                        break;
                    }
                    case FONT_SIZE_BIG : {
                        difference = 8;
                        break;
                    }
                    case FONT_SIZE_BIGGEST : {
                        difference = 12;
                        break;
                    }
                    default : {
                        break;
                    }
                }
                break;

            case FONT_SIZE_NORMAL:
                switch (newType) {
                    case FONT_SIZE_SMALL : {
                        difference = -4;
                        break;
                    }
                    case FONT_SIZE_NORMAL : {
                        difference = 0;
                        doModification = false;
                        break;

                    }
                    case FONT_SIZE_BIG : {
                        difference = 4;
                        break;
                    }
                    case FONT_SIZE_BIGGEST : {
                        difference = 8;
                        break;
                    }
                    default : {
                        break;
                    }
                }
                break;

            case FONT_SIZE_BIG:
                switch (newType) {
                    case FONT_SIZE_SMALL : {
                        difference = -8;
                        break;
                    }
                    case FONT_SIZE_NORMAL : {
                        difference = -4;
                        break;
                    }
                    case FONT_SIZE_BIG : {
                        difference = 0;
                        doModification = false;
                        break;

                    }
                    case FONT_SIZE_BIGGEST : {
                        difference = 4;
                        break;
                    }
                    default : {
                        break;
                    }
                }
                break;

            case FONT_SIZE_BIGGEST:
                switch (newType) {
                    case FONT_SIZE_SMALL : {
                        difference = -12;
                        break;
                    }
                    case FONT_SIZE_NORMAL : {
                        difference = -8;
                        break;
                    }
                    case FONT_SIZE_BIG : {
                        difference = -4;
                        break;
                    }
                    case FONT_SIZE_BIGGEST : {
                        difference = 0;
                        doModification = false;
                        break;

                    }
                    default : {
                        break;
                    }
                }
                break;

            default:
                break;
        }

        if (doModification) {
            // Applies the step across the whole container's view tree, using the container's
            // resources.
            TextResizer.changeTextSize(mLlContainer, mLlContainer.getResources(), difference);
        }
    }
}
