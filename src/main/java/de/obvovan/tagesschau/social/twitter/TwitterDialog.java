/*
 * Runs a Twitter OAuth login inside an embedded WebView and, unless created login-only, then lets
 * the user write and post a status. When the activity is created, a stored token and secret skip
 * straight to the message area. Otherwise GetRequestTokenTask loads the authorization page,
 * TwitterWebViewClient catches the redirect to the callback scheme, and GetAccessTokenTask trades
 * the verifier for an access token that is saved to private shared preferences. The send button
 * posts through TwitterPostTask with the saved credentials, while afterTextChanged keeps the
 * remaining-character counter current. Static helpers read or clear the saved login and show the
 * dialog in login-only mode.
 */
package de.obvovan.tagesschau.social.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.twitter.Extractor;

import de.obvovan.tagesschau.R;

import java.util.List;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterResponse;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * 
 * Use newInstance for creating to specify if this should only perform a login
 * or login (if necessary) and post at once.
 * 
 */
public class TwitterDialog extends DialogFragment implements View.OnClickListener, TextWatcher {

	/**
	 * Preferences file shared by the instance code and the static helpers, so isLogined,
	 * getOauthScreenName and logout see what storeAccessToken wrote.
	 */
	public static final String SHARED_PREFERENCES_NAME = "twitter";

	/**
	 * Keys under which storeAccessToken saves the access token parts; a login counts as valid only
	 * when both token and secret are non-empty.
	 */
	public static final String OAUTH_TOKEN = "token";
	public static final String OAUTH_TOKEN_SECRET = "secret";
	public static final String OAUTH_SCREEN_NAME = "screen_name";

	/**
	 * Callback for a fragment that opened the dialog through login; onDismiss calls it only when
	 * that fragment is the target fragment.
	 */
	public interface OnTwitterDialogOverFragmentDismissListener {
		void onTwitterDialogDismiss();
	}

	private static final int LAYOUT = R.layout.twitter_dialog;

	private static final String SHARED_TEXT = "text";
	private static final String LOGIN_ONLY = "loginOnly";

	/**
	 * Starting value of the counter, from which afterTextChanged subtracts the text length.
	 */
	private static final int MAX_LENGTH = 140;
	/**
	 * Empty filter set used to lift the length cap that afterTextChanged applies when no
	 * characters remain.
	 */
	private static final InputFilter[] NO_FILTERS = new InputFilter[0];

	/**
	 * The request token is fetched with this callback URL, and shouldOverrideUrlLoading recognises
	 * the redirect by this scheme, so both must agree.
	 */
	private static final String OAUTH_CALLBACK_SCHEME = "twitterauth";
	private static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://callback";

	/**
	 * Set when GetRequestTokenTask succeeds and needed by GetAccessTokenTask to exchange the
	 * verifier; cleared once that exchange finishes, whatever its outcome.
	 */
	private RequestToken mRequestToken;
	private Twitter mTwitter;
	private SharedPreferences mPreferences;
	private String mText;
	/**
	 * When true, a valid login dismisses the dialog instead of showing the message area.
	 */
	private boolean mLoginOnly;

	private WebView mWebView;

	private TextView mTvCount;
	private EditText mEditText;

	private Extractor mExtractor;

	/**
	 * Passes text and mode through the arguments bundle so they survive fragment re-creation;
	 * onCreate reads them back.
	 */
	public static DialogFragment newInstance(Context context, String text, boolean loginOnly) {
		Bundle args = new Bundle();
		args.putString(SHARED_TEXT, text);
		args.putBoolean(LOGIN_ONLY, loginOnly);
		DialogFragment d = (DialogFragment) DialogFragment.instantiate(context, TwitterDialog.class.getName(), args);
		return d;
	}

