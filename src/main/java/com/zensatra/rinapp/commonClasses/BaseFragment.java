/*
 * Base fragment that tags its concrete class name as the screen when it starts, and asks
 * StoreRetrieveDetails to stop media playback for it when it stops.
 */
package com.zensatra.rinapp.commonClasses;

import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;

public class BaseFragment extends Fragment {


    @Override
    public void onStart() {
        super.onStart();
        Constants.tagScreenWolfe(getClass().getSimpleName());
    }


    @Override
    public void onStop() {
        super.onStop();
        StoreRetrieveDetails.getInstance().stopMediaPlayer(this);
    }

}
