package de.obvovan.tagesschau.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetArticle;
import de.obvovan.tagesschau.dataset.items.Paragraph;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.NetworkUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;

/**
 * Fragment, which displays the imprint and the dataprotection-declaration.
 */
public class PreferenceImprint extends Fragment {

	private LayoutInflater mInflater;

	private Context mContext;

	private LinearLayout mContainerImprint;
	private LinearLayout mContainerDataProtection;

	private View mPbImprint;
	private View mPbDataProtection;

	private final byte LOAD_COMPLETE_IMPRESSUM = 1;
	private final byte LOAD_COMPLETE_DATAPROTECTION = 2;

	private TrackerLocator mTrackerLocator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		// The instance survives configuration changes, so onCreate runs only once; onAttach sets
		// mContext for each new activity.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the root's layout params are ignored; the framework attaches the
		// returned view itself.
		View v = inflater.inflate(R.layout.preference_imprint, null);

		// Stays "0.0" when the package lookup throws or returns no info.
		String appVersion = "0.0";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (pInfo != null) {
				appVersion = pInfo.versionName;
			}
		} catch (Exception e) {
		}
		// appVersion is reassigned above, so the anonymous listener needs this final copy.
		final String currentVersion = appVersion;
		TextView tv = (TextView) v
				.findViewById(R.id.preference_imprint_version_tv_text);
		tv.setText("Version " + appVersion);

		v.findViewById(R.id.preference_imprint_bt_contact).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendFeedbackMail(currentVersion);
					}
				});

		mInflater = inflater;
		// Both loads start before onActivityCreated has looked up the containers and progress
		// views; their results must not arrive before that lookup.
		loadImprintContent(false);
		loadDataProtectionContent(false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// look up the containers and progressbars
		View v = getView();

		// Containers and progress views are looked up here, not in onCreateView. The result
		// callbacks write into these fields.
		mContainerImprint = (LinearLayout) v
				.findViewById(R.id.preference_imprint_ll_imprint);
		mContainerDataProtection = (LinearLayout) v
				.findViewById(R.id.preference_imprint_ll_dataprotection);

		mPbImprint = v.findViewById(R.id.preference_imprint_pb_imprint);
		mPbDataProtection = v
				.findViewById(R.id.preference_imprint_pb_dataprotection);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mTrackerLocator = new TrackerLocator(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mTrackerLocator is created in onAttach, which always runs before onResume.
		if (mTrackerLocator.isTrackingEnabled()) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
		}
	}

	/**
	 * Starts a reload of the imprint.
	 * 
	 * @param autoReload
	 *            passed on to the loader thread
	 */
	private void loadImprintContent(boolean autoReload) {
		// The result comes back tagged LOAD_COMPLETE_IMPRESSUM. This request passes null where the
		// data-protection request passes "dp"; the rest of the arguments match.
		new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_IMPRESSUM,
				mThreadResultListener, LOAD_COMPLETE_IMPRESSUM, null,
				autoReload, false).execute();
	}

	/**
	 * Starts a reload of the data-protection.
	 * 
	 * @param autoReload
	 *            passed on to the loader thread
	 */
	private void loadDataProtectionContent(boolean autoReload) {
		// The result comes back tagged LOAD_COMPLETE_DATAPROTECTION, which is how onResult tells
		// the two loads apart.
		new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_IMPRESSUM,
				mThreadResultListener, LOAD_COMPLETE_DATAPROTECTION, "dp",
				autoReload, false).execute();
	}

	/**
	 * Callback for messages sent from LoaderThreadGeneric
	 */
	private ThreadResultListener mThreadResultListener = new ThreadResultListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onResult(ThreadResult result) {
			switch (result.getType()) {
			// These case labels compile only while both tags stay final with constant
			// initializers.
			case LOAD_COMPLETE_IMPRESSUM:
				DatasetArticle ds = (DatasetArticle) result.getObject();
				// INVISIBLE keeps the progress view's space in the layout. It is hidden even when
				// the load failed and the dataset is null.
				mPbImprint.setVisibility(View.INVISIBLE);
				buildImprint(ds);
				break;
			case LOAD_COMPLETE_DATAPROTECTION:
				DatasetArticle ds2 = (DatasetArticle) result.getObject();
				mPbDataProtection.setVisibility(View.INVISIBLE);
				buildDataProtection(ds2);
				break;
			}
		}
	};

	/**
	 * Builds the contents of the imprint out of the depending dataset.
	 * 
	 * @param ds
	 *            loaded imprint, or null if loading failed
	 */
	private void buildImprint(final DatasetArticle ds) {
		// A null dataset means loading failed; the else branch shows the message view instead.
		if (ds != null) {
			Story story = ds.getStory();
			// article headline
			TextView tv = (TextView) mContainerImprint
					.findViewById(R.id.preference_imprint_header_tv_imprint);
			tv.setText(story.getHeadline());
			// hide message (e.g. if it currently was setted)
			mContainerImprint.findViewById(
					R.id.preference_imprint_tv_message_imprint).setVisibility(
					View.GONE);

			// fill all paragraphs
			Paragraph p;
			View view;
			ArrayList<Paragraph> paragraphs = ds.getAllParagraphs();
			if (paragraphs != null) {
				for (int i = 0; i < paragraphs.size(); i++) {
					p = paragraphs.get(i);
					// Only types 0, 1 and 2 are rendered. Any other type adds nothing, not even a
					// spacer.
					switch (p.getParagraphType()) {
					// Passing the container as root attaches the spacer directly. It is added even
					// when the paragraph has no text.
					case 0: // text
						// if there was a text before or a headline there will
						// be a spacer needed
						mInflater.inflate(R.layout.home_list_spacer,
								mContainerImprint);

						if (p.getHasText()) {
							// The view is inflated without a parent and then added by hand, so the
							// container's default layout params apply.
							view = mInflater.inflate(R.layout.settings_text,
									null);
							tv = (TextView) view
									.findViewById(R.id.article_text_tv_text);
							tv.setText(p.getSpannedText());
							mContainerImprint.addView(view);
						}
						if (p.getBoxType() != 0) {
							switch (p.getBoxType()) {
							default:
								break;
							}
						}
						break;

					case 1: // headline
						// if there was a text before or a headline there will
						// be a spacer needed
						mInflater.inflate(R.layout.home_list_spacer,
								mContainerImprint);

						if (p.getHasText()) {
							// headline
							view = mInflater.inflate(
									R.layout.preference_paragraph_headline,
									null);
							// The headline layout's root is itself the TextView.
							tv = (TextView) view;
							tv.setText(p.getSpannedText());
							mContainerImprint.addView(view);
						}
						break;

					case 2: // media url
						// if there was a text a headline or a media-url
						// before there will be a spacer needed
						mInflater.inflate(R.layout.home_list_spacer,
								mContainerImprint);

						if (p.getHasText()) {
							// Each media paragraph gets its own WebView. mContext is used, as
							// the fragment may already be detached when the result arrives.
							WebView web = new WebView(mContext);
							WebSettings settings = web.getSettings();
							settings.setTextSize(WebSettings.TextSize.SMALLER);
							web.setBackgroundColor(mContext.getResources().getColor(R.color.header_blue));
							// If parsing the text as a Uri throws, the raw paragraph text is
							// loaded instead.
							try {
								web.loadData(Uri.parse(p.getText())
										.toString(), "text/html", "utf-8");
							} catch (Exception e) {
								web.loadData(p.getText(), "text/html",
										"utf-8");
							}
							mContainerImprint.addView(web);
						}
						break;
					}
				}
			}
			// append a small spacer to define an end-mark
			mInflater.inflate(R.layout.home_list_spacer_small,
					mContainerImprint);
		} else {
			TextView tv = (TextView) mContainerImprint
					.findViewById(R.id.preference_imprint_tv_message_imprint);
			tv.setVisibility(View.VISIBLE);
			// The error text depends on connectivity when the failure is shown: invalid data if
			// online, no offline content otherwise.
			if (NetworkUtils.isOnline(mContext)) {
				tv.setText(mContext.getString(R.string.error_status_no_valid_data));
			} else {
				tv.setText(mContext.getString(R.string.error_status_no_offline_content));
			}
		}
	}

	/**
	 * Builds the contents of the data-protection-declaration out of the
	 * depending dataset.
	 * 
	 * @param ds
	 *            loaded data-protection-declaration, or null if loading failed
	 */
	private void buildDataProtection(final DatasetArticle ds) {
		// Mirrors buildImprint step for step with the data-protection views. A change to one
		// usually belongs in both.
		if (ds != null) {
			Story story = ds.getStory();
			// article headline
			TextView tv = (TextView) mContainerDataProtection
					.findViewById(R.id.preference_imprint_header_tv_dataprotection);
			tv.setText(story.getHeadline());
			// hide message (e.g. if it currently was setted)
			mContainerDataProtection
					.findViewById(
							R.id.preference_imprint_tv_message_dataprotection)
					.setVisibility(View.GONE);

			// fill all paragraphs
			Paragraph p;
			View view;
			ArrayList<Paragraph> paragraphs = ds.getAllParagraphs();
			if (paragraphs != null) {
				for (int i = 0; i < paragraphs.size(); i++) {
					p = paragraphs.get(i);
					switch (p.getParagraphType()) {
					case 0: // text
						// if there was a text before or a headline there will
						// be a spacer needed
						mInflater.inflate(R.layout.home_list_spacer,
								mContainerDataProtection);

						if (p.getHasText()) {
							view = mInflater.inflate(R.layout.settings_text,
									null);
							tv = (TextView) view
									.findViewById(R.id.article_text_tv_text);
							tv.setText(p.getSpannedText());
							mContainerDataProtection.addView(view);
						}
						if (p.getBoxType() != 0) {
							switch (p.getBoxType()) {
							default:
								break;
							}
						}
						break;

					case 1: // headline
						// if there was a text before or a headline there will
						// be a spacer needed
						mInflater.inflate(R.layout.home_list_spacer,
								mContainerDataProtection);

						if (p.getHasText()) {
							// headline
							view = mInflater.inflate(
									R.layout.preference_paragraph_headline,
									null);
							tv = (TextView) view;
							tv.setText(p.getSpannedText());
							mContainerDataProtection.addView(view);
						}
						break;

					case 2: // media url
						// if there was a text a headline or a media-url
						// before there will be a spacer needed
						mInflater.inflate(R.layout.home_list_spacer,
								mContainerDataProtection);

						if (p.getHasText()) {
							WebView web = new WebView(mContext);
							WebSettings settings = web.getSettings();
							settings.setTextSize(WebSettings.TextSize.SMALLER);
							web.setBackgroundColor(mContext.getResources().getColor(R.color.header_blue));
							try {
								web.loadData(Uri.parse(p.getText())
										.toString(), "text/html", "utf-8");
							} catch (Exception e) {
								web.loadData(p.getText(), "text/html",
										"utf-8");
							}
							mContainerDataProtection.addView(web);
						}
						break;
					}
				}
			}
			// append a small spacer to define an end-mark
			mInflater.inflate(R.layout.home_list_spacer_small,
					mContainerDataProtection);
		} else {
			TextView tv = (TextView) mContainerDataProtection
					.findViewById(R.id.preference_imprint_tv_message_dataprotection);
			tv.setVisibility(View.VISIBLE);
			if (NetworkUtils.isOnline(mContext)) {
				tv.setText(mContext.getString(R.string.error_status_no_valid_data));
			} else {
				tv.setText(mContext.getString(R.string.error_status_no_offline_content));
			}
		}
	}

	/**
	 * Open a mail client to send feedback. Device details are provided in the
	 * mail's body.
	 * 
	 * @param appVersion
	 *            displayed client version
	 */
	private void sendFeedbackMail(String appVersion) {

		// The body carries the version, Build.FINGERPRINT and Build.MODEL so feedback can be
		// matched to the device.
		String mailText = "Liebes Tagesschau Team,\n\n\n\n\n-------------------------------------------\n"
				+ "Feedback zu Programmversion:\n"
				+ appVersion
				+ "\n\n"
				+ "Mein System:\n"
				+ Build.FINGERPRINT
				+ "\n\n"
				+ "Mein Ger\u00e4temodell:\n" + Build.MODEL;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// EXTRA_EMAIL must be a String array; a single String is not read as a recipient.
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@newsroom.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"Feedback zur Tagesschau-Anwendung");
		intent.putExtra(Intent.EXTRA_TEXT, mailText);
		// The chooser is always shown, even if only one mail app is installed.
		startActivity(Intent.createChooser(intent, "Send mail..."));
	}

}