	/**
	 * Same as the other factory but without text, so mText stays null and the editor starts empty.
	 */
	public static DialogFragment newInstance(Context context, boolean loginOnly) {
		Bundle args = new Bundle();
		args.putBoolean(LOGIN_ONLY, loginOnly);
		DialogFragment d = (DialogFragment) DialogFragment.instantiate(context, TwitterDialog.class.getName(), args);
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		Bundle args = getArguments();
		// Without arguments the dialog defaults to posting mode with no prefilled text.
		if (args != null) {
			mText = args.getString(SHARED_TEXT);
			mLoginOnly = args.getBoolean(LOGIN_ONLY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LAYOUT, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			((TextView) view.findViewById(R.id.twitter_bt_cancel)).setText(R.string.share_cancel);
			((TextView) view.findViewById(R.id.twitter_bt_send)).setText(R.string.share_send);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Setup happens here because it needs both the activity, for the preferences, and the
		// inflated view, for the widgets.
		super.onActivityCreated(savedInstanceState);

		mTwitter = new TwitterFactory().getInstance();
		mExtractor = new Extractor();

		mPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		View v = getView();
		mWebView = (WebView) v.findViewById(R.id.twitter_wv);
		// JavaScript is enabled so the authorization page can run in the WebView; the client is
		// set before any URL loads so the callback redirect is intercepted.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebViewClient(new TwitterWebViewClient());

		mTvCount = (TextView) v.findViewById(R.id.twitter_tv_count);
		mTvCount.setText(String.valueOf(MAX_LENGTH));

		View v_send = v.findViewById(R.id.twitter_bt_send);
		v_send.setOnClickListener(this);

		View v_cancel = v.findViewById(R.id.twitter_bt_cancel);
		v_cancel.setOnClickListener(this);

		mEditText = (EditText) v.findViewById(R.id.twitter_et);
		mEditText.addTextChangedListener(this);
		// Inserting through the Editable fires afterTextChanged, so the counter already reflects
		// any prefilled text.
		if (mText != null)
			mEditText.getText().insert(0, mText);

		// With a saved login the message area is shown at once; otherwise checkLoginValid has
		// already started the OAuth flow and the WebView stays in place.
		if (checkLoginValid())
			showMessageArea();

	}

	/**
	 * Besides answering, this starts the request-token task when no usable login is stored, so
	 * each call without a login starts another request.
	 */
	private boolean checkLoginValid() {
		boolean isLoginValid = false;
		String token = mPreferences.getString(OAUTH_TOKEN, null);
		String secret = mPreferences.getString(OAUTH_TOKEN_SECRET, null);
		isLoginValid = token != null && secret != null && token.length() != 0 && secret.length() != 0;
		if (!isLoginValid) {
			new GetRequestTokenTask().execute();
		}
		return isLoginValid;
	}

	private void loadUrl(String url) {
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Uses commit, which writes synchronously, so isLogined sees all three values as soon as this
	 * returns.
	 */
	private void storeAccessToken(AccessToken token) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(OAUTH_TOKEN, token.getToken());
		editor.putString(OAUTH_TOKEN_SECRET, token.getTokenSecret());
		editor.putString(OAUTH_SCREEN_NAME, token.getScreenName());
		editor.commit();
	}

	/**
	 * In login-only mode the dialog closes here, which runs onDismiss and the target fragment's
	 * callback; otherwise the WebView is swapped for the post area.
	 */
	private void showMessageArea() {
		if (mLoginOnly)
			dismiss();
		else {
			View v = getView();
			v.findViewById(R.id.twitter_wv).setVisibility(View.GONE);
			v.findViewById(R.id.twitter_rl_post).setVisibility(View.VISIBLE);
		}
	}

	private class TwitterWebViewClient extends WebViewClient {

		/**
		 * Returns true only for callback-scheme URLs, keeping the WebView from loading them, while
		 * other URLs load normally. A callback carrying oauth_token continues the login; one
		 * without it means the user cancelled or denied access.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			Uri uri = Uri.parse(url);
			if (uri != null && uri.getScheme().equals(OAUTH_CALLBACK_SCHEME)) {
				String oauth_token = uri.getQueryParameter("oauth_token");
				if (oauth_token != null) {
					String oauth_verifier = uri.getQueryParameter("oauth_verifier");
					new GetAccessTokenTask().execute(new String[] { oauth_verifier });

				} else {
					// login canceled or denied by the user
					dismiss();
				}
				handled = true;
			}
			return handled;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mWebView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs the network call off the main thread; a TwitterException yields null, which
	 * onPostExecute turns into an error toast and dismissal.
	 */
	private class GetRequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		@Override
		protected RequestToken doInBackground(Void... params) {
			RequestToken rt = null;
			try {
				rt = mTwitter.getOAuthRequestToken(OAUTH_CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return rt;
		}

		@Override
		protected void onPostExecute(RequestToken token) {
			if (token != null) {
				mRequestToken = token;
				loadUrl(token.getAuthorizationURL());
			} else {
				Toast.makeText(getActivity(), getString(R.string.share_twitter_error), Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
	}

	/**
	 * Exchanges the verifier from the callback for an access token using the pending
	 * mRequestToken; a null result is handled like a failed request token.
	 */
	private class GetAccessTokenTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... oauthVerifier) {
			AccessToken at = null;
			try {
				at = mTwitter.getOAuthAccessToken(mRequestToken, oauthVerifier[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return at;
		}

		@Override
		protected void onPostExecute(AccessToken token) {
			// Cleared in both branches, so any later login starts from a fresh request token.
			mRequestToken = null;
			if (token != null) {
				storeAccessToken(token);
				showMessageArea();
			} else {
				Toast.makeText(getActivity(), getString(R.string.share_twitter_error), Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
	}

	/**
	 * Sends only non-empty text; the progress bar is shown and both buttons are disabled until the
	 * post task finishes and dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.twitter_bt_send) {
			String text = mEditText.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				getView().findViewById(R.id.pb).setVisibility(View.VISIBLE);
				StatusUpdate updates = new StatusUpdate(text);
				// The anonymous subclass keeps TwitterPostTask's toast through super, then hides
				// the progress bar and closes the dialog; getView is null-checked because the view
				// may be gone by then.
				new TwitterPostTask(getActivity(), mPreferences.getString(OAUTH_TOKEN, null),
						mPreferences.getString(OAUTH_TOKEN_SECRET, null)) {
					@Override
					protected void onPostExecute(TwitterResponse result) {
						super.onPostExecute(result);
						View view = getView();
						if (view != null)
							view.findViewById(R.id.pb).setVisibility(View.GONE);
						dismiss();
					};
				}.execute(updates);
				getView().findViewById(R.id.twitter_bt_send).setEnabled(false);
				getView().findViewById(R.id.twitter_bt_cancel).setEnabled(false);
			}
		} else if (v.getId() == R.id.twitter_bt_cancel)
			dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Example: a 50-character text holding one 30-character http URL gives 140 - 50 = 90, then 90
	 * + 30 - 20 = 100 remaining.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String text = mEditText.getText().toString();
		int count = MAX_LENGTH - text.length();
		List<String> urls = mExtractor.extractURLs(text);
		// Each URL's own length is given back and replaced by a fixed cost of 21 for URLs starting
		// with https and 20 otherwise.
		for (String url : urls) {
			// URLs count with a fixed shortened length instead of their own
			count += url.length();

			if (url.startsWith("https")) {
				count -= 21;
			} else {
				count -= 20;
			}

		}
		mTvCount.setText(String.valueOf(count));
		InputFilter[] filters = mEditText.getFilters();
		// At exactly zero remaining the editor is capped at its current length so no more
		// characters can be typed; at any other count an existing cap is removed.
		if (count == 0) {
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(text.length()) });
		} else if (filters != null && filters.length > 0) {
			mEditText.setFilters(NO_FILTERS);
		}
	}

	/**
	 * Uses the same test as checkLoginValid, both values non-empty, but starts no login and needs
	 * no dialog instance.
	 */
	public static boolean isLogined(Context context) {
		SharedPreferences perfs = context.getSharedPreferences(TwitterDialog.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String keyToken = perfs.getString(TwitterDialog.OAUTH_TOKEN, null);
		String keyTokenSecret = perfs.getString(TwitterDialog.OAUTH_TOKEN_SECRET, null);
		boolean available = !TextUtils.isEmpty(keyToken) && !TextUtils.isEmpty(keyTokenSecret);
		return available;
	}

	public static String getOauthScreenName(Context context) {
		SharedPreferences perfs = context.getSharedPreferences(TwitterDialog.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return perfs.getString(TwitterDialog.OAUTH_SCREEN_NAME, null);
	}

	/**
	 * Writing null removes the keys, so isLogined then returns false; cookies are cleared so the
	 * next login in the WebView starts without the previous session.
	 */
	public static void logout(Context context) {
		SharedPreferences perfs = context.getSharedPreferences(TwitterDialog.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perfs.edit();
		editor.putString(OAUTH_TOKEN, null);
		editor.putString(OAUTH_TOKEN_SECRET, null);
		editor.putString(OAUTH_SCREEN_NAME, null);
		editor.commit();

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Opens the dialog in login-only mode; a listener that is a Fragment becomes the target
	 * fragment so onDismiss can reach it. Any dialog already shown under the tag "dlg" is removed
	 * in the same transaction, and exceptions from show are ignored.
	 */
	public static void login(Activity context, OnTwitterDialogOverFragmentDismissListener listener) {
		DialogFragment dlg = TwitterDialog.newInstance(context, true);
		if (listener instanceof Fragment) {
			dlg.setTargetFragment((Fragment) listener, 0);
		}
		if (dlg != null) {
			FragmentTransaction ft = context.getFragmentManager().beginTransaction();
			Fragment prev = context.getFragmentManager().findFragmentByTag("dlg");
			if (prev != null) {
				ft.remove(prev);
			}
			try {
				dlg.show(ft, "dlg");
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Fragment fragment = getTargetFragment();
		// Notifies only a target fragment that implements the listener, on every dismissal path:
		// cancel, failed login, login-only success and finished post.
		if (fragment != null && (fragment instanceof OnTwitterDialogOverFragmentDismissListener)) {
			((OnTwitterDialogOverFragmentDismissListener) fragment).onTwitterDialogDismiss();
		}
		super.onDismiss(dialog);
	}

}
