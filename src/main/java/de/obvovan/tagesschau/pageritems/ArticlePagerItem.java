/*
 * Builds one scrollable article page inside a pager. It starts a loader for the article URL and
 * waits for the parsed DatasetArticle. It then fills mLlContainer with these parts in order: the
 * banner, the head, the paragraphs with their teaser boxes, an external link, the date, dossier
 * teasers, related items and a comment and rating area. URL spans in paragraph text are replaced
 * by CustomClickableSpan, so links ending in .json open as in-app articles and all others go to
 * the link box listener. Comment loading, login, rating and comment sending all report back
 * through one ThreadResultListener, which branches on the result type. Login credentials are
 * shared by rating and commenting, can be persisted to SharedPreferences, and are carried across
 * state save and restore.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.MetaCommentOverlay;
import de.obvovan.tagesschau.MetaLogin;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.Search;
import de.obvovan.tagesschau.adapter.ArticleGalleryAdapter;
import de.obvovan.tagesschau.dataset.DatasetArticle;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.BoxList;
import de.obvovan.tagesschau.dataset.items.Comment;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Correspondent;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.LinkBox;
import de.obvovan.tagesschau.dataset.items.Meta;
import de.obvovan.tagesschau.dataset.items.MetaComment;
import de.obvovan.tagesschau.dataset.items.Paragraph;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.Vote;
import de.obvovan.tagesschau.db.DatabaseCore;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.ImageClickListener;
import de.obvovan.tagesschau.listener.LinkBoxClickListener;
import de.obvovan.tagesschau.listener.PollTeaserClickListener;
import de.obvovan.tagesschau.listener.VideoTeaserClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.MetaThread;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.FloatingStyle;

import java.util.ArrayList;

/**
 * Page item for a single article. It also listens to the rating bar in the rating popup, so a user
 * touch on that bar goes straight to sendRating.
 */
public class ArticlePagerItem extends BasicCategoryPagerItem implements RatingBar.OnRatingBarChangeListener
{
    private final byte                      LOAD_COMPLETE_ARTICLE               = 1;
    /**
     * Result type of the comment loader. loadComments passes (byte) 1 as its request code, and the
     * switch in mThreadResultListener matches that value through this constant.
     */
    private final byte                      LOAD_COMPLETE_COMMENTS              = 1;
    /**
     * Passed to the login dialog as its return type and read back from the result Bundle under
     * "return". It decides whether the rating overlay or the comment overlay follows a successful
     * login.
     */
    private final int                       TYPE_RATING                         = 1;
    /**
     * Any value other than TYPE_RATING leads to the comment overlay, both in verifyMetaLoginStatus
     * and after a login result.
     */
    private final int                       TYPE_COMMENT                        = 2;
    /**
     * Page size of the comment list. Each buildCommentsList call appends at most this many
     * comments below those already shown.
     */
    private final int                       MAX_COMMENTS                        = 10;
    /**
     * The one receiver for comment loading, login, rating and comment results. The result type
     * chosen by each caller selects the branch in onResult.
     */
    private final ThreadResultListener      mThreadResultListener;
    /**
     * Handles the edit, rate and load-more buttons of the meta area, told apart by view id.
     * buildView wires it only to buttons inside mMetaArea.
     */
    private final View.OnClickListener      mClickListener;
    
    /**
     * Address of the article handed to the loader in loadData. It is fixed for the life of this
     * item.
     */
    private final String                    mArticleURL;
    private final Resources                 mResources;
    /**
     * Pixel gap added to an image width when computing the left or right indent of floating text.
     */
    private final int                       mOffsetTeaserSpacing;
    /**
     * Size of the small image beside a floating intro. The height sets how many text lines are
     * indented, and the width plus spacing sets how far they are indented.
     */
    private final float                     mFloatingIntroImageWidth;
    private final float                     mFloatingIntroImageHeight;
    /**
     * Usable content width in pixels. It is recomputed at the start of every buildView from the
     * container width, and every banner height, media size and floating column width is derived
     * from it.
     */
    private float                           mAvailableContainerSize;
    /**
     * Half of mAvailableContainerSize. It is the right indent for text floating beside a media
     * column, matching the column width set in buildView.
     */
    private float                           mFloatingImageWidth;
    /**
     * Opens images. It reads either a details URL from the view tag or the adapter position passed
     * by the gallery.
     */
    private final ImageClickListener        mImageClickListener;
    private final VideoTeaserClickListener  mVideoTeaserClickListener;
    private final LinkBoxClickListener      mLinkBoxClickListener;
    private final PollTeaserClickListener   mPollClickListener;
    /**
     * Listener for teasers that open other articles. The constructor takes the static one
     * published by Search or Home, depending on the hosting activity.
     */
    private View.OnClickListener            mTeaserClickListener;
    
