/*
 * Shows a poll screen: the main poll with its question and one tappable field per choice, a button
 * for the results, and teasers for further polls. onCreate and onNewIntent load the poll data
 * through LoaderThreadGeneric, and mThreadResultListener routes each answer by its type tag to
 * buildView or, for results, to buildResult. A tap on a choice starts TransmitVoteTask after a 200
 * ms delay. The task posts the vote over HTTP, records it in the local database on success and
 * then requests the results. Three flags shared by these steps decide whether a tap may vote: a
 * pending vote, requested results or an earlier recorded vote each block it.
 */
package de.obvovan.tagesschau;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.obvovan.tagesschau.dataset.DatasetPoll;
import de.obvovan.tagesschau.dataset.items.Poll;
import de.obvovan.tagesschau.dataset.items.PollResult;
import de.obvovan.tagesschau.dataset.items.PollSingleResult;
import de.obvovan.tagesschau.db.DatabaseCore;
import de.obvovan.tagesschau.listener.PollTeaserClickListener;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.NetworkUtils;
import de.obvovan.tagesschau.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PollOverlay extends Activity
{
    /*
     * constants
     */
    private final byte LOAD_COMPLETE_POLL = 0;
    /**
     * Type tags for the shared mThreadResultListener: LOAD_COMPLETE_POLL (0) routes to buildView,
     * LOAD_COMPLETE_POLL_RESULT (1) to buildResult.
     */
    private final byte LOAD_COMPLETE_POLL_RESULT = 1;

    /*
     * gui
     */
    private ProgressBar mSpinnerPageLoad;
    private ScrollView mSvTeaserList;
    private LinearLayout mLlTeaserList;
    private TextView mTvStatus;
    private PollTeaserClickListener mPollClickListener;
    private LayoutInflater mInflater;
    private View mVActionArea;
    private View mVInfoArea;

    /*
     * data
     */
    private String mDetailsURL;
    private DatasetPoll mDsPoll;
    /**
     * Id of the main poll, set in buildView; sent with each vote and searched for in the server
     * response.
     */
    private String mSophoraId;

    /**
     * Voting guards: mPollLocked blocks taps while a vote is pending, mResultCalled is set once
     * results are requested, and mAlreadyVotedFor comes from the local database. A tap votes only
     * when all three are false.
     */
    private boolean mPollLocked = false;
    private boolean mResultCalled = false;
    private boolean mAlreadyVotedFor = false;

    /**
     * Outer views of the main poll's choice fields, in the order of poll.getChoiceIndexes().
     * buildResult pairs them by position with the result indexes, so both lists have to be in the
     * same order.
     */
    private ArrayList<View> mChoiceFields = new ArrayList<>();
    private ThreadResultListener mThreadResultListener = new ThreadResultListener()
    {
        public void onResult(ThreadResult res)
        {
            switch (res.getType())
            {
                case LOAD_COMPLETE_POLL:
                    mDsPoll = (DatasetPoll) res.getObject();
                    buildView();
                    break;
                case LOAD_COMPLETE_POLL_RESULT:
                    PollResult rs = (PollResult) res.getObject();
                    // A null result is dropped without touching the views.
                    if (rs != null)
                        buildResult(rs);
                    break;
            }
        }
    };
    private View.OnClickListener mChoiceFieldClickListener = new View.OnClickListener()
    {
        public void onClick(final View view)
        {
            if (!mResultCalled && !mAlreadyVotedFor && !mPollLocked)
            {
                // Locking before the delay means a second tap within the 200 ms, or while the
                // upload runs, is ignored.
                mPollLocked = true;
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // send vote

                        try
                        {
                            // The tag holds the choice index that buildView set on this view.
                            final String index = (String) view.getTag();
                            // A vote needs a poll id longer than two characters and an index;
                            // otherwise the lock is released below and the server is not
                            // contacted.
                            if (mSophoraId != null && mSophoraId.length() > 2 && index != null)
                            {
                                new TransmitVoteTask().execute(index);
                                return;
                            }
                        } catch (Exception e)
                        {
                            // ignore
                        }

                        // The lock is released here only when no task was started. Otherwise
                        // onPostExecute releases it after requesting the results, which sets
                        // mResultCalled and blocks further votes.
                        mPollLocked = false;
                    }
                }, 200);

            }
        }
    };
    private View.OnClickListener mResultBtClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            loadPollResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.poll_overlay);
        // Color 0 is fully transparent, so the window background shows nothing behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        mSpinnerPageLoad = (ProgressBar) findViewById(R.id.poll_overlay_pb_spinner);
        mSvTeaserList = (ScrollView) findViewById(R.id.poll_overlay_sv_list);
        mLlTeaserList = (LinearLayout) findViewById(R.id.poll_overlay_ll_teaserlist);
        mTvStatus = (TextView) findViewById(R.id.poll_overlay_status_tv_message);
        mPollClickListener = new PollTeaserClickListener(this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();
        // Without this extra, mDetailsURL stays null and the loader receives null.
        if (intent.hasExtra("detailsURL"))
            mDetailsURL = intent.getStringExtra("detailsURL");

        loadContent(false);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A reused instance takes the new poll address, which is null if the extra is absent. The
        // guards are reset so the new poll can be voted on.
        mDetailsURL = intent.getStringExtra("detailsURL");

        mPollLocked = false;
        mResultCalled = false;
        mAlreadyVotedFor = false;

        loadContent(false);

        super.onNewIntent(intent);
    }

    private void loadPollResult()
    {
        // Set before the request, so voting stays closed even if the result never arrives.
        mResultCalled = true;
        if (mVActionArea != null)
            mVActionArea.findViewById(R.id.poll_overlay_action_pb_spinner).setVisibility(View.VISIBLE);
        // The result arrives at mThreadResultListener with type LOAD_COMPLETE_POLL_RESULT and goes
        // to buildResult.
        new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_POLL_RESULT, mThreadResultListener, LOAD_COMPLETE_POLL_RESULT, mSophoraId,
                false, false).execute();
    }

    /**
     * The reloading flag is only handed to the loader; every caller here passes false.
     */
    private void loadContent(boolean reloading)
    {
        if (NetworkUtils.isOnline(getApplicationContext()))
        {
            mSpinnerPageLoad.setVisibility(View.VISIBLE);
            mSvTeaserList.setVisibility(View.GONE);
            mTvStatus.setText(R.string.status_loading);
            new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_POLLS, mThreadResultListener, LOAD_COMPLETE_POLL, mDetailsURL, reloading, false).execute();
        } else
        {
            // When offline, no request is made and nothing retries; the status text replaces the
            // spinner.
            mSpinnerPageLoad.setVisibility(View.INVISIBLE);
            mTvStatus.setText(R.string.error_status_offline);
        }
    }

    private void buildView()
    {
        if (mDsPoll != null)
        {
            // Clearing both the container and mChoiceFields keeps a reload from stacking old
            // fields or pairing results with stale views.
            mLlTeaserList.removeAllViews();
            mChoiceFields.clear();

            // main poll content
            LinearLayout cPoll = (LinearLayout) mInflater.inflate(R.layout.ll_container_with_background, mLlTeaserList, false);
            Poll poll = mDsPoll.getMainPoll();
            if (poll != null)
            {
                mSophoraId = poll.getSophoraId();

                DatabaseCore db = DatabaseCore.getInstance(getApplicationContext());
                // Looked up by poll id and raw date, the same pair that TransmitVoteTask stores
                // after a successful vote.
                mAlreadyVotedFor = db.getPollsTableContainsSophoraId(mSophoraId, poll.getDateStringRaw());

                TextView tv;

                // date
                tv = (TextView) mInflater.inflate(R.layout.poll_date, cPoll, false);
                tv.setText(poll.getDateString());
                cPoll.addView(tv);

                // headline
                tv = (TextView) mInflater.inflate(R.layout.poll_headline, cPoll, false);
                tv.setText(poll.getHeadline());
                cPoll.addView(tv);

                // text
                tv = (TextView) mInflater.inflate(R.layout.poll_text, cPoll, false);
                tv.setText(poll.getQuestionSpanned());
                cPoll.addView(tv);

                // info area
                mVInfoArea = mInflater.inflate(R.layout.poll_infoarea, null);
                cPoll.addView(mVInfoArea);

                // spacer
                mInflater.inflate(R.layout.home_list_spacer, cPoll);

                // build choice fields
                String[] choiceIndexes = poll.getChoiceIndexes();
                if (choiceIndexes != null)
                {
                    View parent;
                    View v;
                    for (int i = 0; i < choiceIndexes.length; i++)
                    {
                        // Each field's inner view carries the choice index as its tag and gets the
                        // vote listener. The outer view is kept so buildResult can reach the
                        // result label and bar.
                        parent = mInflater.inflate(R.layout.poll_choice_field, cPoll, false);
                        v = parent.findViewById(R.id.poll_choice_field_ll_choice);
                        v.setTag(choiceIndexes[i]);
                        v.setOnClickListener(mChoiceFieldClickListener);
                        mChoiceFields.add(parent);

                        tv = (TextView) parent.findViewById(R.id.poll_choice_field_tv_headline);
                        tv.setText(poll.getChoiceValueByKey(choiceIndexes[i]));

                        cPoll.addView(parent);
                    }
                }

                // view results button
                mVActionArea = mInflater.inflate(R.layout.poll_overlay_action_area, cPoll, false);
                // The results button; buildResult hides it and shows the total vote count in its
                // place.
                View parent = mVActionArea.findViewById(R.id.poll_overlay_action_button_tv_headline);
                parent.setVisibility(View.VISIBLE);
                parent.setOnClickListener(mResultBtClickListener);
                cPoll.addView(mVActionArea);

                mLlTeaserList.addView(cPoll);

                // spacer
                mInflater.inflate(R.layout.home_list_spacer, mLlTeaserList);
            }

            // other open polls
            if (mDsPoll.getHasPolls())
            {
                // Further polls become teasers tagged with their details address, and
                // PollTeaserClickListener handles the tap.
                ArrayList<Poll> polls = mDsPoll.getPolls();
                Poll p;
                TextView tv;
                View parent;

                for (int i = 0; i < polls.size(); i++)
                {
                    p = polls.get(i);
                    parent = mInflater.inflate(R.layout.poll_teaser, mLlTeaserList, false);

                    parent.setTag(p.getDetailsURL());
                    parent.setOnClickListener(mPollClickListener);

                    tv = (TextView) parent.findViewById(R.id.poll_teaser_tv_headline);
                    tv.setText(p.getHeadline());

                    mLlTeaserList.addView(parent);
                }
            }

            mSvTeaserList.setVisibility(View.VISIBLE);
            mSpinnerPageLoad.setVisibility(View.INVISIBLE);

            // A user who has already voted gets the results automatically, 200 ms after the view
            // is built, through the same path as the results button; this also sets mResultCalled.
            if (mAlreadyVotedFor)
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        mResultBtClickListener.onClick(null);
                    }
                }, 200);
        } else
        {
            // A failed load: the message replaces the spinner.
            mSvTeaserList.setVisibility(View.INVISIBLE);
            mSpinnerPageLoad.setVisibility(View.INVISIBLE);
            mTvStatus.setText(R.string.error_status_no_valid_data);
        }
    }

    private void buildResult(PollResult pollResult)
    {
        try
        {
            if (mVActionArea != null)
            {
                if (pollResult != null)
                {
                    String s = "";
                    // The info text starts as the already-voted note for users who voted, and
                    // stays empty otherwise.
                    if (mAlreadyVotedFor)
                        s = getResources().getString(R.string.poll_alreadyvoted);

                    // An attention text replaces the note; if the user has voted, the short note
                    // is put in front of it, separated by a blank line.
                    if (pollResult.getHasAttention() && mVInfoArea != null)
                    {
                        if (s != null && s.length() > 2)
                            s = getResources().getString(R.string.poll_alreadyvoted_short) + "\n\n" + pollResult.getAttention();
                        else
                            s = pollResult.getAttention();
                    }

                    // Texts of two characters or fewer count as empty and leave the info area as
                    // it is.
                    if (s != null && s.length() > 2)
                    {
                        TextView textView = (TextView) mVInfoArea.findViewById(R.id.poll_info_area_tv_text);
                        textView.setText(s);
                        mVInfoArea.setVisibility(View.VISIBLE);
                    }

                    // Number of choices in the result, compared below against both the shown
                    // fields and the index list.
                    int receivedVotes = pollResult.getNumberOfChoices();
                    mVActionArea.findViewById(R.id.poll_overlay_action_button_tv_headline).setVisibility(View.GONE);
                    View parent = mVActionArea.findViewById(R.id.poll_overlay_action_ll_result);
                    TextView textView = (TextView) parent.findViewById(R.id.poll_overlay_action_result_tv_value);
                    textView.setText(String.valueOf(pollResult.getTotalVotes()));
                    parent.setVisibility(View.VISIBLE);

                    TextView textView1;
                    View barView;
                    FontTextView choice;

                    String[] indexes;
                    PollSingleResult singleResult;
                    float ratio;
                    indexes = pollResult.getResultIndexes();
                    // Bars are drawn only when all three counts agree; otherwise only the total
                    // vote count is shown.
                    if (receivedVotes == mChoiceFields.size() && indexes != null && receivedVotes == indexes.length)
                    {
                        for (int i = 0; i < receivedVotes; i++)
                        {
                            parent = mChoiceFields.get(i);

                            parent.findViewById(R.id.poll_choice_result_ll_label).setVisibility(View.VISIBLE);

                            choice = (FontTextView) parent.findViewById(R.id.poll_choice_field_tv_headline);
                            choice.setBackgroundResource(0);
                            choice.setPadding(0, 0, 0, 0);
                            choice.setFont("TheSans-B7Bold.otf");

                            textView1 = (TextView) parent.findViewById(R.id.poll_choice_result_tv_facts);
                            barView = parent.findViewById(R.id.poll_choice_result_v_bar);

                            singleResult = pollResult.getPollResultForIndex(indexes[i]);

                            // text
                            s = singleResult.getPercent();
                            // A trailing percent sign is added if missing, so "42" becomes "42%"
                            // while "42%" stays unchanged.
                            if (!s.endsWith("%"))
                                s += "%";
                            textView1.setText(s);

                            // bar width
                            ratio = singleResult.getPercentNumeric() * 0.01f;
                            ClipDrawable toSet = (ClipDrawable) barView.getBackground();
                            // ClipDrawable levels run from 0 to 10000, so a 37.5 percent share
                            // gives ratio 0.375 and level 3750, clipping the bar background to
                            // that fraction.
                            toSet.setLevel((int) (10000 * ratio));
                            barView.setVisibility(View.VISIBLE);
                            barView.invalidate();
                        }
                    }
                }

                // The spinner is hidden whether or not bars were drawn; an exception above is
                // swallowed and skips this step.
                mVActionArea.findViewById(R.id.poll_overlay_action_pb_spinner).setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            // ignore
        }
    }

    /**
     * Posts the vote as a form to the poll host from shared preferences, falling back to
     * ConnectionHandler.POLL_HOST. Returns the response body, or null after any failure, in which
     * case the exception message is shown as a toast.
     */
    private String transmitVote(String sophoraId, String choiceIndex)
    {
        String response = null;
        DefaultHttpClient httpclient = null;

        try
        {
            httpclient = new DefaultHttpClient();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF_8");
            HttpProtocolParams.setUseExpectContinue(params, false);
            httpclient.setParams(params);

            HttpPost httppost = new HttpPost(Prefs.getSharedPreferences(getApplicationContext())
                    .getString(ConnectionHandler.KEY_POLL_HOST, ConnectionHandler.POLL_HOST) + "umfrage/poll_dbsave.php");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pollRadio", choiceIndex));
            nameValuePairs.add(new BasicNameValuePair("idPoll", sophoraId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // BasicResponseHandler returns the body as a string and throws for status codes of 300
            // and above, which lands in the catch below.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            response = httpclient.execute(httppost, responseHandler);
        } catch (Exception e)
        {
            // runs on a background thread, so the toast has to be posted to the ui thread
            final String message = e.getMessage();
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } finally
        {
            // Shutting down the connection manager releases the client's connections after success
            // and failure alike.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }

        return response;
    }

    /**
     * Runs transmitVote off the ui thread and handles the outcome back on it.
     */
    private class TransmitVoteTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... choice)
        {
            // Reads mSophoraId when the task runs, not when the tap happened.
            return transmitVote(mSophoraId, choice[0]);
        }

        @Override
        protected void onPostExecute(String e)
        {
            super.onPostExecute(e);

            String text;
            // The response is judged by its content: first the closed-poll phrase, then the poll
            // id echoed back, which counts as success. Null and any other text give the
            // unknown-response toast.
            if (e != null && e.contains("ist geschlossen"))
                text = "Die Umfrage ist bereits geschlossen.";
            else if (e != null && e.contains(mSophoraId))
            {
                DatabaseCore db = DatabaseCore.getInstance(getApplicationContext());
                // Recording the vote makes the next buildView set mAlreadyVotedFor for this poll.
                db.insertPollContent(mSophoraId, mDsPoll.getMainPoll().getDateStringRaw());
                text = "Ihre Antwort wurde erfolgreich übermittelt.";
            } else
                text = "Unbekannte Serverantwort beim Übermitteln der Antwort.";

            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            // Results are requested after every outcome, which sets mResultCalled, so releasing
            // the lock afterwards does not allow a second vote.
            mResultBtClickListener.onClick(null);
            mPollLocked = false;
        }
    }
}
