/*
 * Adds two popup windows to article-layer fragments. One popup picks among four font sizes. The
 * other shares the current article via Facebook, Twitter or a system chooser. onActivityCreated
 * builds both popups and wires every item to one shared click listener. The options menu toggles
 * each popup; before showing the share popup, it fills it from the pager adapter's item at the
 * navigation controller's current index. The share popup's root view carries that article and its
 * image URL as tags, which the listener reads back to choose between sharing and a font change.
 * Subclasses decide placement through showPopup.
 */
package de.obvovan.tagesschau.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.obvovan.tagesschau.Preferences;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.adapter.DefaultPagerAdapter;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.social.facebook.FacebookUtil;
import de.obvovan.tagesschau.social.twitter.TwitterDialog;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.util.TinyUrl;

import java.util.ArrayList;

/**
 * Subclasses must implement showPopup. The menu and click handlers dereference the popups and
 * preferences without null checks, so they are only usable after onActivityCreated has run.
 */
public abstract class PopupLayer extends LayerFragment
{

    /************
     * CONSTANTS
     ************/

    /** The constant for the font size popup */
    public static final byte POPUP_FONT = 1;
    /** The constant for the share popup */
    public static final byte POPUP_SHARE = 2;


    /************
     * VARIABLES
     ************/

    private SharedPreferences mPreferences;
    /**
     * Shared image loader instance that fills the share popup's preview image.
     */
    private ImageLoader mImageLoader;

    /**
     * Created in onActivityCreated and null before it; also checked and dismissed by the menu
     * toggle and the click listener.
     */
    protected PopupWindow mPopupFont;
    /**
     * Horizontal pixel offset read once from resources, available to subclasses when positioning
     * the font popup in showPopup.
     */
    protected int mPopupFontXOffset;
    /**
     * Its root view holds the current article and image URL as tags, written by updateSharePopup
     * and read by the click listener.
     */
    protected PopupWindow mPopupShare;


