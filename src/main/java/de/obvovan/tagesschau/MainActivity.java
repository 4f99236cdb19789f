/*
 * Gives screens that stack layers a shared way to open a tapped teaser's article.
 * TeaserClickListener takes the article id from the view's tag, either a String or a Story, and
 * appends the view's DetailContainer to DetailLayer.sMapContent. It then hands the new list
 * position to a DetailLayer, which replaces the fragment tagged "layer" in the container the
 * subclass names through getLayerContainerId. The swap waits 600 ms on mHandler while, in the
 * multi-pane layout, the navigation list starts sliding out. mAllowClick blocks further taps until
 * the swap has run, and onDestroy drops a swap still pending.
 */
package de.obvovan.tagesschau;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.fragments.LayerFragment;

/**
 * Base of the screens that show layers with a navigation list: it knows whether the multi-pane
 * layout is shown and opens a tapped teaser's article in a detail layer.
 */
public abstract class MainActivity extends BaseActivity {

    /**
     * TRUE while the multi-pane layout is shown.
     */
    protected boolean mIsLandscapeMode;

    /**
     * Taps on teasers are ignored until the detail layer of the last tap is shown.
     */
    protected boolean mAllowClick = true;

    /**
     * Runs the delayed fragment swap; pending swaps are dropped when the activity is destroyed.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // Subclasses see mIsLandscapeMode set only after their call to super.onCreate returns.
        mIsLandscapeMode = getResources().getBoolean(R.bool.isLayoutLandscape);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so a delayed DetailLayer swap
        // never commits on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected boolean recreateOnConfigurationChange() {
        return true;
    }

    /**
     * Returns the id of the view that holds the layers.
     */
    protected abstract int getLayerContainerId();

    protected class TeaserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View _v) {
            if (mAllowClick) {
                Object o = _v.getTag();

                if (o != null) {
                    String sophoraId = null;
                    if (o instanceof String) {
                        sophoraId = (String) o;
                    } else if (o instanceof Story) {
                        Story s = (Story) o;
                        sophoraId = s.getSophoraId();
                    }

                    if (sophoraId != null) {
                        DetailContainer dc = (DetailContainer) _v.getTag(R.id.resort_teaser_ll_related);
                        if (sophoraId != null) {
                            // Cleared before the swap is posted and set again only at its end, so
                            // a second tap within the 600 ms adds no second container or layer.
                            mAllowClick = false;
                            DetailLayer.sMapContent.add(dc);
                            // The container's position in the shared list: with two entries
                            // already there, the new one has index 3 - 1 = 2, which the
                            // DetailLayer gets as "pos".
                            final int INDEX_IN_DETAIL_LIST = DetailLayer.sMapContent.size() - 1;

                            Fragment f = getFragmentManager().findFragmentByTag("layer");

                            if (f != null && f instanceof LayerFragment) {
                                LayerFragment lf = (LayerFragment) f;
                                // Done while the old layer is still attached, before the delayed
                                // replace removes it.
                                lf.saveNavigationState();
                            }
                            if (mIsLandscapeMode) {
                                ObjectAnimator anim = ObjectAnimator.ofFloat(findViewById(R.id.navigation_lv),
                                        "translationX", 0f, -500f);
                                anim.setDuration(1000);
                                anim.start();
                            }

                            final Bundle args = new Bundle();
                            args.putString("id", sophoraId);
                            args.putInt("pos", INDEX_IN_DETAIL_LIST);

                            mHandler.postDelayed(new Runnable() {
                                @SuppressLint("NewApi")
                                @Override
                                public void run() {

                                    Fragment f = new DetailLayer();
                                    f.setArguments(args);
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    // Above API level 12 the four animators serve enter, exit, pop
                                    // enter and pop exit in that order; older versions get the
                                    // stock open transition.
                                    if (Build.VERSION.SDK_INT > 12) {
                                        transaction.setCustomAnimations(R.animator.slide_in_from_bottom, R.animator.slide_out_to_top, R.animator.slide_in_from_top, R.animator.slide_out_to_bottom);
                                    } else {
                                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    }
                                    transaction.replace(getLayerContainerId(), f, "layer");
                                    transaction.addToBackStack(null);
                                    // Allowing state loss keeps a swap that runs after the
                                    // activity saved its state from throwing
                                    // IllegalStateException; the transaction may then be missing
                                    // after a restore.
                                    transaction.commitAllowingStateLoss();

                                    mAllowClick = true;
                                }
                            }, 600);
                        }
                    }
                }
            }
        }
    }
}
