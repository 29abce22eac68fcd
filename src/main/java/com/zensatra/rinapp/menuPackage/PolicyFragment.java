/*
 * Shows one policy page chosen by the "policyName" argument, filling a title and a description
 * from string resources, and hides the host activity's settings menu icon while the page is up. On
 * resume it reports a "Policy" screen view to the app's analytics tracker and takes key focus. A
 * back key release then hides the activity's container layout, shows the icon again and pops the
 * back stack. The back handler reuses the icon field set in onCreateView, so creation must come
 * before any key event.
 */
package com.zensatra.rinapp.menuPackage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;

public class PolicyFragment  extends BaseFragment {
    private View rootView;
    private TextView policyNameTitle;
    private TextView policyDescription;
    private RelativeLayout settingsMenuIcon;
    private FragmentActivity currentActivity;
    String policyName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_policy, container, false);
        // The activity reference is kept in a field because onResume and the key listener read it
        // again after creation.
        currentActivity = new WeakReference<FragmentActivity>(getActivity()).get();

        Typeface.createFromAsset(ApplicationClass.getContext().getAssets(),getString(R.string.titillium_regular));
        Typeface.createFromAsset(ApplicationClass.getContext().getAssets(),getString(R.string.titillium_semibold));

        policyNameTitle  = rootView.findViewById(R.id.policy_name);
        policyDescription = rootView.findViewById(R.id.policy_text);

        // The menu icon belongs to the activity's layout, not this fragment's, so it is looked up
        // through the activity; the back handler below makes it visible again.
        settingsMenuIcon = currentActivity.findViewById(R.id.menu_icon_settings);
        settingsMenuIcon.setVisibility(View.GONE);

        // With no arguments policyName stays null.
        if (getArguments() != null){
            policyName =  getArguments().getString("policyName");
        }

        // Calling equals on the literal keeps a null name from throwing, so it falls through to
        // the last branch.
        if ("privacyPolicy".equals(policyName)){
            policyNameTitle.setText(getResources().getText(R.string.private_policy));
            policyDescription.setText(getResources().getText(R.string.private_policy_desc));
        }else if ("termsConditionsPolicy".equals(policyName)){
            policyNameTitle.setText(getResources().getText(R.string.terms_conditions));
            policyDescription.setText(getResources().getText(R.string.terms_conditions_desc));
        }else {
            // Any other name, null included, gets the API policy title, and the description keeps
            // whatever text the layout gives it.
            policyNameTitle.setText(getResources().getText(R.string.api_policy));
        }

        return rootView;
}

    @Override
    public void onResume() {
        super.onResume();

        Tracker mTracker = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName("Policy");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The analytics hit is sent before this check, so it goes out even when the fragment has
        // no view.
        if (getView() == null) {
            return;
        }

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the release of the back key is handled, and the press returns false, so one
            // back tap pops the fragment once.
            if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){

                currentActivity.findViewById(R.id.container_layout).setVisibility(View.GONE);
                settingsMenuIcon.setVisibility(View.VISIBLE);
                // The container and icon are restored first, then the pop runs synchronously
                // before true consumes the key.
                currentActivity.getSupportFragmentManager().popBackStackImmediate();
                return true;
            }
            return false;
        });

    }
}
