/*
 * Posts one status update to Twitter in the background using a given access token and secret, then
 * shows a toast for success, a duplicate status or another error. Callers pass the StatusUpdate to
 * execute, and only the first element is posted.
 */
package de.obvovan.tagesschau.social.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.obvovan.tagesschau.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterResponse;
import twitter4j.auth.AccessToken;

public class TwitterPostTask extends AsyncTask<StatusUpdate, Void, TwitterResponse> {

	public enum Operation {
		STATUS, DIRECT, RETWEET
	};

	private String mToken;
	private String mSecret;
	private Context mContext;
	/**
	 * Set in doInBackground and read in onPostExecute to choose between the duplicate message and
	 * the generic error when no response came back.
	 */
	private boolean mStatusWasDuplicate;

	public TwitterPostTask(Context context, String token, String secret) {
		super();
		mContext = context;
		mToken = token;
		mSecret = secret;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected TwitterResponse doInBackground(StatusUpdate... messages) {
		TwitterResponse result = null;
		mStatusWasDuplicate = false;

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthAccessToken(new AccessToken(mToken, mSecret));

		try {
			result = twitter.updateStatus(messages[0]);

		} catch (TwitterException e) {
			String msg = e.getErrorMessage();
			// The error message text is checked for "duplicate"; such errors get their own toast
			// and are not printed.
			if (msg != null && msg.contains("duplicate")) { // status is duplicate
				mStatusWasDuplicate = true;
			} else {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(TwitterResponse result) {
		String msg = mContext.getString(R.string.share_status_twitter_success);
		// A null result means updateStatus threw; any non-null response counts as success.
		if (result == null) {
			if (mStatusWasDuplicate)
				msg = mContext.getString(R.string.share_status_twitter_duplicate);
			else
				msg = mContext.getString(R.string.share_status_twitter_error);
		}
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
