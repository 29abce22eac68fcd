/*
 * Shows a list of six languages, saves the one the user picks and then hands control back in one
 * of two ways, depending on the "fromSettings" argument. onCreateView builds the list from three
 * parallel resource arrays, sizes the bottom image and starts the entry animation once the first
 * layout pass is done. A click passes its row position to confirmAnimation, which stores the
 * matching locale and fades the views out. When that fade ends, the app either restarts (settings
 * mode) or reports the choice to the host activity through LanguageSelectionListener and removes
 * this fragment. onAttach must have set mCallback before that last step can run.
 */
package com.zensatra.rinapp.mainPackage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.LanguageListAdapter;
import com.zensatra.rinapp.supportClasses.LanguageTitleInfo;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LanguageChooserFragment extends BaseFragment {

    // Defines a variable for the listener
    private LanguageSelectionListener mCallback;
    private RelativeLayout languageSelectionPage;
    private ImageView bottomImage;
    private TextView languageTitle;
    private ListView langListView;
    /**
     * Keyed by display name and kept in insertion order, so the list follows the order of
     * languageNames and a repeated name is added only once.
     */
    private LinkedHashMap<String, LanguageTitleInfo> languageInfoListHashMap = new LinkedHashMap<>();
    private ArrayList<LanguageTitleInfo> languageInfoList = new ArrayList<>();
    /**
     * Row icons. Index i here, in langDesc and in languageNames must describe the same language,
     * because initLanguages reads all three with one index.
     */
    private int[] langFirstLetter;
    private String[] langDesc;
    private String[] languageNames;
    /**
     * True when the screen was opened from settings. It switches the click check, which view fades
     * out, what follows the fade and what the back key does.
     */
    private boolean fromSettings = false;
    private FragmentActivity activity;
    private String[] popUpTitle;
    private String[] yesText;
    private String[] noText;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_selection, container, false);
        Constants.tagScreen("Language Selection Page");
        WeakReference<FragmentActivity> wr = new WeakReference<>(getActivity());
        activity = wr.get();
        // Without arguments the fragment stays in first-run mode.
        if (getArguments() != null) {
            fromSettings = getArguments().getBoolean("fromSettings");
        }
        langListView = (ListView) view.findViewById(R.id.lang_list_view);
        languageSelectionPage = (RelativeLayout) view.findViewById(R.id.parent);
        languageTitle = (TextView) view.findViewById(R.id.lang_page_title);
        bottomImage = (ImageView) view.findViewById(R.id.bottom_image);

        Picasso.get().load(R.drawable.language_bg).into(bottomImage);

        langFirstLetter = new int[]{
                R.drawable.eng_first_letter, R.drawable.marathi_first_letter, R.drawable.telugu_first_letter, R.drawable.marathi_first_letter, R.drawable.kannada_first_letter, R.drawable.tamil_first_letter
        };

        langDesc = new String[]{(String) getResources().getText(R.string.q_eng_learn), (String) getResources().getText(R.string.q_hin_learn), (String) getResources().getText(R.string.q_tel_learn), (String) getResources().getText(R.string.q_mar_learn),
                (String) getResources().getText(R.string.q_kan_learn), (String) getResources().getText(R.string.q_tam_learn)};
        languageNames = new String[]{(String) getResources().getText(R.string.english), (String) getResources().getText(R.string.hindi), (String) getResources().getText(R.string.telugu),
                (String) getResources().getText(R.string.marathi), (String) getResources().getText(R.string.kannada), (String) getResources().getText(R.string.tamil)};

        initLanguages();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int screenHeight = displaymetrics.heightPixels;

        // Sizing waits for layout so the root view has been measured. The listener removes itself
        // first, so the resize and the entry animation run only once even though layout passes
        // repeat.
        languageSelectionPage.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // pane is already inflated
                        languageSelectionPage
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        // Integer math gives 11% of the screen height, for example 1920 * 11 / 100
                        // = 211 pixels.
                        bottomImage.getLayoutParams().height = screenHeight * 11 / 100;
                        bottomImage.requestLayout();
                        bottomImage.invalidate();

                        startAnimation();
                    }
                });

        // The clicked position indexes Constants.languageNames and Constants.localeString, so
        // those arrays must keep the same language order as languageNames here.
        LanguageListAdapter languageListAdapter = new LanguageListAdapter(activity, languageInfoList, (clickedView, position) -> {
            Map<String, Object> defaultParameters = new HashMap<>();
            defaultParameters.put("language", Constants.languageNames[position]);
            Constants.tagEvent("LanguageSelected", defaultParameters);
            // The fragment container is hidden before any branch is taken, so it is hidden on
            // every path, including the unavailable-course one.
            activity.findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);

            if (fromSettings) {
                // In settings mode with career "BP", a locale that is not in
                // Constants.BPOLanguages is refused. The user sees a toast, the locale goes back
                // to the stored language and a career chooser is added on top, instead of saving
                // the new language.
                if (StoreRetrieveDetails.getInstance().getCurrentCareer().equals("BP") &&
                        !Arrays.asList(Constants.BPOLanguages).contains(Constants.localeString[position])) {
                    Toast.makeText(activity, getResources().getText(R.string.course_unavailable),
                            Toast.LENGTH_LONG).show();

                    Constants.setLocale(activity, StoreRetrieveDetails.getInstance().getLang());

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    CareerSelectionFragment careerSelectionFragment = new CareerSelectionFragment();
                    transaction.add(R.id.container, careerSelectionFragment, "careerFragment");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromSettings", true);
                    careerSelectionFragment.setArguments(bundle);
                    // Allowing state loss lets the transaction go through even if the activity has
                    // already saved its state, at the cost of that change being lost on restore.
                    transaction.commitAllowingStateLoss();
                } else {
                    confirmAnimation(position);
                }
            } else {
                confirmAnimation(position);
            }
        });
        langListView.setAdapter(languageListAdapter);

        return view;
    }

    /**
     * Stores the locale at groupPosition and then starts two 500 ms fades. Only the second
     * animator has an end listener, so all follow-up work (restart dialog or callback) happens
     * when it finishes.
     */
    private void confirmAnimation(int groupPosition) {
        Constants.triggerEvent("LanguageSelected", new HashMap<String, String>() {{
                    put("language", Constants.localeString[groupPosition]);
                }}, true
        );

        // When no language has been stored yet and the choice is not English, "en" is written
        // first and then replaced right away by the chosen locale, so setLang runs twice in that
        // case.
        if (StoreRetrieveDetails.getInstance().getLang().equals("") &&
                !Constants.localeString[groupPosition].equals("en")) {
            StoreRetrieveDetails.getInstance().setLang(activity, "en");
        }

        StoreRetrieveDetails.getInstance().setLang(activity, Constants.localeString[groupPosition]);

        // Hardware layers are used during the fade and are cleared again in onAnimationEnd.
        langListView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        languageTitle.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ObjectAnimator listFadeOut = ObjectAnimator.ofFloat(langListView, "alpha", 1f, 0f);
        listFadeOut.setDuration(500);
        listFadeOut.start();

        ObjectAnimator titleFadeOut;
        // In settings mode only the title fades. On first run the whole activity container fades,
        // because the fragment is removed afterwards.
        if (fromSettings) {
            titleFadeOut = ObjectAnimator.ofFloat(languageTitle, "alpha", 1f, 0f);
        } else {
            titleFadeOut = ObjectAnimator.ofFloat(activity.findViewById(R.id.container), "alpha", 1f, 0f);
        }
        titleFadeOut.setDuration(500);

        titleFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                langListView.setLayerType(View.LAYER_TYPE_NONE, null);
                languageTitle.setLayerType(View.LAYER_TYPE_NONE, null);

                languageTitle.setVisibility(View.INVISIBLE);
                langListView.setVisibility(View.INVISIBLE);

                // The settings path restarts the process so the new locale applies everywhere. The
                // dialog cannot be cancelled and has no cancel button, so the user can only
                // confirm.
                if (fromSettings) {
                    try {
                        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(),
                                SweetAlertDialog.WARNING_TYPE);
                        dialog.setCancelable(false);
                        dialog.showCancelButton(false);
                        dialog.setTitleText((String) getResources().getText(R.string.app_will_restart))
                                .setConfirmText((String) getResources().getText(R.string.continue_again))
                                .setConfirmClickListener(sweetAlertDialog1 -> {
                                    dialog.dismissWithAnimation();

                                    Intent mStartActivity = new Intent(activity,
                                            SplashScreen.class);
                                    // Fixed request code for the restart PendingIntent.
                                    // FLAG_CANCEL_CURRENT cancels any earlier intent with the same
                                    // code before this one is created.
                                    int mPendingIntentId = 123456;
                                    PendingIntent mPendingIntent = PendingIntent.getActivity(activity,
                                            mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                                    if (mgr != null) {
                                        // SplashScreen is scheduled 50 ms ahead on the wall clock,
                                        // and then the process ends with System.exit. If the
                                        // AlarmManager service is missing, nothing is scheduled
                                        // but the exit still happens.
                                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, mPendingIntent);
                                    }
                                    System.exit(0);
                                });
                        dialog.show();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // If the dialog could not be built or shown, the app goes back to
                        // HomePageActivity in a fresh task instead. This is skipped when the
                        // activity is gone or finishing.
                        if (!(activity == null || activity.isFinishing() || activity.isDestroyed())) {
                            Intent mStartActivity = new Intent(activity, HomePageActivity.class);
                            activity.finish();
                            startActivity(mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                    }
                } else {
                    try {
                        // Reports the locale code, not the display name. A null mCallback or a
                        // failed commit is caught and only logged, which leaves the fragment in
                        // place with its views hidden.
                        mCallback.onLanguageSelected(Constants.localeString[groupPosition]);
                        activity.getSupportFragmentManager().beginTransaction().remove(LanguageChooserFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        titleFadeOut.start();
    }

    /**
     * Called from the one-time layout listener. The title fades in over 800 ms; when the fade
     * starts, the title and list become visible and the list plays its move-up layout animation.
     */
    private void startAnimation() {

        languageTitle.setAlpha(0);

        languageTitle.animate()
                .alpha(1f)
                .withLayer()
                .setDuration(800)
                .setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                        super.onAnimationStart(animation);

                        languageTitle.setVisibility(View.VISIBLE);
                        langListView.setVisibility(View.VISIBLE);

                        LayoutAnimationController controller =
                                AnimationUtils.loadLayoutAnimation(activity,
                                        R.anim.layout_animation_move_up);

                        langListView.setLayoutAnimation(controller);
                        langListView.startLayoutAnimation();
                    }
                })
                .start();
    }

    /**
     * Builds one collapsed LanguageTitleInfo per display name, in array order, and adds it to both
     * the map and the adapter's list. The header tag and title are both the display name.
     */
    private void initLanguages() {

        for (int i = 0; i < languageNames.length; i++) {
            LanguageTitleInfo headerInfo = languageInfoListHashMap.get(languageNames[i]);
            if (headerInfo == null) {
                LanguageTitleInfo info = new LanguageTitleInfo();
                info.setHeaderTag(languageNames[i]);
                info.setLanguageFirstLetter(langFirstLetter[i]);
                info.setLanguageDesc(langDesc[i]);
                info.setLanguageHeaderTitle(languageNames[i]);
                info.setExpanded(false);
                languageInfoListHashMap.put(languageNames[i], info);
                languageInfoList.add(info);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated on API 23
     * Use onAttachToContext instead
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The guard limits the Activity overload to platforms below API 23.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /*
     * Called when the Fragment is attached to its parent Activity.
     */
    protected void onAttachToContext(Context context) {
        FragmentActivity activity;

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            activity = null;
        }

        // Make sure that container activity implement the callback interface
        try {
            mCallback = (LanguageSelectionListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement LanguageSelectionListener
            // throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ThemeListener");
        }
    }

    // Defines an interface, that must be implemented by the hosting activity, for communicating events to it.
    interface LanguageSelectionListener {
        void onLanguageSelected(String language);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view to Analytics every time the fragment resumes, not only on creation.
        Tracker analyticsTracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
        analyticsTracker.setScreenName("Language selection");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (getView() == null) {
            return;
        }

        // The view takes focus in touch mode so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of back is handled, and only in settings mode, where it finishes the
            // activity and starts HomePageActivity. Every other key, or back on first run, returns
            // false so normal handling goes on.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (fromSettings) {
                        Intent mStartActivity = new Intent(activity, HomePageActivity.class);
                        activity.finish();
                        startActivity(mStartActivity);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        });
    }
}
