/*
 * Loads bitmaps from URLs into ImageViews on AsyncTasks, looking first in a per-instance LRU map,
 * then in a static map of soft references, then in files under the app's external Downloads
 * directory. download either applies a found bitmap at once, or shows a placeholder drawable (or
 * stores the task in the view's tag) and starts a BitmapDownloaderTask. On success, that task's
 * onPostExecute hands the bitmap to addBitmapToCache, which writes it to external storage when a
 * Context is set. It applies the bitmap only if the view is still tied to that task. Every
 * download call pushes back a ten-second timer that empties both memory caches.
 */
package de.obvovan.tagesschau.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.logging.Report;
import de.obvovan.tagesschau.util.FlushedInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageLoader {

    /**
     * Milliseconds without a download call after which purger clears both memory caches: 10*1000 =
     * 10 seconds.
     */
    private static final int DELAY_BEFORE_PURGE = 10*1000;

    /**
     * Format: 16:9 aspect ratio
     */
    public final static byte FORMAT_16x9 = 1;
    /**
     * default format
     */
    public final static byte FORMAT_DEFAULT = 0;
    /**
     * Drawable resource shown while loading; any value above -1 enables a PreloaderBitmapDrawable
     * when a Context is set, while -1 disables it.
     */
    private final int mResIdPreloadImage;
    /**
     * color to be used as preloader if no Context or preload image resource is set
     */
    private int mDefaultPreloaderColor = -1;

    /**
     * Created lazily by getInstance; it shares only the static soft cache with loaders built
     * through the public constructors.
     */
    private static ImageLoader sInstance = null;

    /**
     * Implemented by the placeholder drawables so that getBitmapDownloaderTask can get from a
     * view's current drawable back to the task loading into it.
     */
    private interface IPreloadImage {
        BitmapDownloaderTask getBitmapDownloaderTask();
    }

    private class PreloaderColorDrawable extends  ColorDrawable implements IPreloadImage {
        /**
         * Weak, so the placeholder does not keep a task alive; once it is collected, get() returns
         * null and the view counts as having no task.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public PreloaderColorDrawable(final BitmapDownloaderTask _bitmapDownloaderTask) {
            super(mDefaultPreloaderColor);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(_bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Null when built with the color-only constructor, which turns off reading and writing of
     * files on external storage and the bitmap preloader.
     */
    private Context mContext = null;

    private class PreloaderBitmapDrawable extends BitmapDrawable implements IPreloadImage {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public PreloaderBitmapDrawable(final BitmapDownloaderTask _bitmapDownloaderTask) {
            // Decodes the preload resource anew for every download that misses all caches.
            super(BitmapFactory.decodeResource(mContext.getResources(), mResIdPreloadImage));
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(_bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * The hard cache holds at most this many bitmaps; its initial capacity and that of the soft
     * cache is 10 / 2 = 5.
     */
    private static final int HARD_CACHE_CAPACITY = 10;
    /**
     * Static, so it is shared by all ImageLoader instances, while sHardBitmapCache below is an
     * instance field.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
    /**
     * Access-ordered LinkedHashMap (third argument true), so get moves an entry to the end and the
     * head is always the least recently used entry.
     */
    private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, Bitmap> eldest) {
            // Example: putting an 11th entry makes size() 11 > 10, so the eldest is moved into the
            // soft cache, where the GC may reclaim it under memory pressure, and removed from this
            // map.
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    /**
     * Downloads one URL on a background thread; the view is held weakly so a pending download does
     * not keep a discarded view alive.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private String url;
        private final boolean mSetImageAsBackground;
        private final byte mFormat;

        public BitmapDownloaderTask(final ImageView _imageView) {
            this(_imageView, false, FORMAT_DEFAULT);
        }

        /**
         * @param _imageView if null, the image will be cached only.
         * @param _setImageAsBackground   true for setBackground, false for setImage
         * @param _format see static fields above for possible formats
         */
        public BitmapDownloaderTask(final ImageView _imageView, final boolean _setImageAsBackground, final byte _format) {
            // A null view gives a reference whose get() is null, so onPostExecute then only caches
            // the result.
            imageViewReference = new WeakReference<ImageView>(_imageView);
            mSetImageAsBackground = _setImageAsBackground;
            mFormat = _format;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored so cancelPotentialDownload can compare it with a newly requested URL; it
            // stays null until the task starts running.
            url = params[0];
            return downloadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task neither caches its result nor touches the view.
            if (isCancelled()) {
                bitmap = null;
            }

            if (bitmap != null) {
                addBitmapToCache(url, bitmap);

                if (imageViewReference != null) {
                    final ImageView imageView = imageViewReference.get();
                    // Non-null only while a placeholder linked to a live task sits in the view's
                    // image or background.
                    final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                    // Change bitmap only if this process is still associated
                    // with it
                    // Without a preloader, download stored its task in this tag,
                    // keyed by a resource id.
                    final Object tag = imageView != null ? imageView.getTag(R.drawable.ard_logo_small) : null;
                    // With a placeholder task present, only that task may apply its result;
                    // otherwise the result is applied if the tag is empty or still holds this
                    // task. A cache hit in download replaces the tag with the URL, so an older
                    // task then leaves the view alone.
                    if (imageView != null && (bitmapDownloaderTask == null ? (tag == null || tag == this) : this == bitmapDownloaderTask)) {
                        boolean setAsBackground = false;

                        // When found through the placeholder, the flag of that task (this same
                        // task) decides; when found through the tag, this task's own flag decides;
                        // with neither, the image is set, not the background.
                        if (bitmapDownloaderTask == null) {
                            if(tag != null)
                                setAsBackground = mSetImageAsBackground;
                        } else
                            setAsBackground = bitmapDownloaderTask.mSetImageAsBackground;

                        if (setAsBackground)
                            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        else
                            imageView.setImageBitmap(bitmap);

                        // Example: a view 320 px wide gets height 320 / 16 * 9 = 180; a width of
                        // 0, as before layout, leaves the height unchanged.
                        if(mFormat == FORMAT_16x9 && imageView.getLayoutParams() != null) {
                            final int width = imageView.getWidth();

                            if(width > 0)
                                imageView.getLayoutParams().height = (int)((float)width / 16f * 9f);
                        }
                    }
                }
                cancel(true);
            }
        }
    }

    // PRIVATE CONSTRUCTOR
    // ===================

    private ImageLoader(final Context _context) {
        // No preload resource and no color, so downloads through the shared instance keep their
        // task in the view's tag instead of a placeholder.
        mResIdPreloadImage = -1;
        mDefaultPreloaderColor = -1;
        mContext = _context;
    }
    // PUBLIC CONSTRUCTOR
    // ===================

    public ImageLoader(final int _preloaderColor) {
        // Without a Context, only the memory caches are used and no files are read or written.
        mResIdPreloadImage = -1;
        mDefaultPreloaderColor = _preloaderColor;
    }

    /**
     * mDefaultPreloaderColor keeps its initial -1, so the bitmap placeholder is used when the
     * resource id is above -1, and the tag otherwise.
     */
    public ImageLoader(final Context _context, final int _resIdPreloadImage) {
        mContext = _context;
        mResIdPreloadImage = _resIdPreloadImage;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the Context passed on
     * later calls is ignored.
     */
    public synchronized static ImageLoader getInstance(final Context _context) {
        if (sInstance == null)
            sInstance = new ImageLoader(_context);
        return sInstance;
    }

    public void download(final String _url, final ImageView _imageView) {
        download(_url, _imageView, false, FORMAT_DEFAULT);
    }

    public void download(final String _url, final ImageView _imageView, final boolean _setAsBackground) {
        download(_url, _imageView, _setAsBackground, FORMAT_DEFAULT);
    }

    public void download(final String _url, final ImageView _imageView, final byte _format) {
        download(_url, _imageView, false, _format);
    }

    /**
     * @param _imageView if null, the image will be cached only.
     * @param _format see static fields above for possible formats
     */
    public void download(final String _url, final ImageView _imageView, final boolean _setAsBackground, final byte _format) {
        // A null URL is ignored entirely: the timer is not reset and the view is not changed.
        if (_url != null) {
            // Each call pushes the purge back by DELAY_BEFORE_PURGE.
            resetPurgeTimer();
            final Bitmap bitmap = getBitmapFromCache(_url);

            if (bitmap == null) {
                final BitmapDownloaderTask task = new BitmapDownloaderTask(_imageView, _setAsBackground, _format);
                Drawable preloaderImage = null;

                // display preloader while loading
                if(mContext != null && mResIdPreloadImage > -1) {
                    // The bitmap placeholder takes precedence over the color one when both could
                    // apply.
                    preloaderImage = new PreloaderBitmapDrawable(task);
                } else if(mDefaultPreloaderColor != -1) {
                    preloaderImage = new PreloaderColorDrawable(task);
                }

                // if no preloader is available, at least store the task in the image tag
                if(_imageView != null) {
                    if(preloaderImage != null) {
                        if (_setAsBackground)
                            _imageView.setBackgroundDrawable(preloaderImage);
                        else
                            _imageView.setImageDrawable(preloaderImage);
                    } else {
                        // The tag is keyed by a resource id so that other tags on the view are
                        // left alone; onPostExecute checks this key.
                        _imageView.setTag(R.drawable.ard_logo_small, task);
                    }
                }

                try {
                    // If execute throws, for example when the executor rejects the task, only a
                    // warning is reported and the placeholder or tag stays in the view.
                    task.execute(_url);
                } catch(Exception _ex) {
                    Report.w("ImageLoader Task rejected", Report.LEVEL2);
                }
            } else {
                // Cancels a running placeholder-linked task for a different URL so that its late
                // result cannot overwrite this bitmap.
                cancelPotentialDownload(_url, _imageView);
                if(_imageView != null) {
                    // Replaces a task stored in the tag, so that task no longer matches.
                    _imageView.setTag(R.drawable.ard_logo_small, _url);
                    if(_setAsBackground)
                        _imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    else
                        _imageView.setImageBitmap(bitmap);

                    // special case for 16:9 ratio?
                    if (_format == FORMAT_16x9 && _imageView.getLayoutParams() != null) {
                        // resize image for 16:9 ratio
                        final int width = _imageView.getWidth();
                        if(width > 0)
                            _imageView.getLayoutParams().height = (int)((float)width / 16f * 9f);
                    }
                }
            }
        }
    }

    public void deleteImageCacheOnSD() {
        final String state = Environment.getExternalStorageState();
        // Deletes each file directly in the app's external Downloads directory, where
        // addBitmapToCache writes its JPEGs, only when storage is mounted and the directory is
        // writable.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (root.canWrite()) {
                final File[] files = root.listFiles();
                for (File file : files)
                    file.delete();
            }
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same url. The download is not stopped in that
     * case.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            // A task whose url is still null has not started running, so it is cancelled as well.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param _imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated
     * with this imageView. null if there is no such task.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView _imageView) {
        if (_imageView != null) {
            // The foreground drawable is checked first, then the background, matching the two
            // places where download puts the placeholder.
            final Drawable drawable = _imageView.getDrawable();
            if (drawable instanceof IPreloadImage) {
                final IPreloadImage downloadedDrawable = (IPreloadImage) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
            final Drawable backgroundDrawable = _imageView.getBackground();
            if (backgroundDrawable instanceof IPreloadImage) {
                final IPreloadImage downloadedDrawable = (IPreloadImage) backgroundDrawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    private Bitmap downloadBitmap(final String _url) {
        Bitmap bitmap = null;
        // A new client for each request, closed in the outer finally whatever the outcome.
        final HttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(_url);

        try {
            final HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 yields null.
            if (statusCode != HttpStatus.SC_OK) { // http ok
                Report.w("Error " + statusCode + " while retrieving bitmap from " + _url, Report.LEVEL1);
                return bitmap;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // Returns the decoded bitmap, which is null if the data cannot be decoded; the
                    // inner finally still runs before the method returns.
                    return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                } catch (OutOfMemoryError _ex) {
                    // After an OutOfMemoryError here, control falls through to the final return of
                    // null.
                    Report.e("Out of Memory in ImageLoader", _ex);
                } finally {
                    if (inputStream != null) {
                        // An IOException from close or consumeContent reaches the outer catch,
                        // which aborts the request, so the method returns null.
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            getRequest.abort();
            Report.w("I/O error while retrieving bitmap from " + _url, Report.LEVEL1);
        } catch (IllegalStateException e) {
            getRequest.abort();
            Report.w("Incorrect URL: " + _url, Report.LEVEL1);
        } catch (OutOfMemoryError _ex) {
            Report.e("Out of Memory in ImageLoader during execute", _ex);
        } catch (Exception e) {
            getRequest.abort();
            Report.e("Error while retrieving bitmap from " + _url, e);
        } finally {
            if ((client instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) client).close();
            }
        }
        // Reached when the entity is missing or after any caught error; bitmap is still null here.
        return bitmap;
    }

    private void addBitmapToCache(final String _url, final Bitmap _bitmap) {
        if (_bitmap != null) {
            synchronized (sHardBitmapCache) {
            }

            // also save bitmap to SD
            if (mContext != null) {
                // Writes on its own thread so that JPEG compression and file I/O stay off the UI
                // thread, where onPostExecute runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream os = null;
                        BufferedOutputStream bos;

                        String filename = null;
                        // The last path segment becomes the file name, e.g. a URL ending in
                        // /img/a.jpg gives a.jpg; without any '/', lastIndexOf gives -1 and the
                        // whole URL is used.
                        try {
                            // extract real filename
                            filename = _url.substring(_url.toString().lastIndexOf('/') + 1);
                        } catch (Exception e) {
                            filename = _url;
                            Report.i("No separator in file!! " + _url);
                        }
                        File root;
                        try {
                            final String state = Environment.getExternalStorageState();
                            if (state.equals(Environment.MEDIA_MOUNTED) && (root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).canWrite()) {
                                final File file = new File(root, filename);
                                os = new FileOutputStream(file);
                                bos = new BufferedOutputStream(os);
                                // Saved as JPEG at quality 100 whatever the source format;
                                // getBitmapFromCache later reads the same file name back.
                                _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                            }
                        } catch(final Exception _e) {
                            // Failures are only reported; the bitmap is then simply not stored on
                            // external storage.
                            Report.i(_e.getMessage());
                        } finally {
                            // Closes the underlying stream if an exception skipped bos.close().
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException _e) {
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Lookup order is hard cache, soft cache, then the file on external storage; null means a
     * network download is needed.
     */
    private Bitmap getBitmapFromCache(final String _url) {
        // First try the hard reference cache
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(_url);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to the most recent position, so that it is removed last
                sHardBitmapCache.remove(_url);
                sHardBitmapCache.put(_url, bitmap);
                return bitmap;
            }
        }
        // Then try the soft reference cache
        final SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(_url);

        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            // A soft-cache hit is returned without being put back into the hard cache.
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(_url);
            }
        }

        if (mContext != null) {
            try {
                // finally look on SD
                String filename = null;
                // Same file name rule as in addBitmapToCache, so a file written there is found
                // here.
                try {
                    // extract real filename
                    filename = _url.substring(_url.toString().lastIndexOf('/') + 1);
                } catch (Exception e) {
                    filename = _url;
                    Report.i("No separator in file!! " + _url);
                }
                final File root;
                final String state = Environment.getExternalStorageState();
                // getExternalFilesDir can return null, for example when storage is unavailable, so
                // the result is checked before canRead.
                if (state.equals(Environment.MEDIA_MOUNTED) && null != (root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))  && root.canRead()) {
                    final File file = new File(root, filename);
                    if (file.exists()) {
                        // A file hit is decoded and returned but not added to either memory cache,
                        // so later calls decode the file again.
                        return BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
            }
        }

        return null;
    }

    /**
     * Also run by purger; the soft cache is static, so this empties it for every instance.
     */
    public void clearCache() {
        sHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        // Removing the pending purge first keeps at most one of them queued, so the caches clear
        // 10 seconds after the last download call.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }

    /**
     * Bound to the Looper of the thread that constructs the loader, which must have one; purger
     * runs on that thread.
     */
    private final Handler purgeHandler = new Handler();
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };
}
