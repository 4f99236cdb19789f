/*
 * Removes this device from breaking-news push. The constructor builds the unsubscribe URL from
 * Prefs using the GCM registration id stored for the context. parseData reads the JSON reply's
 * status and message into a DOPushBreakingNews and logs both.
 */
package de.obvovan.tagesschau.task;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import de.obvovan.lib.backend.dataset.BasicDO;
import de.obvovan.lib.backend.task.FeedTaskBasic;
import de.obvovan.lib.kompost.log.LL;
import de.obvovan.lib.kompost.task.ResultReceiver;
import de.obvovan.tagesschau.dataset.DOPushBreakingNews;
import de.obvovan.tagesschau.util.Prefs;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUnsubscribeTask extends FeedTaskBasic {

    public PushUnsubscribeTask(Context _context, ResultReceiver<BasicDO> _receiver) {
        super(_context, null, _receiver);
        // Unlike PushSubscribeTask, the id is not passed in by the caller but read from
        // GCMRegistrar when the task is constructed.
        String url = Prefs.getInstance().getPushUnSubscribeURL(GCMRegistrar.getRegistrationId(_context));
        setTargetURL(url);
        disableCaching(true);
    }

    @Override
    protected DOPushBreakingNews parseStream(InputStream _in) throws IOException {
        return null;
    }

    @Override
    protected DOPushBreakingNews parseData(JSONObject _j) throws JSONException {
        DOPushBreakingNews ds = new DOPushBreakingNews();

        // A null reply gives a dataset without status or message; missing keys become empty
        // strings through optString.
        if (_j != null) {
            ds.setStatus(_j.optString("status"));
            ds.setMessage(_j.optString("message"));
        }
        LL.verbose("Unsubscribing from breaking news push: "+ds.getStatus()+" ("+ds.getMessage()+")");
        return ds;
    }

    @Override
    protected DOPushBreakingNews createEmptyDataset() {
        return new DOPushBreakingNews();
    }
}
