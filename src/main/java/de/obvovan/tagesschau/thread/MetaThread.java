/*
 * Sends one request to a community server as an AsyncTask: verifying a user, posting a rating or
 * posting a comment, chosen by the TYPE_ constant given at construction. The server base address
 * comes from shared preferences under KEY_META_URL, with a built-in default. Every request carries
 * a Basic Authorization header built from the given credentials. doInBackground turns the outcome
 * into a ThreadResult holding a status byte for verification or a German message for rating and
 * comment. onPostExecute hands that result to the listener.
 */
package de.obvovan.tagesschau.thread;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import de.obvovan.tagesschau.model.Prefs;

public class MetaThread extends AsyncTask<Void, Void, ThreadResult> {

	/**
	 * These type codes also become the result type, so the listener learns which request finished.
	 */
	public static final byte TYPE_RATE = (byte) 100;
	public static final byte TYPE_COMMENT = (byte) 110;
	public static final byte TYPE_VERIFY = (byte) 0;

	/**
	 * Setting with the community server's address (ending in "/"); the default is its given URL.
	 */
	public static final String KEY_META_URL = "meta_url";
	/**
	 * The default ends in "/" because request paths are appended to the host directly.
	 */
	private static final String DEFAULT_META_URL = "https://meta.newsportal.example/";
    
    /** name */
    private String mUser = null;
    /** the rating in case of TYPE_RATE, the comment text in case of TYPE_COMMENT */
    private String mParam = null;
    
    /**
     * This field is used only by TYPE_COMMENT, which sends it as the subject field. The
     * six-argument constructor leaves it null.
     */
    private String mSubject = null;
    
    /**
     * The content id is sent as content_id for a rating and as nid for a comment.
     */
    private String mNidId = null;
    
    /**
     * This value is placed after "Basic " exactly as given, so the caller must pass the finished
     * header token.
     */
    private String mCreds = null;
    
    /** the type of the call for the server */
    private byte mType;
    
    /** handler to report back to */
    private ThreadResultListener mResultHandler;
    
    /**
     * default constructor
     * @param _user				the user to verify in case of TYPE_VERIFY
     * @param _creds			credentials for basic auth
     * @param _nid				content id in case of TYPE_RATE and TYPE_COMMENT
     * @param _param			rating in case of TYPE_RATE, comment in case of TYPE_COMMENT
     * @param _resultHandler	listener for the result
     * @param _type				the type of the call
     */
    public MetaThread(String _user, String _creds, String _nid, String _param, ThreadResultListener _resultHandler, byte _type) {
        // Delegates with a null subject; this form is for verify and rate calls.
        this(_user, _creds, _nid, _param, null, _resultHandler, _type);
    }
    
    public MetaThread(String _user, String _creds, String _nid, String _param, String _subject, ThreadResultListener _resultHandler, byte _type) {
        this.mType = _type;
        this.mUser = _user;
        this.mParam = _param;
        this.mSubject = _subject;
        this.mCreds = _creds;
        this.mNidId = _nid;
        this.mResultHandler = _resultHandler;
    }
    
    public void run() {
        ;
    }
    
