package de.obvovan.tagesschau.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.Search;
import de.obvovan.tagesschau.WebPage;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.Story;

/**
 * Opens the URL in the view's tag: a .json link as article in a DetailLayer, any other link in
 * WebPage. The title is the tag under R.id.article_head_tv_headline or the link box row's text.
 */
public class LinkBoxClickListener implements View.OnClickListener {

	private Activity mActivity;

	public LinkBoxClickListener(Activity _act) {
		mActivity = _act;
	}

	@Override
	public void onClick(View _v) {
		// Missing URLs are filled with " " by the handlers.
		if (!(_v.getTag() instanceof String) || ((String) _v.getTag()).trim().length() <= 1) {
			return;
		}
		String url = ((String) _v.getTag()).trim();
		String title = (String) _v.getTag(R.id.article_head_tv_headline);
		TextView tv = (TextView) _v.findViewById(R.id.article_paragraph_linkbox_item_tv_headline);
		if (title == null && tv != null) {
			title = tv.getText().toString();
		}
		if (url.endsWith(".json")) {
			// internal article, opened like the article text's internal links
			Story story = new Story();
			story.setDetailsURL(url);
			story.setSophoraId(url);
			story.setTeaserHeadline(title != null ? title : "Link - Artikel");
			_v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(null, story));
			View.OnClickListener teaserListener = Home.sTeaserClickListener;
			if (mActivity instanceof Search) {
				teaserListener = Search.sTeaserClickListener;
			}
			teaserListener.onClick(_v);
		} else {
			Intent intent = new Intent(mActivity, WebPage.class);
			intent.putExtra(WebPage.KEY_URL, url);
			intent.putExtra(WebPage.KEY_TITLE, title);
			mActivity.startActivity(intent);
		}
	}
}