    // Article meta attributes:
    private PopupWindow                     mPopupRate;
    /**
     * Content of the rating popup. It is inflated once in the constructor and reused by the
     * PopupWindow that showRatingOverlay creates lazily.
     */
    private final View                      mPopupViewRate;
    private final DatabaseCore              mDatabase;
    /**
     * Login credentials, where null means not logged in. sendRating and sendComment only act when
     * the value is longer than two characters. It is filled from the login result, from
     * preferences or from a restored state.
     */
    private String                          mMetaCredentials;
    private String                          mMetaUser;
    /**
     * Comment and rating section built by buildView. Its tag holds the comment list URL read by
     * loadComments. It is only created when the article allows comments.
     */
    private View                            mMetaArea;
    /**
     * Full comment array delivered by the comment loader. buildCommentsList pages through it
     * MAX_COMMENTS at a time.
     */
    private Comment[]                       mCommentsAll;
    /**
     * Number of comments already appended to the list. buildView resets it to 0 whenever it
     * creates a new meta area.
     */
    private int                             mCommentsAlreadyShown               = 0;
    /**
     * Set when the story's content type id is 6. It turns on the dossier teaser list after the
     * date.
     */
    private boolean                         mIsDossier                          = false;
    /**
     * Stops loadComments from starting a second request while one is still running. Every result
     * handled by mThreadResultListener clears it.
     */
    private boolean                         mCommentsAlreadyLoading             = false;
    /**
     * Set once a comment array has been shown. From then on the load-more button pages through the
     * cached array instead of fetching again.
     */
    private boolean                         mCommentsAllLoaded                  = false;
    private TrackerLocator mTracker;
    /**
     * Dataset containing story and details returned from parsing data.
     */
    private DatasetArticle                  mDsArticle;
    private boolean                         mShouldTrack = false;
    
    
    /**
     * Factory method to create a PagerItem for articles.
     * 
     * @param _act
     *            The running activity
     * @param _pos
     *            The pagers position for the PagerItem
     * @param _detailsURL
     *            The URL of the article to be loaded
     * @param _dateHandler
     *            The handler for the page date
     * @return The new PagerItem
     */
    public static ArticlePagerItem newInstance(Activity _act, int _pos, String _detailsURL,
            IPagerItemDateHandler _dateHandler)
    {
        // The constructor is private, so the page date handler is attached here after construction
        // and before the item is returned.
        ArticlePagerItem ret = new ArticlePagerItem(_act, _pos, _detailsURL);
        ret.setPageDateHandler(_dateHandler);
        return ret;
    }
    
    
    private ArticlePagerItem(Activity _act, int _pos, String _detailsURL)
    {
        super(_act, _pos);
        mArticleURL = _detailsURL;
        mResources = mContext.getResources();
        // Dimensions are read once per item. getDimensionPixelOffset truncates to whole pixels,
        // while getDimension keeps the fraction used later in the float arithmetic.
        mOffsetTeaserSpacing = mResources.getDimensionPixelOffset(R.dimen.teaser_spacing);
        mFloatingIntroImageWidth = mResources.getDimension(R.dimen.teaser_stamp_width);
        mFloatingIntroImageHeight = mResources.getDimension(R.dimen.teaser_stamp_height);
        mImageClickListener = new ImageClickListener(_act);
        mVideoTeaserClickListener = new VideoTeaserClickListener(_act);
        mLinkBoxClickListener = new LinkBoxClickListener(_act);
        mPollClickListener = new PollTeaserClickListener(_act);
        
        // Search and every other host activity each publish their own static teaser listener.
        // Story teasers, dossier teasers, related stories and internal links on this page all
        // reuse the one that belongs to the host.
        if (_act instanceof Search)
        {
            mTeaserClickListener = Search.sTeaserClickListener;
        }
        else
        {
            mTeaserClickListener = Home.sTeaserClickListener;
        }
        mThreadResultListener = new ThreadResultListener()
        {
            @Override
            public void onResult(ThreadResult _r)
            {
                // Every result, whatever its type, first ends the loading state, hides the
                // progress indicator and re-enables load-more. This requires mMetaArea to exist.
                // Every request reporting here starts from the meta area or from a popup opened
                // from it.
                mCommentsAlreadyLoading = false;
                mMetaArea.findViewById(R.id.article_paragraph_teaser_simple_pb).setVisibility(View.INVISIBLE);
                mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl).setEnabled(true);
                switch (_r.getType())
                {
                    // Result type -10 means the loader had no connection. Reacting to that is left
                    // to the inherited checkConnectivity.
                    case -10:
                    {// no connection
                        checkConnectivity();
                    }
                    break;
                    case LOAD_COMPLETE_COMMENTS:
                    {
                        // The loader delivers a Comment array. A null array is handled the same
                        // way as a lost connection rather than as an empty list.
                        mCommentsAll = (Comment[]) _r.getObject();
                        if(mCommentsAll != null)
                        {
                            buildCommentsList();
                        }
                        else
                        {
                            checkConnectivity();
                        }
                    }
                    break;
                    case 42:
                    {// credentials returned from the login dialog
                        // The login dialog packs the username, the credentials, a remember flag
                        // and the overlay type to return to into this Bundle.
                        Bundle b = (Bundle) _r.getObject();
                        mMetaUser = b.getString("username");
                        mMetaCredentials = b.getString("credentials");
                        
                        boolean remember = b.getBoolean("remember");
                        SharedPreferences.Editor editor = mPreferences.edit();
                        // With remember set, the credentials are stored under "creds" and "user",
                        // where verifyMetaLoginStatus looks for them later. Without it, any stored
                        // pair is removed, so an earlier remembered login is forgotten.
                        if (remember)
                        {
                            editor.putString("creds", mMetaCredentials);
                            editor.putString("user", mMetaUser);
                        }
                        else
                        {
                            editor.remove("creds");
                            editor.remove("user");
                        }
                        // commit writes the preference change synchronously on the thread running
                        // onResult.
                        editor.commit();
                        
                        int type = b.getInt("return");
                        if (type == TYPE_RATING)
                        {// show rating overlay
                            // The rating overlay opens 1500 ms after login instead of at once,
                            // while the comment overlay opens immediately. The Handler posts to
                            // the looper of the thread that runs onResult.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showRatingOverlay();
                                }
                            }, 1500);
                        }
                        else
                        {// show comment overlay
                            showCommentOverlay();
                        }
                    }
                    break;
                    // Result type 50 carries a MetaComment, which is sent with the credentials
                    // currently held.
                    case 50:
                    {
                        MetaComment comment = (MetaComment) _r.getObject();
                        sendComment(comment);
                    }
                    break;
                    // Result type 100 answers the rating request that sendRating starts with that
                    // request code. Its object is a message string, shown as a toast, and the
                    // rating popup is then closed if it is still open.
                    case 100:
                    {
                        // mPopupRate is only non-null after showRatingOverlay has run, and a
                        // rating can only be sent from that popup.
                        Toast.makeText(mContext, (String) _r.getObject(), Toast.LENGTH_SHORT).show();
                        if (mPopupRate.isShowing())
                        {
                            mPopupRate.dismiss();
                        }
                    }
                    break;
                    case MetaThread.TYPE_COMMENT:
                    {// whether the comment was sent
                        Toast.makeText(mContext, (String) _r.getObject(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        mClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                switch (_v.getId())
                {
                    case R.id.article_meta_comment_area_header_bt_edit:
                    {
                        verifyMetaLoginStatus(TYPE_COMMENT);
                    }
                    break;
                    case R.id.article_meta_comment_area_header_bt_rate:
                    {
                        verifyMetaLoginStatus(TYPE_RATING);
                    }
                    break;
                    // The first press fetches the comment array from the network. After a
                    // successful fetch, each press appends the next page from the cached array.
                    case R.id.article_meta_comment_area_load_more_incl:
                    {
                        if (!mCommentsAllLoaded)
                        {
                            loadComments();
                        }
                        else
                        {
                            buildCommentsList();
                        }
                    }
                    break;
                }
            }
        };
 
        // Inflated without a parent because it becomes the content of the PopupWindow that
        // showRatingOverlay creates.
        mPopupViewRate = mInflater.inflate(R.layout.article_meta_rating_popup, null);
        RatingBar rating = (RatingBar) mPopupViewRate.findViewById(R.id.article_meta_rating_popup_rb);
        rating.setOnRatingBarChangeListener(this);
        
        
        // Shared local database. It remembers which articles the user already rated, and the
        // rating overlay locks itself for those.
        mDatabase = DatabaseCore.getInstance(mContext);
    }
    
    
    @Override
    public Bundle onSaveState()
    {
        // Returns null when no one is logged in, so nothing is saved. Otherwise the credentials
        // and the user name are stored under "metaCreds" and "metaUser".
        Bundle out = null;
        if (mMetaCredentials != null)
        {
            out = new Bundle();
            out.putString("metaCreds", mMetaCredentials);
            out.putString("metaUser", mMetaUser);
        }
        
        return out;
    }
    
    
    @Override
    public void onRestoreState(Bundle _savedState)
    {
        // A non-null Bundle marks this load as a rebuild after a rotation. That makes
        // onReceiveData build the view without its usual 2000 ms delay. A null Bundle clears the
        // mark.
        if (_savedState != null)
        {
            mRebuildDueToOrientationChange = true;
            mMetaCredentials = _savedState.getString("metaCreds");
            mMetaUser = _savedState.getString("metaUser");
        }
        else
        {
            mRebuildDueToOrientationChange = false;
        }
    }
    
    
    @Override
    public void loadData(Bundle _args)
    {
        // mLoadInProgress drops repeated calls while a load is running. This method only sets the
        // flag.
        if (!mLoadInProgress)
        {
            mLoadInProgress = true;
            boolean isErrorReload = false;
            boolean ignoreCache = false;
            
            // Both options default to false, and only keys present in _args override them. A null
            // _args means a normal load that may use the cache.
            if (_args != null)
            {
                if (_args.containsKey("isErrorReload"))
                {
                    isErrorReload = _args.getBoolean("isErrorReload");
                }
                if (_args.containsKey("ignoreCache"))
                {
                    ignoreCache = _args.getBoolean("ignoreCache");
                }
            }
            
            // Uses request code 1 and the inherited result listener, so the parsed article arrives
            // through onReceiveData rather than mThreadResultListener.
            new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_ARTICLE, mBaseThreadResultListener,
                    (byte) 1, mArticleURL, isErrorReload, ignoreCache).execute();
        }
    }
    
    
    @Override
    public void onRatingChanged(RatingBar _ratingBar, float _rating, boolean _fromUser)
    {
        // Only user touches send a rating. The setRating call in showRatingOverlay reports
        // _fromUser as false, so showing an old rating never resends it.
        if (_fromUser)
        {
            sendRating(_rating);
        }
    }

    
    /**
     * Callback when article data has been returned from web.
     * 
     * @param _requestCode
     *            The request code
     * @param _ds
     *            The data for the article
     */
    @Override
    protected void onReceiveData(int _requestCode, DatasetBasic _ds)
    {
        // The base class handles the data first. The view is then built after 2000 ms, or right
        // away when the item is rebuilt after a rotation.
        super.onReceiveData(_requestCode, _ds);
        int delay = 2000;
        if (mRebuildDueToOrientationChange)
        {
            delay = 0;
        }
        // mDsArticle is set before the delayed build, so getArticle and trackArticle see the new
        // data immediately. buildView reads the story and paragraphs from this field, not from its
        // argument.
        mDsArticle = (DatasetArticle) _ds;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The type check guards the cast only. A dataset of another type builds nothing,
                // and the status view stays as it was.
                if (_ds instanceof DatasetArticle)
                {
                    buildView((DatasetArticle) _ds);
                }
            }
        }, delay);
    }
    
    
    /**
     * Replaces everything in mLlContainer with the article layout and then swaps the status view
     * for the scroll view. It must run after mLlContainer has been laid out, because its width
     * drives every computed size, and getWidth returns 0 before layout.
     */
    private void buildView(DatasetArticle _ds)
    {
        // Example: a 1080 px container with a 40 px navigation margin and 16 px spacing gives 1024
        // px available and a 512 px floating image width.
        mAvailableContainerSize = mLlContainer.getWidth() - mResources.getDimension(R.dimen.teaser_margin_left_to_navigation) - mResources.getDimension(R.dimen.teaser_spacing);
        mFloatingImageWidth = mAvailableContainerSize / 2.0f;
        mLlContainer.removeAllViews();
        
        LinearLayout container = (LinearLayout) mInflater.inflate(R.layout.article_container, null);
        Story story = mDsArticle.getStory();
        if (story.getContentTypeId() == 6)
        {
            mIsDossier = true;
        }
        // Banner head
        boolean hasTopBanner = false;
        // The banner is chosen in this order: a 3x1 banner whose height variant is "180", a large
        // 16x9 banner, then a 6x1 closing banner. The first match becomes the top banner. If none
        // matches, image ends up as a small 16x9 banner or story image for the floating intro, or
        // null.
        boolean bannerIsLastStory = false;
        boolean bannerIsBannerTeaser = false;
        
        String url = null;
        Image image = null;
        if (story.getBannerContainsValidMedia())
        {
            // Inflated before the choice is made. It is only added to the page when a banner URL
            // was found.
            ImageView iv = (ImageView) mInflater.inflate(R.layout.gallery_image, null);
            image = story.getFirstBannerByKey("banner3x1");
            if (image != null && image.getVariantContainsKey("height") && image.getVariantByKey("height").equals("180"))
            {
                url = image.getVariantByKey("banner3x1");
                hasTopBanner = true;
                bannerIsBannerTeaser = true;
            }
            else
            {
                image = story.getFirstBannerByKey("gross16x9");
                if (image != null)
                {
                    url = image.getVariantByKey("gross16x9");
                    hasTopBanner = true;
                }
                else
                {
                    image = story.getFirstBannerByKey("schlusslichtbanner6x1");
                    if (image != null)
                    {
                        url = image.getVariantByKey("schlusslichtbanner6x1");
                        bannerIsLastStory = true;
                        hasTopBanner = true;
                    }
                    else
                    {
                        image = story.getFirstBannerByKey("klein16x9");
                        if(image == null)
                        {
                            image = story.getFirstImageByKey("klein16x9");
                        }
                    }
                }
            }
            
            // hasTopBanner can be true while url is null, if the variant lookup returns nothing.
            // Then no banner is shown, but the intro is still laid out as plain text.
            if (hasTopBanner && url != null)
            {
                mImageLoader.download(url, iv);
                container.addView(iv);
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                if (lp != null)
                {
                    // The height follows the banner's aspect ratio across the available width.
                    // With 1024 px this gives 170 px for the 6x1 closing banner, 341 px for the
                    // 3x1 teaser banner and 576 px for 16x9.
                    if (bannerIsLastStory)
                    {
                        lp.height = (int) (mAvailableContainerSize / 6.0f * 1.0f);
                    }
                    else
                    {
                        if (bannerIsBannerTeaser)
                        {
                            lp.height = (int) (mAvailableContainerSize / 3.0f * 1.0f);
                        }
                        else
                        {
                            lp.height = (int) (mAvailableContainerSize / 16.0f * 9.0f);
                        }
                    }
                }
            }
        }
        
        View head = mInflater.inflate(R.layout.article_head_area, null);
        TextView tvDate = (TextView) head.findViewById(R.id.article_head_tv_date);
        // The date field of the head layout stays hidden. The date is shown at the end of the
        // article instead.
        tvDate.setVisibility(View.GONE);
        
        // Story head
        TextView tvTopline = (TextView) head.findViewById(R.id.article_head_tv_topline);
        TextView tvHeadline = (TextView) head.findViewById(R.id.article_head_tv_headline);
        tvTopline.setText(story.getTopline());
        tvHeadline.setText(story.getHeadline());
        container.addView(head);
        
        // Separate paragraphs in containers:
        Paragraph p;
        // Paragraphs are processed in order. The first type-0 paragraph with text becomes the
        // intro, and later type-0 paragraphs with text become body text.
        ArrayList<Paragraph> paragraphs = mDsArticle.getAllParagraphs();
        
        if (paragraphs != null)
        {// check first if there is an intro text to have it floating below top banner
            boolean introTextHandled = false;
            for (int i = 0; i < paragraphs.size(); i++)
            {
                boolean subBoxTypeHandled = false;
                p = paragraphs.get(i);
                // Type 0 is text with optional images and boxes, 1 is a headline and 2 is raw
                // HTML. Paragraphs of any other type are skipped.
                switch (p.getParagraphType())
                {
                    case 0:
                    {
                        if (introTextHandled == false && p.getHasText())
                        {// introduction text
                            // With a top banner, or with no small image to place, the intro is
                            // plain text. Otherwise it floats beside the small image.
                            if (hasTopBanner || image == null)
                            {
                                View view = mInflater.inflate(R.layout.article_text, null);
                                TextView tv = (TextView) view.findViewById(R.id.article_text_tv_text);
                                
                                // getSpannedText must return a SpannableStringBuilder or this cast
                                // throws. URL spans are replaced on that builder in place and keep
                                // their start and end.
                                SpannableStringBuilder spanBuilder = (SpannableStringBuilder) p.getSpannedText();
                                URLSpan[] spans = spanBuilder.getSpans(0, spanBuilder.length(), URLSpan.class);
                                for (URLSpan s: spans)
                                {
                                    int start = spanBuilder.getSpanStart(s);
                                    int end = spanBuilder.getSpanEnd(s);
                                    spanBuilder.removeSpan(s);
                                    CustomClickableSpan sp = new CustomClickableSpan(s, false);
                                    // The target type is unknown, so links to .json files are treated as internal:
                                    if(s.getURL().endsWith(".json"))
                                    {
                                        sp = new CustomClickableSpan(s, true);
                                    }
                                    spanBuilder.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                // LinkMovementMethod is what delivers taps to the ClickableSpan.
                                // Without it the rewritten links would not respond.
                                tv.setMovementMethod(LinkMovementMethod.getInstance());
                                tv.setText(spanBuilder);
                                container.addView(view);
                            }
                            else
                            {// floating intro text beside the image
                                View floatingParagraph = mInflater.inflate(R.layout.article_floating_intro, null);
                                container.addView(floatingParagraph);
                                ImageView iv = (ImageView) floatingParagraph.findViewById(R.id.article_floating_intro_iv);
                                // image is non-null here because this branch only runs when image
                                // is set and hasTopBanner is false. That means it came from the
                                // small 16x9 lookup.
                                mImageLoader.download(image.getVariantByKey("klein16x9"), iv);
                                
                                float leftMargin = mFloatingIntroImageWidth + mOffsetTeaserSpacing;
                                TextView tv = (TextView) floatingParagraph.findViewById(R.id.article_floating_intro_tv);
                                int height = tv.getLineHeight();
                                // The number of indented lines is the image height divided by the
                                // line height, plus one so the partly covered last line is also
                                // indented. For example, a 90 px image and 20 px lines give 4 + 1
                                // = 5 lines, indented by image width plus spacing.
                                int lines = (int) (mFloatingIntroImageHeight / height) + 1;
                                
                                // The floating intro is built from the paragraph's raw HTML text,
                                // so the .json link rewriting used for the other text is not
                                // applied here, and no movement method is set.
                                SpannableString ss = new SpannableString(Html.fromHtml(p.getText()));
                                ss.setSpan(new FloatingStyle(lines, (int) leftMargin), 0, ss.length(), 0);
                                tv.setText(ss);
                            }
                            introTextHandled = true;
                        }
                        else
                        {// handle all other types of the introduction paragraph:
                            // Reached for later type-0 paragraphs that have text. A type-0
                            // paragraph without text skips the text part, but its images and boxes
                            // are still added below.
                            if (introTextHandled && p.getHasText())
                            {
                                boolean hasImages = false;
                                boolean hasMultimedia = false;
                                if (p.getHasImages() && p.getImagesContainsMedia())
                                {
                                    hasImages = true;
                                }
                                byte boxType = p.getBoxType();
                                // Box types 1, 2 and 3 all count as multimedia here, so the text
                                // floats beside a column built by addMultimediaToView.
                                if (boxType == 2 || boxType == 3 || boxType == 1)
                                {
                                    hasMultimedia = true;
                                }
                                
                                SpannableStringBuilder spanBuilder = (SpannableStringBuilder) p.getSpannedText();
                                URLSpan[] spans = spanBuilder.getSpans(0, spanBuilder.length(), URLSpan.class);
                                for (URLSpan s: spans)
                                {
                                    int start = spanBuilder.getSpanStart(s);
                                    int end = spanBuilder.getSpanEnd(s);
                                    spanBuilder.removeSpan(s);
                                    CustomClickableSpan sp = new CustomClickableSpan(s, false);
                                    // The target type is unknown, so links to .json files are treated as internal:
                                    if(s.getURL().endsWith(".json"))
                                    {
                                        sp = new CustomClickableSpan(s, true);
                                    }
                                    spanBuilder.setSpan(sp, start, end, 0);
                                }
                                
                                // Without media the text stands alone. With media, the images and
                                // boxes of the paragraph go into the floating column, and
                                // subBoxTypeHandled keeps them from being added a second time
                                // below.
                                if (!hasImages && !hasMultimedia)
                                {// plain text
                                    View view = mInflater.inflate(R.layout.article_text, null);
                                    TextView tv = (TextView) view.findViewById(R.id.article_text_tv_text);
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                    tv.setText(spanBuilder);
                                    container.addView(view);
                                }
                                else
                                {// text floating beside images or multimedia
                                    subBoxTypeHandled = true;
                                    View view = mInflater.inflate(R.layout.article_floating_paragraph, null);
                                    final LinearLayout layout = (LinearLayout) view.findViewById(R.id.article_floating_ll);
                                    // The media column takes half of the available width, the same
                                    // value as mFloatingImageWidth used for the text indent.
                                    layout.getLayoutParams().width = (int) (mAvailableContainerSize / 2.0f);
                                    // The column height is only known after layout, so the text is
                                    // set again then, with enough indented lines to clear the
                                    // column. For example, a 300 px column with 20 px lines
                                    // indents 15 + 1 = 16 lines by half the width plus spacing.
                                    // The listener stays registered and repeats this on every
                                    // global layout.
                                    layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                                    {
                                        @Override
                                        public void onGlobalLayout()
                                        {
                                            TextView tv = (TextView) ((View) layout.getParent()).findViewById(R.id.article_floating_tv);
                                            int height = tv.getLineHeight();
                                            int lines = layout.getHeight() / height + 1;
                                            
                                            float rightMargin = mFloatingImageWidth + mOffsetTeaserSpacing;
                                            SpannableString ss = new SpannableString(spanBuilder);
                                            ss.setSpan(new FloatingStyle(lines, (int) rightMargin), 0, ss.length(), 0);
                                            tv.setText(ss);
                                        }
                                    });
                                    TextView tv = (TextView) view.findViewById(R.id.article_floating_tv);
                                    
                                    // The unindented text is set first, so the paragraph is
                                    // visible before the layout callback indents it.
                                    tv.setText(spanBuilder);
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                    
                                    if (hasImages)
                                    {
                                        addImagesToView(layout, p.getImages());
                                    }
                                    
                                    if (hasMultimedia)
                                    {
                                        addMultimediaToView(layout, p.getContentItems());
                                    }
                                    
                                    container.addView(view);
                                }
                            }
                        }
                        // Runs for every type-0 paragraph whose images and boxes were not already
                        // placed in a floating column.
                        if (subBoxTypeHandled == false)
                        {
                            if (p.getHasImages() && p.getImagesContainsMedia())
                            {
                                addParagraphImagesToView(container, p.getImages());
                            }
                            
                            if (p.getBoxType() != 0)
                            {// then contentItems are valid items.
                                ArrayList<Content> contentItems = p.getContentItems();
                                switch (p.getBoxType())
                                {
                                    case 1:
                                    case 2:
                                    {
                                        // Box types 1 and 2 become full-width media teasers.
                                        // Content items that are not exactly Audio or Video get
                                        // only a headline and date.
                                        addParagraphMultimediaToView(container, contentItems);
                                    }
                                    break;
                                    case 3:
                                    {
                                        if (contentItems != null)
                                        {
                                            for (int k = 0; k < contentItems.size(); k++)
                                            {
                                                Content c = contentItems.get(k);
                                                // The class must match exactly, so items of a
                                                // subclass of ImageGallery are ignored.
                                                if (c.getClass() == ImageGallery.class)
                                                {
                                                    ImageGallery gallery = (ImageGallery) c;
                                                    View view = mInflater.inflate(R.layout.article_paragraph_gallery, container, false);
                                                    
                                                    TextView tv = (TextView) view.findViewById(R.id.article_paragraph_gallery_tv_headline);
                                                    tv.setText(gallery.getHeadline());
                                                    Gallery gv = (Gallery) view.findViewById(R.id.article_paragraph_gallery_gv);
                                                    gv.setAdapter(new ArticleGalleryAdapter(mContext, gallery.getImages(), gallery.getDetailsURL()));
                                                    // Starts on the second image when there are at least
                                                    // two. With a single image the gallery keeps its
                                                    // default selection.
                                                    if(gallery.getImages().size() > 1)
                                                    {
                                                        gv.setSelection(1);
                                                    }
                                                    // The image listener is given the tapped view and
                                                    // its adapter position rather than reading a tag.
                                                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                    {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> _gallery, View _view, int _pos, long _position)
                                                        {
                                                            mImageClickListener.onClick(_view, _pos);
                                                        }
                                                    });
                                                    container.addView(view);
                                                    // Inflating with a parent and no attach flag appends
                                                    // the spacer to container directly.
                                                    mInflater.inflate(R.layout.home_list_spacer, container);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                    case 4:
                                    {
                                        if (contentItems != null)
                                        {
                                            for (int k = 0; k < contentItems.size(); k++)
                                            {
                                                Content c = contentItems.get(k);
                                                if (c instanceof BoxList)
                                                {
                                                    BoxList box = (BoxList) c;
                                                    View view = mInflater.inflate(R.layout.article_paragraph_teaser_boxlist, container, false);
                                                    
                                                    TextView tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_boxlist_tv_boxtitle);
                                                    String title = box.getHeadline();
                                                    // A headline of one character or less counts as
                                                    // missing, and the box title is shown instead.
                                                    if (title.length() > 1)
                                                    {
                                                        tv.setText(title);
                                                    }
                                                    else
                                                    {
                                                        tv.setText(box.getTitle());
                                                    }
                                                    
                                                    TextView tv1 = (TextView) view.findViewById(R.id.article_paragraph_teaser_boxlist_tv_text);
                                                    tv1.setText(box.getShortTitleSpanned());
                                                    
                                                    if (box.getHasAuthor())
                                                    {
                                                        tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_boxlist_tv_author);
                                                        tv.setText(box.getAuthorSpanned());
                                                        tv.setVisibility(View.VISIBLE);
                                                    }
                                                    
                                                    container.addView(view);
                                                    if (box.getImagesContainsMedia())
                                                    {
                                                        LinearLayout layout = (LinearLayout) view.findViewById(R.id.article_paragraph_teaser_boxlist_ll_images);
                                                        ArrayList<Image> il = box.getImages();
                                                        // Each box image uses its small 16x9 variant, then
                                                        // its medium 16x9 variant. Images with neither are
                                                        // skipped, and the row is only made visible once at
                                                        // least one image has been added.
                                                        for (int m = 0; m < il.size(); m++)
                                                        {
                                                            image = il.get(m);
                                                            url = image.getVariantByKey("klein16x9");
                                                            if (url == null)
                                                            {
                                                                url = image.getVariantByKey("mittel16x9");
                                                            }
                                                            
                                                            if (url != null)
                                                            {
                                                                ImageView iv = (ImageView) mInflater.inflate(R.layout.article_image_stamp, null);
                                                                layout.addView(iv);
                                                                
                                                                mImageLoader.download(url, iv);
                                                                layout.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                    case 5:
                                    {
                                        if (contentItems != null)
                                        {
                                            // Inflated before it is known whether any links exist.
                                            // It is only added to the page if the link container
                                            // has more than one child after the loop.
                                            View view = mInflater.inflate(R.layout.article_paragraph_teaser_linkbox, null);
                                            LinearLayout linksContainer = (LinearLayout) view.findViewById(R.id.article_paragraph_linkbox_ll_container);
                                            for (int k = 0; k < contentItems.size(); k++)
                                            {
                                                Content c = contentItems.get(k);
                                                if (c instanceof LinkBox)
                                                {
                                                    LinkBox link = (LinkBox) c;
                                                    View v = mInflater.inflate(R.layout.article_paragraph_linkbox_item, null);
                                                    TextView tv = (TextView) v.findViewById(R.id.article_paragraph_linkbox_item_tv_headline);
                                                    // The link box listener reads the target URL from
                                                    // the default view tag.
                                                    v.setTag(link.getDetailsURL());
                                                    v.setOnClickListener(mLinkBoxClickListener);
                                                    tv.setText(link.getHeadline());
                                                    linksContainer.addView(v);
                                                }
                                            }
                                            if (linksContainer.getChildCount() > 1)
                                            {
                                                container.addView(view);
                                            }
                                        }
                                    }
                                    break;
                                    case 6:
                                    case 7:
                                    case 8:
                                    {
                                        // Box types 6 to 8 hold story teasers. Each one is tagged
                                        // with the value of getSophoraId and a DetailContainer
                                        // under the related-items key, and clicks go to the shared
                                        // teaser listener.
                                        if (contentItems != null)
                                        {
                                            for (int k = 0; k < contentItems.size(); k++)
                                            {
                                                Content c = contentItems.get(k);
                                                if (c instanceof Story)
                                                {
                                                    Story inclStory = (Story) c;
                                                    View view = mInflater.inflate(R.layout.article_paragraph_teaser_story, null);
                                                    
                                                    view.setTag(inclStory.getSophoraId());
                                                    view.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset, inclStory));
                                                    view.setOnClickListener(mTeaserClickListener);
                                                    
                                                    ImageView iv = (ImageView) view.findViewById(R.id.article_paragraph_teaser_story_iv);
                                                    image = inclStory.getFirstImageByKey("klein16x9");
                                                    if (image != null)
                                                    {
                                                        mImageLoader.download(image.getVariantByKey("klein16x9"), iv);
                                                    }
                                                    
                                                    TextView tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_story_tv_boxtitle);
                                                    tv.setText(inclStory.getTopline());
                                                    
                                                    TextView tv1 = (TextView) view.findViewById(R.id.article_paragraph_teaser_story_tv_headline);
                                                    tv1.setText(inclStory.getHeadline());
                                                    
                                                    TextView tv2 = (TextView) view.findViewById(R.id.article_paragraph_teaser_story_tv_text);
                                                    tv2.setText(inclStory.getShortTitleSpanned());
                                                    
                                                    // Video and audio buttons are tagged with their
                                                    // content item and get the matching listener.
                                                    // Buttons of any other type show only their headline
                                                    // and have no click action.
                                                    if (inclStory.getMultimediaButtons() != null && !inclStory.getMultimediaButtons().isEmpty())
                                                    {
                                                        ArrayList<Content> media = inclStory.getMultimediaButtons();
                                                        LinearLayout mc = (LinearLayout) view.findViewById(R.id.article_paragraph_teaser_story_media_ll);
                                                        for (int x = 0; x < media.size(); x++)
                                                        {
                                                            Content c1 = media.get(x);
                                                            View vm = mInflater.inflate(R.layout.article_paragraph_teaser_simple, null);
                                                            TextView tv3 = (TextView) vm.findViewById(R.id.article_paragraph_teaser_simple_tv_headline);
                                                            tv3.setText(c1.getHeadline());
                                                            String type = c1.getType();
                                                            if (type.equals("video"))
                                                            {
                                                                tv3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mediatype_video, 0, 0, 0);
                                                                vm.setTag(c1);
                                                                vm.setOnClickListener(mVideoTeaserClickListener);
                                                            }
                                                            else if (type.equals("audio"))
                                                            {
                                                                tv3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mediatype_audio, 0, 0, 0);
                                                                vm.setTag(c1);
                                                                vm.setOnClickListener(mAudioTeaserClickListener);
                                                            }
                                                            mc.addView(vm);
                                                        }
                                                    }
                                                    
                                                    container.addView(view);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    case 1:
                    {// Headline
                        // Each headline paragraph adds a spacer, even when it has no text to show.
                        mInflater.inflate(R.layout.home_list_spacer, container);
                        if (p.getHasText())
                        {
                            TextView tv = (TextView) mInflater.inflate(R.layout.article_paragraph_headline, null);
                            tv.setText(p.getSpannedText());
                            container.addView(tv);
                        }
                    }
                    break;
                    case 2:
                    {
                        // HTML paragraphs are rendered in a WebView placed inside a
                        // light-background container, which is inflated without attaching so it
                        // can be added as a whole.
                        mInflater.inflate(R.layout.home_list_spacer, container);
                        
                        if (p.getHasText())
                        {
                            LinearLayout cont = (LinearLayout) mInflater.inflate(R.layout.ll_container_with_light_background, container, false);
                            WebView web = new WebView(mContext);
                            WebSettings settings = web.getSettings();
                            settings.setTextSize(WebSettings.TextSize.NORMAL);
                            web.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                            
                            try
                            {
                                // The base URL is what relative references in the HTML resolve
                                // against. If this call throws, plain loadData is used instead.
                                web.loadDataWithBaseURL("fake://fake.de", p.getText(), "text/html", "UTF-8", null);
                            }
                            catch (Exception e)
                            {
                                web.loadData(p.getText(), "text/html", "utf-8");
                            }
                            
                            cont.addView(web);
                            container.addView(cont);
                        }
                    }
                    break;
                }
            }
        }
        // Handle external links
        if(story.getHasDetailsExternalURL())
        {
            // Stories whose details are on an external site show their short title, with links
            // rewritten as in paragraph text, followed by a row that opens the external URL.
            TextView tv = (TextView)mInflater.inflate(R.layout.article_text, null);
            if(story.getShortTitleSpanned() != null)
            {
                SpannableStringBuilder spanBuilder = (SpannableStringBuilder) story.getShortTitleSpanned();
                URLSpan[] spans = spanBuilder.getSpans(0, spanBuilder.length(), URLSpan.class);
                for (URLSpan s: spans)
                {
                    int start = spanBuilder.getSpanStart(s);
                    int end = spanBuilder.getSpanEnd(s);
                    spanBuilder.removeSpan(s);
                    CustomClickableSpan sp = new CustomClickableSpan(s, false);
                    // The target type is unknown, so links to .json files are treated as internal:
                    if(s.getURL().endsWith(".json"))
                    {
                        sp = new CustomClickableSpan(s, true);
                    }
                    spanBuilder.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(spanBuilder);
                
                container.addView(tv);
            }
            View v = mInflater.inflate(R.layout.article_paragraph_external_link, null);
            // The label names the external domain only when one is known. Otherwise the text from
            // the layout stays.
            if(story.getHasExternalDomain())
            {
                TextView text = (TextView)v.findViewById(R.id.article_paragraph_external_link_tv_text);
                text.setText(mContext.getResources().getString(R.string.weblink) + " bei " + story.getExternalDomain());
            }
            // The link box listener gets the URL as the default tag and the headline under the
            // headline id key, the same scheme used for related links.
            v.setTag(story.getDetailsExternalURL());
            v.setTag(R.id.article_head_tv_headline, story.getHeadline());
            v.setOnClickListener(mLinkBoxClickListener);
            container.addView(v);
        }
        // Date at the end of the text
        View view = mInflater.inflate(R.layout.article_date, null);
        TextView text = (TextView) view.findViewById(R.id.article_date_tv);
        String date = story.getDateString();
        // A date string of one character or less counts as missing, and a fixed text saying the
        // time is undefined is shown instead.
        if(date.length() > 1)
        {
            text.setText("Stand: " + date + " Uhr");
        }else
        {
            text.setText("Stand: undefinierter Zeitpunkt");
        }
        container.addView(view);
        // Dossier teasers are appended after the date, inside the same article container, and only
        // when the story is a dossier and the dataset reports teasers.
        if (mIsDossier && mDsArticle.getHasStoryTeaser())
        {
            ArrayList<StoryTeaser> stories = mDsArticle.getStoryTeaser();
            if (stories != null)
            {
                for (int j = 0; j < stories.size(); j++)
                {
                    StoryTeaser teaser = stories.get(j);
                    View v = mInflater.inflate(R.layout.article_paragraph_teaser_dossier, container, false);
                    v.setTag(teaser);
                    // Dossier teasers carry the StoryTeaser itself as tag and a DetailContainer
                    // built only from the page dataset, with no story.
                    v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset));
                    v.setOnClickListener(mTeaserClickListener);
                    TextView tv;
                    
                    tv = (TextView) v.findViewById(R.id.article_paragraph_teaser_dossier_tv_topline);
                    tv.setText(teaser.getTopline());
                    
                    TextView tv1 = (TextView) v.findViewById(R.id.article_paragraph_teaser_dossier_tv_headline);
                    tv1.setText(teaser.getHeadline());
                    
                    TextView tv2 = (TextView) v.findViewById(R.id.article_paragraph_teaser_dossier_tv_text);
                    Spanned span = teaser.getShortTitleSpanned();
                    // A short title whose text is literally "null" is treated as missing, and the
                    // line is hidden.
                    if (span != null && !span.toString().equals("null"))
                    {
                        tv2.setText(span);
                    }
                    else
                    {
                        tv2.setVisibility(View.GONE);
                    }
                    
                    ImageView iv = (ImageView) v.findViewById(R.id.article_paragraph_teaser_dossier_iv);
                    // The image view is hidden unless the teaser has media and a small 16x9 image.
                    if (teaser.getImagesContainsMedia())
                    {
                        image = teaser.getFirstImageByKey("klein16x9");
                        if (image != null)
                        {
                            mImageLoader.download(image.getVariantByKey("klein16x9"), iv);
                        }
                        else
                        {
                            iv.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        iv.setVisibility(View.GONE);
                    }
                    
                    
                    container.addView(v);
                }
            }
        }
        
        // The article container is added before the related and comment sections, which become
        // separate children of mLlContainer.
        mLlContainer.addView(container);
        
        if (story.getHasRelatedItems())
        {
            ArrayList<ArrayList<Content>> relatedList = story.getAllRelatedItems();
            
            View root = mInflater.inflate(R.layout.article_paragraph_meta, null);
            LinearLayout listContainer = (LinearLayout) root.findViewById(R.id.article_paragraph_meta_ll_container);
            // Related items arrive as a list of groups. All groups are flattened into one list,
            // and only the very first entry hides its top spacer.
            for (int i = 0; i < relatedList.size(); i++)
            {
                ArrayList<Content> contentList = relatedList.get(i);
                
                for (int j = 0; j < contentList.size(); j++)
                {
                    View v = mInflater.inflate(R.layout.article_paragraph_teaser_simple, null);
                    TextView tv;
                    Content c = contentList.get(j);
                    if (i == 0 && j == 0)
                    {
                        v.findViewById(R.id.article_paragraph_teaser_simple_v_spacer).setVisibility(View.INVISIBLE);
                        
                    }
                    tv = (TextView) v.findViewById(R.id.article_paragraph_teaser_simple_tv_headline);
                    tv.setText(c.getHeadline());
                    
                    String type = c.getType();
                    if (type.equals("story"))
                    {
                        Story s = (Story) c;
                        // Story entries show the teaser headline, or the short headline when there
                        // is no teaser headline.
                        tv.setText(s.getTeaserHeadline() != null ? s.getTeaserHeadline() : s.getShortHeadline());
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_blue, 0, 0, 0);
                        v.setTag(s);
                        // Related stories are opened with a DetailContainer that has no story.
                        v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset, null));
                        v.setOnClickListener(mTeaserClickListener);
                    }
                    else if (type.equals("audio"))
                    {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mediatype_audio, 0, 0, 0);
                        v.setTag(c);
                        v.setOnClickListener(mAudioTeaserClickListener);
                    }
                    else if (type.equals("video"))
                    {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mediatype_video, 0, 0, 0);
                        v.setTag(c);
                        v.setOnClickListener(mVideoTeaserClickListener);
                    }
                    else if (type.equals("imagegallery"))
                    {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mediatype_imagegallery, 0, 0, 0);
                        // Image galleries, links and polls are tagged with their details URL.
                        // Links also carry their headline under the headline id key for the link
                        // box listener.
                        v.setTag(c.getDetailsURL());
                        v.setOnClickListener(mImageClickListener);
                    }
                    else if (type.equals("link"))
                    {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_extern, 0, 0, 0);
                        v.setTag(c.getDetailsURL());
                        v.setTag(R.id.article_head_tv_headline, c.getHeadline());
                        v.setOnClickListener(mLinkBoxClickListener);
                    }
                    else if (type.equals("poll"))
                    {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_poll, 0, 0, 0);
                        v.setTag(c.getDetailsURL());
                        v.setOnClickListener(mPollClickListener);
                    }
                    listContainer.addView(v);
                }
            }
            // background when the list holds a single entry
            if (listContainer.getChildCount() == 1)
            {
                listContainer.setBackgroundResource(R.color.white);
            }
            
            mLlContainer.addView(root);
        }
        
        // The comment area is only built when comments are allowed. Otherwise mMetaArea is not set
        // up and none of the meta buttons exist.
        if (mDsArticle.getCommentsAllowed())
        {
            ArrayList<Meta> metaList = mDsArticle.getMetaItems();
            Meta meta;
            Comment comment;
            Vote vote;
            mMetaArea = mInflater.inflate(R.layout.article_meta_comment_area, null);
            // Resetting the count lets a rebuilt page start its comment list from the first
            // comment again.
            mCommentsAlreadyShown = 0;
            
            View root = mInflater.inflate(R.layout.article_paragraph_meta, null);
            LinearLayout listContainer = (LinearLayout) root.findViewById(R.id.article_paragraph_meta_ll_container);
            
            TextView tv = (TextView) root.findViewById(R.id.article_paragraph_meta_tv_title);
            tv.setText(R.string.article_paragraph_meta_comments);
            
            // comment button
            mMetaArea.findViewById(R.id.article_meta_comment_area_header_bt_edit).setOnClickListener(mClickListener);
            
            // A vote item shows and wires the rate button. A comment item fills the header count
            // and, when it has comments, a teaser for the newest one.
            for (int i = 0; i < metaList.size(); i++)
            {
                meta = metaList.get(i);
                String type = meta.getType();
                if (type.equals("vote"))
                {
                    vote = (Vote) meta;
                    // rate button
                    mMetaArea.findViewById(R.id.article_meta_comment_area_header_bt_rate).setVisibility(View.VISIBLE);
                    mMetaArea.findViewById(R.id.article_meta_comment_area_header_bt_rate).setOnClickListener(mClickListener);
                }
                else if (type.equals("comment"))
                {
                    comment = (Comment) meta;
                    TextView tv1 = (TextView) mMetaArea.findViewById(R.id.article_meta_comment_area_header_tv_count);
                    tv1.setText(comment.getHeaderText());
                    // With at least one comment, the newest-comment teaser and the load-more row
                    // are shown. With none, the teaser, the list and load-more are hidden, and
                    // only the header with its count remains.
                    if (comment.getCountNumber() > 0)
                    {
                        // URL used by loadComments():
                        mMetaArea.setTag(meta.getDetailsURL());
                        // mMetaArea's tag now holds the comment list URL that loadComments
                        // fetches.
                        TextView tv2 = (TextView) mMetaArea.findViewById(R.id.article_meta_comment_teaser_tv_topline);
                        tv2.setText("Neuester Kommentar von " + comment.getLastAuthor() + " am " + comment.getDateString() + " Uhr");
                        tv2.setVisibility(View.VISIBLE);
                        
                        TextView tv3 = (TextView) mMetaArea.findViewById(R.id.article_meta_comment_teaser_tv_headline);
                        tv3.setVisibility(View.VISIBLE);
                        // A missing subject keeps the line's space (INVISIBLE) instead of
                        // collapsing it.
                        if (comment.getLastSubject() != null)
                        {
                            tv3.setText(Html.fromHtml(comment.getLastSubject()));
                        }
                        else
                        {
                            tv3.setVisibility(View.INVISIBLE);
                        }
                        
                        TextView tv4 = (TextView) mMetaArea.findViewById(R.id.article_meta_comment_teaser_tv_text);
                        tv4.setVisibility(View.VISIBLE);
                        tv4.setText(Html.fromHtml(comment.getLastCommentText()));
                        
                        // The load-more row reuses the simple teaser layout, which is why its
                        // headline has the generic teaser id.
                        tv3 = (TextView) mMetaArea.findViewById(R.id.article_paragraph_teaser_simple_tv_headline);
                        tv3.setText(R.string.article_paragraph_meta_more_comments);
                        tv3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comments, 0, 0, 0);
                        
                        mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl).setVisibility(View.VISIBLE);
                        mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl).setOnClickListener(mClickListener);
                    }
                    else
                    {// no comments available
                        mMetaArea.findViewById(R.id.article_meta_comment_area_teaser_incl).setVisibility(View.GONE);
                        mMetaArea.findViewById(R.id.article_meta_comment_area_ll_container).setVisibility(View.GONE);
                        mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl).setVisibility(View.GONE);
                    }
                }
            }
            
            listContainer.addView(mMetaArea);
            
            mLlContainer.addView(root);
        }
        
        // A non-zero "font_new" preference makes the inherited changeFontSize run over the newly
        // built views.
        if (mPreferences.getInt("font_new", 0) != 0)
        {
            changeFontSize(FONT_SIZE_NORMAL);
        }
        
        // The status view is hidden and the content shown only once the whole page has been built.
        mStatusView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Fills a floating media column with image teasers. Each image uses large 16x9, then medium
     * 16x9, then large 4x3, and a URL shorter than two characters counts as missing. The whole
     * teaser opens the image through its details URL tag. A caption shorter than two characters is
     * replaced by the alt text.
     */
    private void addImagesToView(LinearLayout _container, ArrayList<Image> _list)
    {
        if (_container != null && _list != null)
        {
            ArrayList<Image> images = _list;
            Image image;
            String url;
            for (int j = 0; j < images.size(); j++)
            {
                image = images.get(j);
                url = image.getVariantByKey("gross16x9");
                if (url == null || url.length() < 2)
                {
                    url = image.getVariantByKey("mittel16x9");
                }
                if (url == null || url.length() < 2)
                {
                    url = image.getVariantByKey("gross4x3");
                }
                
                View view = mInflater.inflate(R.layout.article_paragraph_teaser_media, null);
                // remove the left padding:
                view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                
                // The image listener finds the image through this details URL tag.
                view.setTag(image.getDetailsURL());
                view.setOnClickListener(mImageClickListener);
                
                ImageView iv = (ImageView) view.findViewById(R.id.article_paragraph_teaser_media_iv_image);
                mImageLoader.download(url, iv);
                
                String caption = image.getCaption();
                if (caption == null || caption.length() < 2)
                {
                    caption = image.getAltText();
                }
                TextView tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_media_tv_headline);
                tv.setText(caption);
                
                ImageView icon = (ImageView) view.findViewById(R.id.article_paragraph_teaser_media_iv_icon);
                icon.setImageResource(R.drawable.mediatype_imagegallery);
                
                tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_media_tv_date);
                tv.setVisibility(View.GONE);
                
                _container.addView(view);
            }
        }
    }
    
    
    /**
     * Builds one container of image teasers for a paragraph outside the floating layout, adding
     * small 16x9 as a fourth size choice. Here only the image view carries the tag and the click.
     * A caption shorter than two characters hides the caption block instead of falling back to the
     * alt text.
     */
    private void addParagraphImagesToView(LinearLayout _container, ArrayList<Image> _list)
    {
        if (_container != null && _list != null)
        {
            ArrayList<Image> images = _list;
            Image image;
            String url;
            // Inflated with _container as parent only for its layout params. It is attached once,
            // after all images have been added.
            LinearLayout cont = (LinearLayout) mInflater.inflate(R.layout.ll_container_transparent, _container, false);
            for (int j = 0; j < images.size(); j++)
            {
                image = images.get(j);
                url = image.getVariantByKey("gross16x9");
                if (url == null || url.length() < 2)
                {
                    url = image.getVariantByKey("mittel16x9");
                }
                if (url == null || url.length() < 2)
                {
                    url = image.getVariantByKey("gross4x3");
                }
                if (url == null || url.length() < 2)
                {
                    url = image.getVariantByKey("klein16x9");
                }
                
                View view = mInflater.inflate(R.layout.article_paragraph_teaser_media, cont, false);
                ImageView iv = (ImageView) view.findViewById(R.id.article_paragraph_teaser_media_iv_image);
                iv.setTag(image.getDetailsURL());
                iv.setOnClickListener(mImageClickListener);
                mImageLoader.download(url, iv);
                
                String caption = image.getCaption();
                if (caption == null || caption.length() < 2)
                {
                    view.findViewById(R.id.article_paragraph_teaser_media_caption_ll).setVisibility(View.GONE);
                }
                else
                {
                    ImageView icon = (ImageView) view.findViewById(R.id.article_paragraph_teaser_media_iv_icon);
                    icon.setImageResource(R.drawable.mediatype_imagegallery);
                    
                    TextView tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_media_tv_headline);
                    tv.setText(caption);
                    
                    tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_media_tv_date);
                    tv.setVisibility(View.GONE);
                }
                
                // Zero width with weight 1 gives each image an equal share of the container, so
                // three images get a third each.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                cont.addView(view, params);
            }
            _container.addView(cont);
        }
    }
    
    
    /**
     * Adds small teasers for audio and video items to a floating column. The whole teaser is
     * clickable and tagged with its content item. Images prefer the smaller sizes: small 16x9,
     * then medium, then large.
     */
    private void addMultimediaToView(LinearLayout _container, ArrayList<Content> _list)
    {
        if (_container != null && _list != null)
        {
            Content c;
            Image image;
            TextView tv;
            TextView tv1;
            String source;
            for (int k = 0; k < _list.size(); k++)
            {
                String url = null;
                c = _list.get(k);
                View view = mInflater.inflate(R.layout.article_floating_paragraph_teaser, null);
                view.setTag(c);
                
                // The class must match exactly. Items of any other class, subclasses included, get
                // only a headline and source, and no listener.
                if (c.getClass() == Audio.class)
                {
                    Audio audio = (Audio) c;
                    
                    boolean imageHandled = false;
                    view.setOnClickListener(mAudioTeaserClickListener);
                    ImageView iv = (ImageView) view.findViewById(R.id.article_floating_description_iv);
                    iv.setImageResource(R.drawable.mediatype_audio);
                    iv = (ImageView) view.findViewById(R.id.article_floating_iv);
                    // The overlay image is set first and remains visible when no picture URL is
                    // found.
                    iv.setImageResource(R.drawable.audio_overlay_default);
                    if (c.getImagesContainsMedia())
                    {
                        image = c.getFirstImageByKey("klein16x9");
                        if (image == null)
                        {
                            image = c.getFirstImageByKey("mittel16x9");
                            if (image != null)
                            {
                                url = image.getVariantByKey("mittel16x9");
                            }
                            else
                            {
                                image = c.getFirstImageByKey("gross16x9");
                                if (image != null)
                                {
                                    url = image.getVariantByKey("gross16x9");
                                }
                            }
                        }
                        else
                        {
                            url = image.getVariantByKey("klein16x9");
                        }
                        
                        if (url != null)
                        {
                            mImageLoader.download(url, iv, true);
                            imageHandled = true;
                        }
                    }
                    // fall back to the correspondent's logo
                    if (imageHandled == false)
                    {
                        // Audio without a picture of its own falls back to the correspondent's
                        // logo, trying the smaller 150x85 before 362x200.
                        Correspondent p = audio.getCorrespondent();
                        if (p != null)
                        {
                            image = p.getFirstLogoByKey("logo150x85");
                            if (image != null)
                            {
                                url = image.getVariantByKey("logo150x85");
                            }
                            else
                            {
                                image = p.getFirstLogoByKey("logo362x200");
                                if (image != null)
                                {
                                    url = image.getVariantByKey("logo362x200");
                                }
                            }
                            
                            if (url != null)
                            {
                                mImageLoader.download(url, iv, true);
                                imageHandled = true;
                            }
                        }
                    }
                    
                    // With neither a picture nor a logo, a placeholder background is shown behind
                    // the overlay.
                    if (imageHandled == false)
                    {
                        iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
                    }
                }
                else if (c.getClass() == Video.class)
                {
                    view.setOnClickListener(mVideoTeaserClickListener);
                    
                    ImageView iv = (ImageView) view.findViewById(R.id.article_floating_description_iv);
                    iv.setImageResource(R.drawable.mediatype_video);
                    iv = (ImageView) view.findViewById(R.id.article_floating_iv);
                    // Video teasers show the extra meta overlay view. Without image media the area
                    // is tinted with a semi-transparent blue instead.
                    view.findViewById(R.id.article_floating_iv_meta).setVisibility(View.VISIBLE);
                    if (c.getImagesContainsMedia())
                    {
                        image = c.getFirstImageByKey("klein16x9");
                        if (image == null)
                        {
                            image = c.getFirstImageByKey("mittel16x9");
                            if (image != null)
                            {
                                url = image.getVariantByKey("mittel16x9");
                            }
                            else
                            {
                                image = c.getFirstImageByKey("gross16x9");
                                if (image != null)
                                {
                                    url = image.getVariantByKey("gross16x9");
                                }
                            }
                        }
                        else
                        {
                            url = image.getVariantByKey("klein16x9");
                        }
                        
                        if (url != null)
                        {
                            mImageLoader.download(url, iv, true);
                        }
                    }
                    else
                    {
                        iv.setBackgroundColor(mContext.getResources().getColor(R.color.deep_blue_with_transparency));
                    }
                }
                
                tv1 = (TextView) view.findViewById(R.id.article_floating_description_tv);
                tv1.setText(c.getHeadline());
                
                source = c.getSource();
                // The source line appears only when the source is longer than one character, and
                // it is shown in square brackets.
                if (source != null && source.length() > 1)
                {
                    tv = (TextView) view.findViewById(R.id.article_floating_description_tv_source);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("[" + c.getSource() + "]");
                }
                _container.addView(view);
            }
        }
    }
    
    
    /**
     * Adds full-width media teasers for box types 1 and 2. The image is sized to the available
     * width with a 16:9 height, so 1024 px wide gives 576 px high. It prefers large sizes: large
     * 16x9, medium 16x9, then large 4x3. Audio logos try 362x200 before 150x85, the reverse of the
     * floating teasers.
     */
    private void addParagraphMultimediaToView(LinearLayout _container, ArrayList<Content> _list)
    {
        if (_container != null && _list != null)
        {
            Content c;
            Image image;
            ImageView iv;
            ImageView icon;
            TextView tv;
            for (int k = 0; k < _list.size(); k++)
            {
                String url = null;
                c = _list.get(k);
                View view = mInflater.inflate(R.layout.article_paragraph_teaser_media, _container, false);
                
                icon = (ImageView) view.findViewById(R.id.article_paragraph_teaser_media_iv_icon);
                iv = (ImageView) view.findViewById(R.id.article_paragraph_teaser_media_iv_image);
                iv.getLayoutParams().width = (int) (mAvailableContainerSize);
                // 0.5625 is 9 divided by 16, which keeps a 16:9 ratio.
                iv.getLayoutParams().height = (int) (mAvailableContainerSize * 0.5625f);
                
                if (c.getClass() == Audio.class)
                {
                    // Only audio teasers show the half overlay view. invalidate asks for a redraw
                    // after the visibility change.
                    view.findViewById(R.id.article_paragraph_teaser_media_v_half).setVisibility(View.VISIBLE);
                    view.invalidate();
                    Audio audio = (Audio) c;
                    icon.setImageResource(R.drawable.mediatype_audio);
                    
                    boolean imageHandled = false;
                    iv.setTag(c);
                    iv.setOnClickListener(mAudioTeaserClickListener);
                    iv.setImageResource(R.drawable.audio_overlay_big);
                    if (c.getImagesContainsMedia())
                    {
                        image = c.getFirstImageByKey("gross16x9");
                        if (image == null)
                        {
                            image = c.getFirstImageByKey("mittel16x9");
                            if (image != null)
                            {
                                url = image.getVariantByKey("mittel16x9");
                            }
                            else
                            {
                                image = c.getFirstImageByKey("gross4x3");
                                if (image != null)
                                {
                                    url = image.getVariantByKey("gross4x3");
                                }
                            }
                        }
                        else
                        {
                            url = image.getVariantByKey("gross16x9");
                        }
                        
                        if (url != null)
                        {
                            mImageLoader.download(url, iv, true);
                            imageHandled = true;
                        }
                    }
                    // fall back to the correspondent's logo
                    if (imageHandled == false)
                    {
                        Correspondent p = audio.getCorrespondent();
                        if (p != null)
                        {
                            image = p.getFirstLogoByKey("logo362x200");
                            if (image != null)
                            {
                                url = image.getVariantByKey("logo362x200");
                            }
                            else
                            {
                                image = p.getFirstLogoByKey("logo150x85");
                                if (image != null)
                                {
                                    url = image.getVariantByKey("logo150x85");
                                }
                            }
                            
                            if (url != null)
                            {
                                mImageLoader.download(url, iv, true);
                                imageHandled = true;
                            }
                        }
                    }
                    
                    if (imageHandled == false)
                    {
                        iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
                    }
                }
                else if (c.getClass() == Video.class)
                {
                    icon.setImageResource(R.drawable.mediatype_video);
                    
                    iv.setTag(c);
                    iv.setOnClickListener(mVideoTeaserClickListener);
                    if (c.getImagesContainsMedia())
                    {
                        image = c.getFirstImageByKey("gross16x9");
                        if (image == null)
                        {
                            image = c.getFirstImageByKey("mittel16x9");
                            if (image != null)
                            {
                                url = image.getVariantByKey("mittel16x9");
                            }
                            else
                            {
                                image = c.getFirstImageByKey("gross4x3");
                                if (image != null)
                                {
                                    url = image.getVariantByKey("gross4x3");
                                }
                            }
                        }
                        else
                        {
                            url = image.getVariantByKey("gross16x9");
                        }
                        
                        if (url != null)
                        {
                            mImageLoader.download(url, iv, true);
                        }
                    }
                    else
                    {
                        iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
                    }
                }
                
                tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_media_tv_date);
                // The date and headline are set for every content item, including those of classes
                // that get no image or listener.
                tv.setText(c.getDateString());
                
                tv = (TextView) view.findViewById(R.id.article_paragraph_teaser_media_tv_headline);
                tv.setText(c.getHeadline());
                _container.addView(view);
            }
        }
    }
    
    
    /**
     * Starts a single network fetch of the full comment list from the URL in mMetaArea's tag. The
     * progress indicator shows and load-more stays disabled until mThreadResultListener gets the
     * result. The final true sits where loadData passes ignoreCache.
     */
    private void loadComments()
    {
        if (!mCommentsAlreadyLoading)
        {
            mCommentsAlreadyLoading = true;
            mMetaArea.findViewById(R.id.article_paragraph_teaser_simple_pb).setVisibility(View.VISIBLE);
            mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl).setEnabled(false);
            String url = (String) mMetaArea.getTag();
            
            new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_ARTICLE_COMMENTS, mThreadResultListener,
                    (byte) 1, url, false, true).execute();
        }
    }
    
    
    /**
     * Creates the popup on first use and shows the same instance afterwards, sized from the
     * overlay dimension resources.
     */
    private void showRatingOverlay()
    {
        if (mPopupRate == null)
        {
            mPopupRate = new PopupWindow(mPopupViewRate, mResources.getDimensionPixelOffset(R.dimen.meta_rating_overlay_width), mResources.getDimensionPixelOffset(R.dimen.meta_rating_overlay_height));
            // A background drawable is set so that, together with setOutsideTouchable, touches
            // outside the popup dismiss it.
            mPopupRate.setBackgroundDrawable(new BitmapDrawable());
            mPopupRate.setOutsideTouchable(true);
            mPopupRate.setTouchable(true);
            mPopupRate.setAnimationStyle(android.R.style.Animation_Toast);
        }
        // Check if this article was already rated by the user:
        if (mDatabase.getArticleRatingContains(mDsArticle.getNidID()))
        {
            // A stored value above -1 counts as an earlier rating. It locks the bar to display
            // mode and makes any touch show a toast saying the article was already rated.
            float rate = mDatabase.getArticleRatingByNid(mDsArticle.getNidID());
            if (rate > -1)
            {
                RatingBar bar = (RatingBar) mPopupViewRate.findViewById(R.id.article_meta_rating_popup_rb);
                bar.setIsIndicator(true);
                bar.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            Toast.makeText(mContext, "Sie haben den Artikel bereits bewertet.", Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                });
                // setRating here reports _fromUser as false, so showing the stored value does not
                // send a new rating.
                bar.setRating(rate);
            }
        }
        // Shown centred in the window that holds mMetaArea.
        mPopupRate.showAtLocation(mMetaArea, Gravity.CENTER, 0, 0);
    }
    
    
    /**
     * Stars are converted to percent at 20 per star, so 3.5 stars send "70" and 5 stars send
     * "100". Nothing happens without credentials longer than two characters. An empty user name or
     * article id shows a failure toast and stops before anything is stored.
     */
    private void sendRating(final float _rating)
    {
        if (mMetaCredentials != null && mMetaCredentials.length() > 2)
        {
            String percentRating = Integer.toString((int) (20 * _rating));// 100 % for 5 stars
            final String nidId = mDsArticle.getNidID();
            if (!mMetaUser.equals("") && !nidId.equals(""))
            {
                new MetaThread(mMetaUser, mMetaCredentials,
                        nidId,
                        percentRating,
                        mThreadResultListener, (byte) 100).execute();
            }
            else
            {
                Toast.makeText(mContext, "Authorisierung fehlgeschlagen.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The rating is stored locally on a separate thread right after the request starts,
            // whatever its outcome. The next showRatingOverlay therefore shows the article as
            // already rated.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    mDatabase.insertArticleRating(nidId, _rating);
                }
            }).start();
        }
    }
    
    
    /**
     * The comment dialog passes the entered MetaComment straight to sendComment.
     */
    private void showCommentOverlay()
    {
        MetaCommentOverlay overlay = new MetaCommentOverlay();
        overlay.setCommentListener(new MetaCommentOverlay.MetaCommentListener()
        {
            @Override
            public void onComment(MetaComment _comment)
            {
                sendComment(_comment);
            }
        });
        overlay.show(mActivity.getFragmentManager(), MetaCommentOverlay.class.getSimpleName());
    }
    
    
    /**
     * Sends the subject and text with request code 110. The result is shown as a toast when it
     * comes back as MetaThread.TYPE_COMMENT. A null comment, missing credentials, an empty user or
     * an empty article id send nothing.
     */
    private void sendComment(MetaComment _comment)
    {
        if (_comment != null && mMetaCredentials != null && mMetaCredentials.length() > 2)
        {
            String nidId = mDsArticle.getNidID();
            if (!mMetaUser.equals("") && !nidId.equals(""))
            {
                new MetaThread(mMetaUser, mMetaCredentials, nidId,
                        _comment.getComment(),
                        _comment.getSubject(), mThreadResultListener, (byte) 110).execute();
            }
        }
    }
    
    
    /**
     * Appends the next page of up to MAX_COMMENTS comments from mCommentsAll. With 23 comments,
     * successive calls show 10, then 20, then 23, and the load-more row is then hidden.
     * mCommentsAllLoaded is set, so later load-more presses page locally.
     */
    private void buildCommentsList()
    {
        mMetaArea.findViewById(R.id.article_paragraph_teaser_simple_pb).setVisibility(View.VISIBLE);
        if (mCommentsAll != null)
        {
            mCommentsAllLoaded = true;
            LinearLayout container = (LinearLayout) mMetaArea.findViewById(R.id.article_meta_comment_area_ll_container);
            View v;
            Comment comment;
            TextView tv;
            int processed = 0;
            // The loop spans a full page, and the length check skips indices past the end.
            // processed therefore counts only the comments actually added.
            for (int i = mCommentsAlreadyShown; i < (mCommentsAlreadyShown + MAX_COMMENTS); i++)
            {
                if (mCommentsAll.length > i)
                {
                    comment = mCommentsAll[i];
                    v = mInflater.inflate(R.layout.article_meta_comment_teaser, null);
                    
                    tv = (TextView) v.findViewById(R.id.article_meta_comment_teaser_tv_headline);
                    tv.setText(Html.fromHtml(comment.getLastSubject()));
                    
                    tv = (TextView) v.findViewById(R.id.article_meta_comment_teaser_tv_topline);
                    tv.setText("Kommentar von " + comment.getLastAuthor() + " am " + comment.getDateString() + " Uhr");
                    
                    tv = (TextView) v.findViewById(R.id.article_meta_comment_teaser_tv_text);
                    tv.setText(Html.fromHtml(comment.getLastCommentText()));
                    container.addView(v);
                    
                    processed++;
                }
            }
            container.setVisibility(View.VISIBLE);
            mCommentsAlreadyShown += processed;
            v = mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl);
            if (mCommentsAlreadyShown < mCommentsAll.length)
            {
                v.setVisibility(View.VISIBLE);
            }
            else
            {
                v.setVisibility(View.GONE);
            }
        }
        
        // The progress indicator is hidden and load-more re-enabled even when mCommentsAll is
        // null.
        mMetaArea.findViewById(R.id.article_paragraph_teaser_simple_pb).setVisibility(View.INVISIBLE);
        mMetaArea.findViewById(R.id.article_meta_comment_area_load_more_incl).setEnabled(true);
    }
    
    
    /**
     * Looks for credentials in memory first, then in preferences saved by a remembered login. With
     * none, it opens the login dialog, which reports back as result 42 with _type as its return
     * type.
     */
    private void verifyMetaLoginStatus(int _type)
    {
        // if already logged in show write overlay, otherwise show login overlay
        if (mMetaCredentials == null)
        {// check for preferences
            mMetaCredentials = mPreferences.getString("creds", null);
            mMetaUser = mPreferences.getString("user", null);
        }
        
        if (mMetaCredentials != null)
        {
            if (_type == TYPE_RATING)
            {
                showRatingOverlay();
            }
            else
            {
                showCommentOverlay();
            }
        }
        else
        {
            showMetaLogin(_type);
        }
        
    }
    
    
    private void showMetaLogin(int _type)
    {
        MetaLogin mf = MetaLogin.newInstance(mActivity, false, _type, "");
        // The dialog reports to mThreadResultListener. _type travels with it and comes back under
        // "return" to choose the overlay.
        mf.setResultListener(mThreadResultListener);
        
        mf.show(mActivity.getFragmentManager(), MetaLogin.class.getSimpleName());
    }
    
    
    public DatasetArticle getArticle()
    {
        // Null until the first article data has arrived.
        return mDsArticle;
    }
    
    
    @Override
    public void trackArticle()
    {
        // Passes the current dataset, which is null until data has arrived.
        super.trackArticle(mDsArticle);
    }
    
    
    public void shouldTrack()
    {
        mShouldTrack = true;
    }
    
    
    /**
     * Takes the place of URLSpan in article text. On a tap it sets the tags a listener reads,
     * installs that listener on the clicked view, performs the click and removes the listener
     * again, so the view does not keep handling later taps itself.
     */
    private class CustomClickableSpan extends ClickableSpan
    {
        private URLSpan mSpan;
        private boolean mIsInternal;
        public CustomClickableSpan(URLSpan _span, boolean _internal)
        {
            this.mSpan = _span;
            this.mIsInternal = _internal;
        }

        @Override
        public void onClick(View _v)
        {
            
            if(mIsInternal)
            {
                // An internal link becomes a minimal Story whose details URL and id are both the
                // link URL. It is opened through the shared teaser listener with a fixed teaser
                // headline.
                Story story = new Story();
                story.setDetailsURL(mSpan.getURL());
                story.setSophoraId(mSpan.getURL());
                story.setTeaserHeadline("Link - Artikel");
                _v.setTag(mSpan.getURL());
                _v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset, story));
                _v.setOnClickListener(mTeaserClickListener);
                _v.performClick();
                _v.setOnClickListener(null);
            }else
            {
                // External links go to the link box listener, with the URL as the default tag.
                _v.setTag(mSpan.getURL());
                _v.setOnClickListener(mLinkBoxClickListener);
                _v.performClick();
                _v.setOnClickListener(null);
            }
        }
    }
}
