package de.obvovan.tagesschau.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.net.CacheManager;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.io.File;

/**
 * Settings fragment for clearing downloaded pictures and the data cache
 */
public class PreferenceD2Go extends Fragment
{

    /***********
     * VARIABLES
     ***********/

    private Context mContext;
    private Resources mResources;
    private TextView mBtPictures;
    private TextView mBtData;
    private TextView mTvPicturesSize;

    private TrackerLocator mTrackerLocator;

    /**
     * The click listener for this fragment
     */
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View _v)
        {
            switch (_v.getId())
            {
                case R.id.preference_d2go_header_pictures_tv:

                    // got external storage, try to remove possible picture files
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        // Picture files are taken directly from the app's external downloads
                        // folder, the same folder updateLabels measures.
                        File root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        if (root.canWrite())
                        {
                            File[] files = root.listFiles();
                            // Deletion results are not checked. Files that could not be removed
                            // are still counted by updateLabels.
                            for (File file : files)
                            {
                                file.delete();
                            }
                            // The button stays disabled afterwards, since updateLabels only ever
                            // enables it.
                            mBtPictures.setEnabled(false);

                            updateLabels();
                        }
                    }
                    break;
                case R.id.preference_d2go_header_datacache_tv:
                    // updateLabels then disables the data button if the cache count is zero.
                    CacheManager.clearCache();
                    updateLabels();
                    break;
            }
        }
    };

    /**
     * This method gets called when the fragment got created.
     *
     * @param _savedInstanceState The current instance state
     */
    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        // The fragment is retained, so onCreate runs once; onAttach refreshes these fields for
        // each new activity while the view is rebuilt.
        mContext = getActivity();
        mResources = mContext.getResources();

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Create view
     *
     * @param _inflater           The layout inflater
     * @param _container          The parent view group
     * @param _savedInstanceState The states
     *
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = _inflater.inflate(R.layout.preference_d2go, null);
        return v;
    }

    /**
     * This method gets called, when this fragment's activity got started.
     * Now in this sequence the settings specific stuff can be initialized.
     *
     * @param _savedInstanceState The current instance state
     */
    @Override
    public void onActivityCreated(Bundle _savedInstanceState)
    {
        // Views are looked up again here because a retained fragment still gets a new view after
        // each configuration change.
        View v = getView();

        /*
            PICTURES
         */
        mBtPictures = (TextView) v.findViewById(R.id.preference_d2go_header_pictures_tv);
        mBtPictures.setOnClickListener(mClickListener);
        mBtData = (TextView) v.findViewById(R.id.preference_d2go_header_datacache_tv);
        mBtData.setOnClickListener(mClickListener);
        mTvPicturesSize = (TextView) v.findViewById(R.id.preference_d2go_header_pictures_tv_size);

        // Needs the three views above to be assigned first.
        updateLabels();

        super.onActivityCreated(_savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
        mResources = activity.getResources();
        mTrackerLocator = new TrackerLocator(activity);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The view event is only logged when tracking is enabled.
        if (mTrackerLocator.isTrackingEnabled())
        {
            IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
        }
    }

    /**************************************************************************************
     * Update the labels
     *************************************************************************************/
    private void updateLabels()
    {
        // got external storage, count the stored picture files and their size
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File root = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (root.canWrite())
            {
                File[] files = root.listFiles();
                long length = 0;
                for (File file : files)
                {
                    // Sizes are summed in bytes and shown in whole KB by integer division. For
                    // example, 1,500 bytes shows as 1 KB, and anything below 1,024 bytes shows as
                    // 0 KB.
                    length = length + file.length();
                }

                int count = files.length;
                // The button is only enabled here, never disabled, so an empty folder keeps
                // whatever state the button had.
                if (count > 0)
                {
                    mBtPictures.setEnabled(true);
                }
                // The count selects the plural form and is also inserted as the number.
                mTvPicturesSize.setText(mResources.getQuantityString(
                        R.plurals.numberOfPicturesAvailable,
                        count,
                        count)
                        + " ("
                        + (length / 1024) + " KB)");
            }
        }

        // The data button mirrors whether the cache holds any item.
        if (CacheManager.getCacheItemCount() > 0)
        {
            mBtData.setEnabled(true);
        }
        else
        {
            mBtData.setEnabled(false);
        }
    }
}
