/*
 * Service that posts the log file written by FileLogger to an HTTP address and can delete it
 * afterwards. onStart passes the intent's "delete" extra to sendLog. sendLog uploads on a new
 * thread and always ends with stopSelfResult for that start id, so the service stops only after
 * the most recent request. The file name and exception-counter preference are shared with
 * FileLogger.
 */
package de.obvovan.tagesschau.logging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;

import de.obvovan.tagesschau.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UploadService extends Service {

    /**
     * Highest start id handled so far; starts at 0.
     */
    private int m_startID;

    private final IRemoteUploaderService.Stub m_binder = new IRemoteUploaderService.Stub() {
        @Override
        public void sendLog(boolean _delete) throws RemoteException {
        };
    };

    @Override
    public void onStart(Intent _intent, int _startId) {
        super.onStart(_intent, _startId);
        // Start ids not above the last handled one are ignored, so a repeated id does not trigger
        // a second upload.
        if (m_startID < _startId) {
            m_startID = _startId;
            sendLog(_intent.getBooleanExtra("delete", false), _startId);
        }
    }

    @Override
    public IBinder onBind(Intent _intent) {
        return m_binder;
    }

    private void sendLog(final boolean _delete, final int _id) {
        final Resources res = getResources();
        final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // Resolves to the same files-directory file that FileLogger appends to.
        final File f = getFileStreamPath(FileLogger.LOGFILE_NAME);

        // Without a readable file, the request ends at once through stopSelfResult below.
        if (f.exists() && f.canRead()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    HttpClient client = null;
                    InputStream stream = null;
                    try {
                        HttpParams httpParams = new BasicHttpParams();
                        // Ten seconds each for connecting and for waiting on data.
                        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
                        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
                        client = new DefaultHttpClient(httpParams);
                        // The "log_send_url" preference overrides the default address from
                        // resources.
                        HttpPost post = new HttpPost(preferences.getString("log_send_url", res.getString(R.string.preferences_default_key_log_send_url)));
                        post.setEntity(new FileEntity(f, "UTF-8"));

                        post.addHeader("Content-type", "application/csv-tab-delimited-table; charset=ISO-8859-1");
                        post.setHeader("Accept-Encoding", "gzip");

                        HttpResponse response = client.execute(post);
                        HttpEntity entity = response.getEntity();
                        stream = entity.getContent();
                        Header contentEncoding = response.getFirstHeader("Content-Encoding");
                        // The response is decompressed only when the server marks it gzip, which
                        // the Accept-Encoding header allows.
                        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                            stream = new GZIPInputStream(stream);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        StringBuilder builder = new StringBuilder();

                        String line = null;
                        while ((line = reader.readLine()) != null)
                            builder.append(line);

                        stream.close();

                        // The file is removed only when deletion was requested and the server
                        // answered 200; a successful delete also resets the counter that
                        // FileLogger increments.
                        if (_delete && response.getStatusLine().getStatusCode() == 200) {
                            File root = getFilesDir();
                            if (root.canWrite()) {
                                File f = new File(root.getAbsolutePath() + "/" + FileLogger.LOGFILE_NAME);

                                if (f != null && f.delete()) {
                                    editor.putInt("log_exception_count", 0);
                                    editor.commit();
                                }
                            }
                        }
                    }
                    catch (ClientProtocolException cpex) {
                    }
                    catch (IOException ioex) {
                    }
                    catch (Exception ex) {
                    }
                    finally {
                        // Runs on every outcome: it releases the stream and connection manager,
                        // then passes this start id to stopSelfResult, which stops the service
                        // only if no later start has arrived.
                        if (stream != null) {
                            try {
                                stream.close();
                            }
                            catch (IOException closeEx) {
                            }
                        }
                        if (client != null)
                            client.getConnectionManager().shutdown();
                        stopSelfResult(_id);
                    }
                }
            }).start();
        }
        else {
            stopSelfResult(_id);
        }
    }
}
