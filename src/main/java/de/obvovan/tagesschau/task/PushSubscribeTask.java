/*
 * Sends this device's push registration id to the breaking-news subscribe endpoint. The
 * constructor builds the URL from Prefs with the given id and calls disableCaching(true).
 * parseData turns the JSON reply into a DOPushBreakingNews holding its status and message, and
 * logs both.
 */
package de.obvovan.tagesschau.task;

import android.content.Context;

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

public class PushSubscribeTask extends FeedTaskBasic {


    public PushSubscribeTask(final Context _context, String _regId, ResultReceiver<BasicDO> _receiver) {
        super(_context, null, _receiver);
        setTargetURL(Prefs.getInstance().getPushSubscribeURL(_regId));
        disableCaching(true);
    }

    @Override
    protected DOPushBreakingNews parseStream(final InputStream _in) throws IOException {
        return null;
    }

    @Override
    protected DOPushBreakingNews parseData(final JSONObject _j) throws JSONException {
        DOPushBreakingNews ds = new DOPushBreakingNews();

        // With a null reply, the dataset is returned without status or message. optString gives an
        // empty string for a missing key, so a reply lacking either key still yields a dataset.
        if (_j != null) {
            ds.setStatus(_j.optString("status"));
            ds.setMessage(_j.optString("message"));
        }
        LL.verbose("Subscribing from breaking news push: "+ds.getStatus()+" ("+ds.getMessage()+")");
        return ds;
    }

    @Override
    protected DOPushBreakingNews createEmptyDataset() {
        return new DOPushBreakingNews();
    }
}
