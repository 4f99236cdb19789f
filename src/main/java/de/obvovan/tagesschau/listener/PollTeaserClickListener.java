/*
 * Opens PollOverlay for the URL held in the clicked view's String tag.
 */
package de.obvovan.tagesschau.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.obvovan.tagesschau.PollOverlay;

public class PollTeaserClickListener implements View.OnClickListener {

	private Context mContext;
	
	public PollTeaserClickListener(Context _c){
		mContext = _c;
	}
	
	@Override
	public void onClick(View _v) {
		try {
			String urlString = (String)_v.getTag();
			
			// Requires more than two characters; shorter or null tags are ignored silently, as is
			// any exception such as one from a non-String tag.
			if(urlString != null && urlString.length() > 2) {
				Intent intent = new Intent(mContext.getApplicationContext(), PollOverlay.class);
				intent.putExtra("detailsURL", urlString);
				// NEW_TASK is added because the Context given to the constructor need not be an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch(Exception e){}
	}
}
