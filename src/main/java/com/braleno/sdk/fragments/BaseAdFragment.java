package com.braleno.sdk.fragments;

import android.app.Fragment;

/**
 * Base class for fragments that display ads,
 * see {@link VideoFragment} and {@link InterstitialFragment}
 */

abstract public class BaseAdFragment extends Fragment {

    /**
     * Returning true means the fragment handled the back press itself.
     */
    abstract public boolean onBackPressed();

}