    /**
     * Builds a new HTTP client for every run and shuts down its connection manager before
     * returning. Every case catches its own exceptions, so the shutdown at the end is always
     * reached.
     */
    protected ThreadResult doInBackground(Void... unused) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF_8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        httpclient.setParams(params);
        ThreadResult result = new ThreadResult();
        SharedPreferences prefs = Prefs.getSharedPreferences(null);
        // If there are no preferences or the key is unset, the default host is used. For example,
        // verify then requests the host plus "benutzer/" plus the URL-encoded user name.
        String host = prefs != null ? prefs.getString(KEY_META_URL, DEFAULT_META_URL) : DEFAULT_META_URL;
        // A type other than the three constants sets neither an object nor a type on the result.
        switch (mType) {
        	case TYPE_VERIFY:
        		try {
        			HttpGet httpget = new HttpGet(host + "benutzer/" + Uri.encode(mUser));
        			httpget.addHeader("Authorization", "Basic " + mCreds);
        			ResponseHandler<String> responseHandler = new BasicResponseHandler();
        			// BasicResponseHandler throws for any status of 300 or higher, so a refused
        			// check reaches the catch. The response body itself is discarded.
        			httpclient.execute(httpget, responseHandler);
        			// 1 means the user was verified. 2 covers every failure, whether it is a
        			// network error or a rejected status.
        			result.setObject(Byte.valueOf((byte) 1));
        		}
        		catch (Exception _e)                               { result.setObject(Byte.valueOf((byte) 2)); }
        		result.setType(mType);
        		break;
        	case TYPE_RATE:
        	    try {
        	        // The rating is posted as URL-encoded form fields. The value field carries
        	        // mParam unchanged and is declared as a percent.
        	        HttpPost httppost = new HttpPost(host + "services/rest/vote");
        	        httppost.addHeader("Authorization", "Basic " + mCreds);
        	        // A fixed User-Agent value is sent with both POST requests.
        	        httppost.setHeader("User-Agent", "GET /api/v1/id/39641/json HTTP/1.1\" 200 1908 \"-\" \"tagesschau/1.0.0.29 CFNetwork/467.12 Darwin/10.3.1");
        	        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded"+';'+"charset=\"UTF-8\"");
        	        httppost.setHeader("Accept", "application/json");
                    List<NameValuePair> form = new ArrayList<NameValuePair>();
                    form.add(new BasicNameValuePair("content_id", mNidId));
                    form.add(new BasicNameValuePair("tag", "vote"));
                    form.add(new BasicNameValuePair("value", mParam));
                    form.add(new BasicNameValuePair("content_type", "node"));
                    form.add(new BasicNameValuePair("value_type", "percent"));
        	        httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        	        String response = httpclient.execute(httppost, responseHandler);
        	        // BasicResponseHandler returns null when the reply has no entity. In that case
        	        // no message is set and only the type is.
        	        if (response != null) {
                        JSONObject json = new JSONObject(response);
                        // The vote_id key only picks the stronger wording. A JSON reply without it
                        // still counts as sent, while a body that is not JSON throws and gives the
                        // failure message.
                        boolean hasVote = json.has("vote_id");
                        if (hasVote) {
                            result.setObject("Bewertung wurde erfolgreich gesendet.");
                        }
                        else {
                            result.setObject("Bewertung wurde gesendet.");
                        }
        	        }
        	    }
        	    catch (Exception _e) {
        	    	result.setObject("Ihre Bewertung konnte nicht gesendet werden.");
        	        _e.printStackTrace();
        	    }
        	    // The type is set on success and on failure alike, so the listener can tell the
        	    // outcomes apart only by the message text.
        	    result.setType(mType);
        	    break;
        	case TYPE_COMMENT:
        	    try {
        	        // A comment posts nid, comment and subject. A null subject comes from the
        	        // six-argument constructor.
        	        HttpPost httppost = new HttpPost(host + "services/rest/comment");
        	        httppost.addHeader("Authorization", "Basic " + mCreds);
        	        httppost.setHeader("User-Agent", "GET /api/v1/id/39641/json HTTP/1.1\" 200 1908 \"-\" \"tagesschau/1.0.0.29 CFNetwork/467.12 Darwin/10.3.1");
        	        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded"+';'+"charset=\"UTF-8\"");
        	        httppost.setHeader("Accept", "application/json");
                    List<NameValuePair> form = new ArrayList<NameValuePair>();
                    form.add(new BasicNameValuePair("nid", mNidId));
                    form.add(new BasicNameValuePair("comment", mParam));
                    form.add(new BasicNameValuePair("subject", mSubject));
                    httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        	        String response = httpclient.execute(httppost, responseHandler);
        	        if (response != null) {
                        JSONObject json = new JSONObject(response);
                        // The cid key plays the same role that vote_id plays for ratings.
                        boolean hasVote = json.has("cid");
                        if (hasVote) {
                            result.setObject("Kommentar wurde erfolgreich gesendet.");
                        }
                        else {
                            result.setObject("Kommentar wurde gesendet.");
                        }
        	        }
        	    }
        	    catch (Exception _e) {
        	    	result.setObject("Kommentar konnte nicht gesendet werden.");
        	        _e.printStackTrace();
        	    }
        	    // As with rating, success and failure share this type.
        	    result.setType(mType);
        	    break;
        }
        httpclient.getConnectionManager().shutdown();
        return result;
    }
    
    @Override
    protected void onPostExecute(ThreadResult _metaResult) {
        super.onPostExecute(_metaResult);
        // Runs on the UI thread; the listener given at construction must be non-null.
        mResultHandler.onResult(_metaResult);
    }
    
}
