package de.obvovan.lib.backend.task;

import android.content.Context;
import android.os.AsyncTask;

import de.obvovan.lib.backend.dataset.BasicDO;
import de.obvovan.lib.backend.util.BusProvider;
import de.obvovan.lib.kompost.log.LL;
import de.obvovan.lib.kompost.task.ResultReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads its target URL with a GET in the background and turns the answer into a data object.
 * parseStream gets the body first; when it gives no data object, the body is read as JSON and
 * handed to parseData (null for an empty body). A missing URL, an HTTP status other than 2xx, a
 * read error or a parse error gives createEmptyDataset instead. The result goes to the receiver,
 * if there is one, and is posted on the BusProvider.
 */
public abstract class FeedTaskBasic extends AsyncTask<Void, Void, BasicDO> {

	private static final int TIMEOUT_MILLIS = 15000;

	private final ResultReceiver<BasicDO> mReceiver;

	private String mTargetURL;

	private boolean mCachingDisabled;

	/**
	 * @param _targetURL may be null when setTargetURL follows before execute.
	 * @param _receiver may be null; the result is then only posted on the BusProvider.
	 */
	protected FeedTaskBasic(Context _context, String _targetURL, ResultReceiver<BasicDO> _receiver) {
		mTargetURL = _targetURL;
		mReceiver = _receiver;
	}

	protected void setTargetURL(String _url) {
		mTargetURL = _url;
	}

	/**
	 * With true, the request neither uses nor fills an HTTP cache and asks the server and proxies
	 * for a fresh answer.
	 */
	protected void disableCaching(boolean _disabled) {
		mCachingDisabled = _disabled;
	}

	/** Builds the data object from the raw body, or returns null to have the body parsed as JSON. */
	protected abstract BasicDO parseStream(InputStream _in) throws IOException;

	/** Builds the data object from the body's JSON; _j is null when the body is empty. */
	protected abstract BasicDO parseData(JSONObject _j) throws JSONException;

	/** The data object delivered when loading or parsing failed. */
	protected abstract BasicDO createEmptyDataset();

	@Override
	protected BasicDO doInBackground(Void... _params) {
		if (mTargetURL == null || mTargetURL.length() == 0) {
			LL.error("Feed task without target URL: " + getClass().getName());
			return createEmptyDataset();
		}
		try {
			byte[] body = load(mTargetURL);
			BasicDO result = parseStream(new ByteArrayInputStream(body));
			if (result == null) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				result = parseData(text.length() > 0 ? new JSONObject(text) : null);
			}
			return result != null ? result : createEmptyDataset();
		} catch (IOException e) {
			LL.error("Feed task could not load " + mTargetURL, e);
		} catch (JSONException e) {
			LL.error("Feed task could not parse " + mTargetURL, e);
		} catch (RuntimeException e) {
			LL.error("Feed task failed on " + mTargetURL, e);
		}
		return createEmptyDataset();
	}

	@Override
	protected void onPostExecute(BasicDO _result) {
		BusProvider.post(_result, false);
		if (mReceiver != null) {
			mReceiver.onResult(_result);
		}
	}

	private byte[] load(String _url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setUseCaches(!mCachingDisabled);
			if (mCachingDisabled) {
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Pragma", "no-cache");
			}
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
