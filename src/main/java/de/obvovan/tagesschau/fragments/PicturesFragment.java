package de.obvovan.tagesschau.fragments;

import android.os.Bundle;
import android.view.View;

import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetImageGalleries;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

/**
 * Display the Pictures related stuff
 */
public class PicturesFragment extends ResortFragment
{

    /************
     * CONSTANTS
     ************/

    private final byte LOAD_COMPLETE_PICTURES = 1;


    /***********
     * METHODS
     ***********/

    /**
     * Inner constructor (since we got the new instance)
     */
    public PicturesFragment() {
    }

    /**
     * Constructor
     *
     * @param _pos The selected item
     *
     * @return The new instance of this fragment
     */
    public static PicturesFragment newInstance(int _pos)
    {
        // The position goes into the arguments rather than a constructor parameter, so it is
        // restored when Android recreates the fragment through the empty constructor.
        PicturesFragment f = new PicturesFragment();

        // Supply navigation parameters as an argument
        Bundle args = new Bundle();
        args.putInt("pos", _pos);
        f.setArguments(args);

        return f;
    }

    /**************************************************************************************
     * (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     *************************************************************************************/
    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);

        // Falls back to position 0 when the fragment was created without arguments.
        mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
    }

    /**************************************************************************************
     * (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     *************************************************************************************/
    @Override
    public void onActivityCreated(Bundle _savedInstanceState)
    {
        super.onActivityCreated(_savedInstanceState);


    }

    /**************************************************************************************
     * (non-Javadoc)
     * @see android.app.Fragment#onDestroy()
     *************************************************************************************/
    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    /**************************************************************************************
     * Load data
     *
     * @param _args Optional load flags
     *************************************************************************************/
    @Override
    public void loadData(Bundle _args)
    {
        // Both flags stay false when no bundle or key is given, so a plain call is a normal load.
        boolean isErrorReload = false;
        boolean ignoreCache = false;

        if (_args != null)
        {
            //check for error reload
            if (_args.containsKey("isErrorReload"))
            {
                isErrorReload = _args.getBoolean("isErrorReload");
            }
            if (_args.containsKey("ignoreCache"))
            {
               ignoreCache = _args.getBoolean("ignoreCache");
            }
        }

        // Thread starten
        new LoaderThreadGeneric(
                this.getActivity(),
                LoaderThreadGeneric.CALL_GALLERIES,
                mThreadResultListener,
                (byte) 1,
                null,
                isErrorReload,
                ignoreCache).execute();
    }

    /**
     * Font size changes need no work in this fragment.
     */
    @Override
    public void changeFontSize()
    {
        // nothing to do here
    }

    /**
     * Only image gallery datasets are handled; any other dataset type and the request code are
     * ignored.
     */
    @Override
    protected void onReceiveData(final int _requestCode, final DatasetBasic _ds)
    {
        if (_ds instanceof DatasetImageGalleries)
        {
            // buildView clears the container before showing the scroll view, so repeated
            // deliveries do not stack content.
            buildView((DatasetImageGalleries) _ds);
        }
    }

    /**
     * Building the view
     * @param _ds The Dataset with all needed information
     */
    private void buildView(DatasetImageGalleries _ds)
    {

        //removing old views
        mLlContainer.removeAllViews();

        //set visibility
        mStatusView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }
}