    /******************************************************************************************
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     *****************************************************************************************/
    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
    }

    /******************************************************************************************
     * (non-Javadoc)
     *
     * @see LayerFragment#onActivityCreated(android.os.Bundle)
     *****************************************************************************************/
    @Override
    public void onActivityCreated(Bundle _savedInstanceState)
    {
        super.onActivityCreated(_savedInstanceState);

        // These preferences hold the "font_new" and "font_old" integers used by the font-size
        // handling below.
        mPreferences = Prefs.getSharedPreferences(mContext);
        mImageLoader = ImageLoader.getInstance(mContext);
        final Resources res = mContext.getResources();
        // Popup content is inflated without a parent, so its size comes from the dimensions passed
        // to each PopupWindow below, not from layout params.
        final LayoutInflater inflater = mActivity.getLayoutInflater();
        //font size popup
        View v = inflater.inflate(R.layout.article_menu_fontsize_popup, null);
        // All four size items and the three share controls go to the same listener, which tells
        // them apart by view id and by whether the share article tag is reachable.
        v.findViewById(R.id.article_menu_fontsize_popup_rl_item1).setOnClickListener(mClickListener);
        v.findViewById(R.id.article_menu_fontsize_popup_rl_item2).setOnClickListener(mClickListener);
        v.findViewById(R.id.article_menu_fontsize_popup_rl_item3).setOnClickListener(mClickListener);
        v.findViewById(R.id.article_menu_fontsize_popup_rl_item4).setOnClickListener(mClickListener);

        // Width and height come from dimension resources; the height reuses the rating overlay
        // dimension.
        mPopupFont = new PopupWindow(v,
                res.getDimensionPixelOffset(R.dimen.meta_font_overlay_width),
                res.getDimensionPixelOffset(R.dimen.meta_rating_overlay_height));
        //a background drawable is needed so that touches outside dismiss the popup
        mPopupFont.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable above, this lets a tap outside the popup close it.
        mPopupFont.setOutsideTouchable(true);
        mPopupFont.setTouchable(true);
        mPopupFont.setAnimationStyle(android.R.style.Animation_Dialog);

        // Read once here so showPopup implementations can offset the font popup without reloading
        // resources.
        mPopupFontXOffset = mActivity.getResources().getDimensionPixelOffset(R.dimen.popup_font_x_offset);

        //share popup
        View v2 = inflater.inflate(R.layout.article_menu_share_popup, null);
        v2.findViewById(R.id.article_menu_share_popup_iv_facebook).setOnClickListener(mClickListener);
        v2.findViewById(R.id.article_menu_share_popup_iv_twitter).setOnClickListener(mClickListener);
        v2.findViewById(R.id.article_menu_share_popup_tv_more).setOnClickListener(mClickListener);

        TextView tv = (TextView) v2.findViewById(R.id.article_menu_share_popup_tv_deeplink);
        // The deeplink line is formatted with the app's package name; the same string ends the
        // text built for the "more" share option.
        tv.setText(res.getString(R.string.popup_share_deeplink, mContext.getPackageName()));

        mPopupShare = new PopupWindow(v2,
                res.getDimensionPixelOffset(R.dimen.popup_share_overlay_width),
                res.getDimensionPixelOffset(R.dimen.popup_share_overlay_height));
        // Same background and outside-touch setup as the font popup, so tapping outside also
        // closes the share popup.
        mPopupShare.setBackgroundDrawable(new BitmapDrawable());
        mPopupShare.setOutsideTouchable(true);
        mPopupShare.setTouchable(true);
        mPopupShare.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /******************************************************************************************
     * Inflates the detail actions into the options menu
     *
     * @param _menu     The options menu
     * @param _inflater The menu inflater
     *****************************************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu _menu, MenuInflater _inflater)
    {
        // Inflate the menu
        _inflater.inflate(R.menu.actions_detail, _menu);
    }

    /******************************************************************************************
     * (non-Javadoc)
     * In this method you can overwrite the specific menu item which get selected
     *
     * @param _item The selected menu item
     *
     * @return always true
     *****************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem _item)
    {

        // Each handled item toggles its popup, so a second tap while it is showing dismisses it.
        // True is returned for every item, including ids not matched here.
        switch (_item.getItemId())
        {
            case R.id.action_font:
                //FONT SIZE
                if (!mPopupFont.isShowing())
                {
                    // Refreshing the highlight before showing keeps it in step with the stored
                    // preference.
                    updateFontIconHighlighting();
                    showPopup(POPUP_FONT);
                }
                else
                {
                    mPopupFont.dismiss();
                }
                break;
            case R.id.action_share:
                //SHARE ARTICLE
                if (!mPopupShare.isShowing())
                {

                    //which article?
                    if (mNavController != null)
                    {
                        // The controller's current page index selects the article from the adapter
                        // list. If the controller, adapter or list is missing, the popup still
                        // shows, with whatever article was set last.
                        int index = mNavController.getCurrentPageIndex();
                        //at the index position => extract the list and update the popup
                        PagerAdapter adapter = mPager.getAdapter();
                        if (adapter != null)
                        {
                            // The cast assumes the pager's adapter is a DefaultPagerAdapter.
                            DefaultPagerAdapter dAdapter = (DefaultPagerAdapter) adapter;
                            ArrayList<? extends Content> adapterList = dAdapter.getAdapterList();
                            if (adapterList != null)
                            {
                                updateSharePopup(adapterList.get(index));
                            }
                        }
                    }

                    // Shown whether or not updateSharePopup ran above.
                    showPopup(POPUP_SHARE);
                }
                else
                {
                    mPopupShare.dismiss();
                }
                break;
        }

        return true;
    }

    /**
     * Creates the popups
     *
     * @param _type An indicator of the popup type which should be showed
     */
    protected abstract void showPopup(final byte _type);

    /**************************************************************************************
     * Handles the differnt font sizes
     *
     * @param _type The requested font type
     *************************************************************************************/
    protected void handleFontSizeChange(byte _type)
    {
        // A missing value counts as 0, which the highlighting maps to the second item.
        int current = mPreferences.getInt("font_new", 0);
        // Choosing the size that is already stored does nothing: no preference write and no page
        // reload.
        if (current != _type)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            // The previous size is kept under "font_old" alongside the new one under "font_new".
            editor.putInt("font_old", current);
            editor.putInt("font_new", _type);
            // commit writes synchronously, so pages reacting to the clicks below can already read
            // the new value.
            editor.commit();

            //now highlight the correct icon
            updateFontIconHighlighting();

            //now notify all relevant fragments by reloading them
            int count = mPager.getChildCount();
            // Only views currently attached to the pager are reached. A page containing the helper
            // view gets a synthetic click, which is how it is told to reload with the new size.
            for (int i = 0; i < count; i++)
            {
                View child = mPager.getChildAt(i).findViewById(R.id.fragment_dummy_helper);
                if (child != null)
                {
                    child.performClick();
                }
            }
        }
    }

    /**
     * Update the font icon highlighting
     */
    private void updateFontIconHighlighting()
    {
        // All four backgrounds are cleared, then the item matching the stored size is painted
        // black: -1 to item1, 0 to item2, 1 to item3, 2 to item4. Any other value leaves all four
        // cleared.
        View v = mPopupFont.getContentView();
        if (v != null)
        {
            int current = mPreferences.getInt("font_new", 0);
            View child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item1);
            child.setBackgroundColor(0);
            child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item2);
            child.setBackgroundColor(0);
            child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item3);
            child.setBackgroundColor(0);
            child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item4);
            child.setBackgroundColor(0);
            child = null;

            switch (current)
            {
                case -1 :
                    child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item1);
                    break;
                case 0 :
                    child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item2);
                    break;
                case 1 :
                    child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item3);
                    break;
                case 2 :
                    child = v.findViewById(R.id.article_menu_fontsize_popup_rl_item4);
                    break;
            }
            if (child != null)
            {
                child.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /******************************************************************************************
     * The click listener for the share and font size popup items
     *****************************************************************************************/
    private final View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View _v)
        {
            View parent = null;

            //ATTENTION
            // the content view of the popup lies in a different window => handle the _v correctly
            parent = _v.getRootView().findViewById(R.id.article_menu_share_popup_rl);
            Content c = null;
            if (parent != null)
            {
                // The article tag set by updateSharePopup; when it is null, the click falls
                // through to the font-size branch below.
                c = (Content) parent.getTag();
            }
            String imageUrl = null;
            if (parent != null)
            {
                // Set by updateSharePopup, and null when the shown article has no 16x9 image.
                imageUrl = (String) parent.getTag(R.id.article_menu_share_popup_iv);
            }
            // With an article present, only the three share ids are matched; any other id does
            // nothing before the popups are dismissed.
            if (c != null)
            {
                switch (_v.getId())
                {
                    case R.id.article_menu_share_popup_iv_facebook:
                        // When no Facebook session exists, nothing is posted; the preferences
                        // screen is opened instead with a fade transition.
                        if (FacebookUtil.isLoggedIn())
                        {
                            FacebookUtil.postToFacebook(getActivity(),
                                    c.getHeadline(),
                                    null,
                                    c.getShortTitle(),
                                    c.getDetailsWebURL(),
                                    imageUrl);
                        }
                        else
                        {
                            Intent intent = new Intent(mContext, Preferences.class);
                            startActivity(intent);
                            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    case R.id.article_menu_share_popup_iv_twitter:
                        final Content content = c;
                        // Shortening the URL blocks on the network, so it runs in doInBackground;
                        // the message and dialog are built in onPostExecute on the UI thread.
                        AsyncTask<String, String, String> t = new AsyncTask<String, String, String>()
                        {
                            @Override
                            protected String doInBackground(String... _params)
                            {
                                //blocking
                                return !TextUtils.isEmpty(content.getDetailsWebURL())
                                        ? TinyUrl.getTinyUrl(content.getDetailsWebURL())
                                        : null;
                            }

                            @Override
                            protected void onPostExecute(String _result)
                            {
                                String message = "";
                                String url = "";
                                // A null or empty shortened URL leaves the link blank, so the
                                // message ends with the newline after the headline.
                                if (!TextUtils.isEmpty(_result))
                                {
                                    url = _result;
                                }

                                message = "Aus der Android App Tagesschau: " + content.getHeadline()
                                        + "\n"
                                        + url;

                                //check the length of the message
                                if (message.length() > 140)
                                {
                                    message = "Aus der Android App Tagesschau: " + content.getHeadline()
                                            + " www.tagesschau.de";
                                }

                                // Any earlier fragment tagged "dlg" is removed in the same
                                // transaction that shows the new one, so only one such dialog is
                                // attached.
                                DialogFragment dlg = TwitterDialog.newInstance(getActivity(), message, false);
                                if (dlg != null)
                                {
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    Fragment prev = getFragmentManager().findFragmentByTag("dlg");
                                    if (prev != null)
                                    {
                                        ft.remove(prev);
                                    }
                                    // show can throw if the fragment's state has changed by the
                                    // time the background task finishes; the exception is
                                    // swallowed and no dialog appears.
                                    try
                                    {
                                        dlg.show(ft, "dlg");
                                    } catch (Exception e)
                                    {
                                        // nothing to worry about, because user may already have left the view
                                    }
                                }

                            }
                        };
                        t.execute();
                        break;
                    case R.id.article_menu_share_popup_tv_more:
                        // The teaser section is added only when the spanned short title is
                        // non-null. String concatenation turns it into plain text, dropping any
                        // styling.
                        Spanned teaser = c.getShortTitleSpanned();
                        String fullText = getString(R.string.popup_share_intro) + "\n\n"
                                + "Titel: " + c.getHeadline() + "\n\n";
                        if (teaser != null)
                        {
                            fullText = fullText + "Kurztext: " + c.getShortTitleSpanned() + "\n\n";
                        }
                        fullText = fullText + "Link: " + c.getDetailsWebURL() + "\n\n"
                                + getString(R.string.popup_share_deeplink, mContext.getPackageName());

                        // A plain-text send intent offered through a chooser, with the headline as
                        // the subject line.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Tagesschau: " + c.getHeadline());
                        intent.putExtra(Intent.EXTRA_TEXT, fullText);
                        //assign the intent
                        startActivity(Intent.createChooser(intent, "Wählen Sie..."));
                        break;
                }
            }
            else
            {
                // The four font items map to sizes -1, 0, 1 and 2, the same values
                // updateFontIconHighlighting recognises.
                switch (_v.getId())
                {
                    case R.id.article_menu_fontsize_popup_rl_item1:
                        handleFontSizeChange((byte) -1);
                        break;
                    case R.id.article_menu_fontsize_popup_rl_item2:
                        handleFontSizeChange((byte) 0);
                        break;
                    case R.id.article_menu_fontsize_popup_rl_item3:
                        handleFontSizeChange((byte) 1);
                        break;
                    case R.id.article_menu_fontsize_popup_rl_item4:
                        handleFontSizeChange((byte) 2);
                        break;
                 }
            }

            //ALWAYS => close the popup after click
            mPopupShare.dismiss();
            mPopupFont.dismiss();
        }
    };

    /**
     * Update the poup with the right picture and text
     * @param _c The article
     */
    private void updateSharePopup(Content _c)
    {
        // A null article leaves the popup untouched, including the tags from the previous article.
        if (_c != null)
        {
            //get the views and fill the views correspondingly
            View v = mPopupShare.getContentView().findViewById(R.id.article_menu_share_popup_rl);
            // This tag is what the click listener reads to decide that a click belongs to the
            // share popup.
            v.setTag(_c);

            TextView tv = (TextView) v.findViewById(R.id.article_menu_share_popup_tv_headline);
            tv.setText(_c.getHeadline());

            TextView tvTeaser = (TextView) v.findViewById(R.id.article_menu_share_popup_tv_teaser);
            tvTeaser.setText(_c.getShortTitleSpanned());

            TextView tvLink = (TextView) v.findViewById(R.id.article_menu_share_popup_tv_link);
            String url = _c.getDetailsWebURL();
            // The share buttons are hidden when the article has no web URL and shown again
            // otherwise, since the popup is reused across articles.
            if (TextUtils.isEmpty(url))
            {
                v.findViewById(R.id.share_buttons).setVisibility(View.GONE);
            }
            else
            {
                v.findViewById(R.id.share_buttons).setVisibility(View.VISIBLE);
            }
            // The variable is reused from here on to hold the preview image URL.
            url = null;

            // Tries the large, medium and small 16x9 keys in turn; the first image found supplies
            // the variant with that same key. For example, with no "gross16x9" image but a
            // "mittel16x9" one, the medium variant URL is used.
            Image image = _c.getFirstImageByKey("gross16x9");
            if (image == null)
            {
                image = _c.getFirstImageByKey("mittel16x9");
                if (image == null)
                {
                    image = _c.getFirstImageByKey("klein16x9");
                    if (image != null)
                    {
                        url = image.getVariantByKey("klein16x9");
                    }
                }
                else
                {
                    url = image.getVariantByKey("mittel16x9");
                }
            }
            else
            {
                url = image.getVariantByKey("gross16x9");
            }

            // Without a URL, the tag is cleared and the image view emptied.
            v.setTag(R.id.article_menu_share_popup_iv, url);
            // Clearing the image when there is no URL keeps the previous article's picture from
            // lingering in the reused popup.
            ImageView iv = (ImageView) v.findViewById(R.id.article_menu_share_popup_iv);
            if (url != null)
            {
                // The loader fetches the picture into the view, so the popup can appear before the
                // image arrives.
                mImageLoader.download(url, iv);
            }
            else
            {
                iv.setImageDrawable(null);
            }
        }
    }
}
