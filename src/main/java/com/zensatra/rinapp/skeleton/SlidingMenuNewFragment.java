/*
 * Shows a full-screen menu over its host activity: a blurred capture of the host window sits
 * behind a grid of five icon-and-label items that animate in after the first layout pass. Tapping
 * the blurred area closes the menu with no action. Tapping an icon pulses it, asks the host to
 * close the menu and plays the reverse animation, and only when that animation ends does
 * gotoClicked run the chosen item. An item either opens another screen and finishes the host,
 * starts a server sync shown through a LoadingFragment, or shows app and database version info
 * with a way to update. The arrays linearArray, textArray, imageArray and imageSet share one index
 * per item, 0 to 4.
 */
package com.zensatra.rinapp.skeleton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.database.databaseUpdation.DatabaseAsyncTask;
import com.zensatra.rinapp.mainPackage.DailyQuestions;
import com.zensatra.rinapp.mainPackage.ReferralActivity;
import com.zensatra.rinapp.mainPackage.ReviewActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.menuPackage.SettingsActivity;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.blurView.Blur;
import com.zensatra.rinapp.supportClasses.blurView.Util;
import needle.Needle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Four host types (HomePageActivity, SettingsActivity, ReviewActivity, DailyQuestions) are told
 * apart with instanceof wherever the menu closes or a loading container is shown or hidden; any
 * other host gets neither.
 */
public class SlidingMenuNewFragment extends DialogFragment {
    /**
     * Outer container scaled in and out as a whole by the entry and reverse animations;
     * linearParent1 to linearParent5 are the rows the items are placed into.
     */
    private LinearLayout linearParent;
    private LinearLayout linearParent1;
    private LinearLayout linearParent2;
    private LinearLayout linearParent3;
    private LinearLayout linearParent4;
    private LinearLayout linearParent5;
    private ImageView blurredView;
    private Typeface tf;
    private FrameLayout transparentScreen;
    private int screenWidth;
    private int screenHeight;
    private LoadingFragment loadingFragment;
    /**
     * Cached in onAttach; gotoClicked builds its intents, dialogs and loading views from this
     * reference rather than from getActivity().
     */
    private Activity activity;
    /**
     * One vertical container per item, filled during the first layout pass; child 0 is the icon
     * and child 1 the label, which the click and animation methods rely on.
     */
    LinearLayout[] linearArray = new LinearLayout[5];
    String[] textArray;
    ImageView[] imageSet = new ImageView[5];
    /**
     * Index of the tapped item, or -1 when no item is pending.
     */
    int clickedElement = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Label order fixes what each index means: 0 referral, 1 settings, 2 daily questions, 3
        // sync, 4 app info. Entry 4 may be replaced in onCreateView.
        textArray = new String[]{(String) getResources().getText(R.string.ivt_frnd), (String) getResources().getText(R.string.set), (String) getResources().getText(R.string.daily_q), (String) getResources().getText(R.string.sync), (String) getResources().getText(R.string.app_Info)};
        clickedElement = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sliding_menu_new, container, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size in pixels is read once here; every item size below is a percentage of
        // screenWidth.
        new WeakReference<>(getActivity()).get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ProgressBar progressBar = new WeakReference<>(getActivity()).get().findViewById(R.id.loading_progress);
        if (Objects.nonNull(progressBar)) {
            progressBar.setVisibility(View.GONE);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Item 4 becomes an update prompt when an update is flagged, and gotoClicked's case 4
        // checks the same flag to choose between the store page and the info dialog. imageArray is
        // a field initializer, so it already holds its values when this runs.
        if (StoreRetrieveDetails.getInstance().isUpdateAvailable()) {
            imageArray[4] = R.drawable.update_required;
            textArray[4] = (String) getResources().getText(R.string.update_app);
        } else {
            imageArray[4] = R.drawable.app_info;
            textArray[4] = (String) getResources().getText(R.string.app_Info);
        }
        transparentScreen = view.findViewById(R.id.transparentScreen);


        // rect receives the visible part of the host window and bounds the screenshot taken below.
        Rect rect = new Rect();
        ViewGroup window = (ViewGroup) new WeakReference<>(getActivity()).get().getWindow().getDecorView();
        window.getWindowVisibleDisplayFrame(rect);
        tf = Typeface.createFromAsset(new WeakReference<>(getActivity()).get().getAssets(), getString(R.string.titillium_regular));
        linearParent = view.findViewById(R.id.linearPrnt);
        linearParent1 = view.findViewById(R.id.linearparent1);
        linearParent2 = view.findViewById(R.id.linearparent2);
        linearParent3 = view.findViewById(R.id.linearparent3);
        linearParent4 = view.findViewById(R.id.linearparent4);
        linearParent5 = view.findViewById(R.id.linearparent5);
        blurredView = view.findViewById(R.id.blurImageView);

        // capture the screen behind the menu so it can be shown blurred
        Bitmap bitmap;

        // On the home page only the top 90% of the visible frame is captured, e.g. rect.bottom
        // 2000 gives a 1800 pixel tall bitmap.
        if (getActivity() instanceof HomePageActivity)
            bitmap = Util.drawViewToBitmap(window, rect.right, rect.bottom * 90 / 100, rect.left, rect.top, 3);
        else
            bitmap = Util.drawViewToBitmap(window, rect.right, rect.bottom, rect.left, rect.top, 3);
        try {
            // When the capture is null or the device is below API 23, a plain overlay colour
            // replaces the blur.
            if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Bitmap blurredBitmap = Blur.apply(bitmap);
                blurredView.setImageBitmap(blurredBitmap);
                // The unblurred capture is recycled once the blurred copy has been set.
                bitmap.recycle();
            } else {
                blurredView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.overlay_black));
            }
        } catch (Exception e) {
            // A failure while blurring or setting the image is reported to Crashlytics, and the
            // menu still opens.
            Crashlytics.logException(e);
        }
        Constants.tagScreen("sliding menu page");
        // Close-only listener for the short time before slidingMenuEntryAnimation replaces it with
        // otherClicked. It clears itself first, so a second tap cannot start another close.
        blurredView.setOnClickListener(view1 -> {
            blurredView.setOnClickListener(null);
            //here check with the activity name if it is home activity of settings activity and do accordingly
            if (getActivity() instanceof HomePageActivity) {
                ((HomePageActivity) getActivity()).closeMenuFragment();
            } else if (getActivity() instanceof SettingsActivity) {
                ((SettingsActivity) getActivity()).closeMenuPage();
            } else if (getActivity() instanceof ReviewActivity) {
                ((ReviewActivity) getActivity()).closeMenuPage();
            } else if (getActivity() instanceof DailyQuestions) {
                ((DailyQuestions) getActivity()).closeMenuPage();
            }
            reverseAnimation(-1);
        });

        // Items are built after the first layout pass. The listener removes itself at once;
        // otherwise every later layout pass would add five more items to the rows.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //call to remove layout listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // On the home page the blurred image is cut to 91.5% of screen height, e.g. 2000
                // pixels gives 1830.
                if (getActivity() instanceof HomePageActivity)
                    blurredView.getLayoutParams().height = (int) (screenHeight * 91.5f / 100);

                // add the menu icons and their labels
                for (int i = 0; i < linearArray.length; i++) {
                    linearArray[i] = new LinearLayout(getContext());
                    linearArray[i].setOrientation(LinearLayout.VERTICAL);
                    linearArray[i].setGravity(Gravity.CENTER_VERTICAL);
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(imageArray[i]);
                    // Square icon 15% of screen width, e.g. 1080 pixels gives 162.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth * 15 / 100, screenWidth * 15 / 100);
                    layoutParams.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(layoutParams);
                    linearArray[i].addView(imageView);

                    AppCompatTextView textView = new AppCompatTextView(new WeakReference<>(getContext()).get());
                    textView.setMaxLines(2);
                    textView.setText(textArray[i]);
                    // Label text is auto-sized between 14 and 16 dp in steps of 1 dp. The last
                    // argument 0 is TypedValue.COMPLEX_UNIT_PX, so the three sizes are read as
                    // pixels.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, CircularTextView.convertDptoPixels(new WeakReference<>(getContext()).get(), 14), CircularTextView.convertDptoPixels(new WeakReference<>(getContext()).get(), 16), CircularTextView.convertDptoPixels(new WeakReference<>(getContext()).get(), 1), 0);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setTypeface(tf);

                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                    // The top margin of 15 is in raw pixels, not dp.
                    textViewParams.setMargins(0, 15, 0, 0);
                    textView.setLayoutParams(textViewParams);
                    linearArray[i].addView(textView);
                    // The icon's tag is the item index that itemClicked parses back into
                    // clickedElement.
                    imageView.setTag(String.valueOf(i));
                    linearArray[i].setTag(String.valueOf(i));

                    LinearLayout.LayoutParams layoutParams1;
                    // Each cell is 32% by 30% of screen width (345 by 324 for a width of 1080),
                    // with weight 1 so cells share their row's width.
                    layoutParams1 = new LinearLayout.LayoutParams(screenWidth * 32 / 100, screenWidth * 30 / 100, 1);
                    imageSet[i] = imageView;
                    // With five items, indexes 0 and 1 fill row 1, 2 and 3 fill row 2, and index 4
                    // sits alone in row 3.
                    if (i < 2) {
                        layoutParams1.gravity = Gravity.CENTER;
                        linearArray[i].setLayoutParams(layoutParams1);
                        linearParent1.addView(linearArray[i]);
                    } else if (i < 4) {
                        layoutParams1.gravity = Gravity.CENTER;
                        linearArray[i].setLayoutParams(layoutParams1);
                        linearParent2.addView(linearArray[i]);
                    } else if (i < 6) {
                        layoutParams1.gravity = Gravity.CENTER;
                        linearArray[i].setLayoutParams(layoutParams1);
                        linearParent3.addView(linearArray[i]);
                    } else if (i < 8) {
                        layoutParams1.gravity = Gravity.CENTER;
                        linearArray[i].setLayoutParams(layoutParams1);
                        linearParent4.addView(linearArray[i]);
                    } else {
                        layoutParams1.gravity = Gravity.CENTER;
                        linearArray[i].setLayoutParams(layoutParams1);
                        linearParent5.addView(linearArray[i]);
                    }

                }

                // The entry animation needs the filled linearArray, so it starts only once the
                // loop has finished.
                slidingMenuEntryAnimation();

            }
        });
        return view;
    }

    // performs the action of the tapped menu item
    private void gotoClicked(int element) {
        Map<String, Object> eventValue = new HashMap<>();
        Intent intent = null;
        switch (element) {
            case 0:
                eventValue.put("label", "referral");
                eventValue.put("context", "SlidingMenuNewFragment");
                Constants.tagEvent("ButtonClick", eventValue);
                intent = new Intent(activity, ReferralActivity.class);

                break;
            case 1:
                eventValue.put("label", "settings");
                eventValue.put("context", "SlidingMenuNewFragment");
                Constants.tagEvent("ButtonClick", eventValue);
                // Choosing the screen that is already open does nothing more, so the host is
                // neither restarted nor finished.
                if (activity instanceof SettingsActivity)
                    return;
                intent = new Intent(activity, SettingsActivity.class);

                break;
            case 2:
                eventValue.put("label", "daily question");
                eventValue.put("context", "SlidingMenuNewFragment");
                Constants.tagEvent("ButtonClick", eventValue);
                if (activity instanceof DailyQuestions)
                    return;
                intent = new Intent(activity, DailyQuestions.class);

                break;
            case 3:
                eventValue.put("label", "sync");
                eventValue.put("context", "SlidingMenuNewFragment");
                Constants.tagEvent("ButtonClick", eventValue);
                // Without a network only a toast is shown. Otherwise the loading container
                // belonging to the host type is made visible and a LoadingFragment is placed in
                // it.
                if (Constants.isNetworkAvailable()) {
                    if (activity instanceof HomePageActivity) {
                        activity.findViewById(R.id.container_loading_for_slide).setVisibility(View.VISIBLE);
                        loadingFragment = LoadingFragment.newInstance(new WeakReference<>((FragmentActivity) activity).get().getSupportFragmentManager(), R.id.container_loading_for_slide);
                        setUpdateMessage("Starting sync");
                    } else if (activity instanceof SettingsActivity) {
                        activity.findViewById(R.id.container_loading).setVisibility(View.VISIBLE);
                        loadingFragment = LoadingFragment.newInstance(new WeakReference<>((FragmentActivity) activity).get().getSupportFragmentManager(), R.id.container_loading);
                        setUpdateMessage("Starting sync");
                    } else if (activity instanceof ReviewActivity || activity instanceof DailyQuestions) {
                        activity.findViewById(R.id.container_loading_review).setVisibility(View.VISIBLE);
                        loadingFragment = LoadingFragment.newInstance(new WeakReference<>((FragmentActivity) activity).get().getSupportFragmentManager(), R.id.container_loading_review);
                        setUpdateMessage("Starting sync");
                    }
                    // This fragment is passed to forwardSync. setUpdateMessage and
                    // cancelProgressDialog both work on the loadingFragment created just above, so
                    // they depend on this branch having run.
                    ServerHelper.getInstance().forwardSync(this, null);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                eventValue.put("label", "app info");
                eventValue.put("context", "SlidingMenuNewFragment");
                Constants.tagEvent("ButtonClick", eventValue);
                StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
                // The same update flag that relabelled item 4 in onCreateView chooses here between
                // opening the store page and showing the version dialog.
                if (storeRetrieveDetails.isUpdateAvailable()) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.zensatra.rinapp&hl=en")));
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can handle the view intent for the store
                        // link.
                        Toast.makeText(ApplicationClass.getContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        SweetAlertDialog alertDialog = null;
                        // With no newer database the dialog is only informational. With one, it
                        // becomes a warning with a confirm button that starts the download.
                        if (!Constants.checkForNewDB()) {
                            alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.INFO_TYPE);
                        } else {
                            alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
                            alertDialog.setTitleText("New Database Available");
                            alertDialog.setConfirmText(getString(R.string.download_db));
                            SweetAlertDialog finalAlertDialog = alertDialog;
                            // Confirm opens a download dialog that cannot be cancelled by back or
                            // an outside tap, then dismisses this alert. alertDialog1 stays null
                            // if building it throws, and that null is still passed to the task.
                            alertDialog.setConfirmClickListener(sweetAlertDialog -> {
                                AlertDialog alertDialog1 = null;
                                try {
                                    LayoutInflater layoutInflater = activity.getLayoutInflater();
                                    View view = layoutInflater.inflate(R.layout.download_layout, null);
                                    alertDialog1 = new AlertDialog.Builder(activity).create();
                                    alertDialog1.setCanceledOnTouchOutside(false);
                                    alertDialog1.setCancelable(false);
                                    alertDialog1.setView(view);
                                    try {
                                        alertDialog1.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finalAlertDialog.dismissWithAnimation();
                                    finalAlertDialog.cancel();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A stored tryingDownloadFlag means a download is already under
                                // way, so a second DatabaseAsyncTask is not started and a toast is
                                // shown instead.
                                if (!storeRetrieveDetails.getBooleanCompletion("tryingDownloadFlag")) {
                                    Needle.onBackgroundThread().withThreadPoolSize(200)
                                            .execute(new DatabaseAsyncTask(alertDialog1, activity, activity));
                                } else {
                                    Toast.makeText(ApplicationClass.getContext(), "Already downloading in background. Please try again later!", Toast.LENGTH_SHORT).show();
                                }

                            });
                        }

                        alertDialog.setCancelable(true);
                        alertDialog.setCustomImage(R.drawable.grey_info);
                        alertDialog.setCustomImageWidth(200);
                        // The shown database version is the larger of the stored localVersionDB
                        // (defaulting to DATABASE_VERSION) and DATABASE_VERSION. With a stored 7
                        // and a constant 5 the dialog shows 7; with a stored 3 it shows 5.
                        alertDialog.setContentText("App Version " + Constants.getAppVersion() + "\n" + "DB Version " + (storeRetrieveDetails.getIntegerProgress("localVersionDB", DatabaseHelper.DATABASE_VERSION) > DatabaseHelper.DATABASE_VERSION ? storeRetrieveDetails.getIntegerProgress("localVersionDB", DatabaseHelper.DATABASE_VERSION) : DatabaseHelper.DATABASE_VERSION) + "\n");
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ApplicationClass.getContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                    }

                }
                break;

        }
        clickedElement = -1;
        // Only the referral, settings and daily-question cases set an intent. The host is finished
        // after starting it, so the new screen replaces it rather than stacking on top.
        if (Objects.nonNull(intent) && getActivity() != null) {
            getActivity().startActivity(intent);
            getActivity().finish();
        }

    }

    //this listener is for the blurred view, if clicked then only close the menu
    View.OnClickListener otherClicked = view -> {

        if (getActivity() instanceof HomePageActivity) {
            ((HomePageActivity) getActivity()).closeMenuFragment();
        } else if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).closeMenuPage();
        } else if (getActivity() instanceof ReviewActivity) {
            ((ReviewActivity) getActivity()).closeMenuPage();
        } else if (getActivity() instanceof DailyQuestions) {
            ((DailyQuestions) getActivity()).closeMenuPage();
        }
        reverseAnimation(-1);


    };

    //this listener is for the icons and the text
    View.OnClickListener itemClicked = view -> {
        // Clicks are cut off at once, so a second tap during the pulse and close cannot queue
        // another action.
        disableClicks();
        // Both axes dip to 0.9 and return to 1 over 200 ms, giving a short press pulse.
        ObjectAnimator y1 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, (float) 0.9, 1f);
        ObjectAnimator x1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, (float) 0.9, 1f);
        x1.setDuration(200);
        y1.setDuration(200);
        x1.start();
        y1.start();
        Constants.playRawFile(R.raw.button);
        clickedElement = Integer.parseInt(view.getTag().toString());

        // The 200 ms delay matches the pulse, so the menu begins closing only after the pulse
        // ends; gotoClicked follows when the reverse animation finishes.
        new Handler().postDelayed(() -> {

            //here check with the activity name if it is home activity of settings activity and do accordingly
            if (getActivity() instanceof HomePageActivity) {
                ((HomePageActivity) getActivity()).closeMenuFragment();
            } else if (getActivity() instanceof SettingsActivity) {
                ((SettingsActivity) getActivity()).closeMenuPage();
            } else if (getActivity() instanceof ReviewActivity) {
                ((ReviewActivity) getActivity()).closeMenuPage();
            } else if (getActivity() instanceof DailyQuestions) {
                ((DailyQuestions) getActivity()).closeMenuPage();
            }

            reverseAnimation(clickedElement);
        }, 200);


    };


    /**
     * Removes the listener from every icon; it expects linearArray to be filled, i.e. the first
     * layout pass has run.
     */
    private void disableClicks() {
        for (LinearLayout aLinearArray : linearArray) {
            aLinearArray.getChildAt(0).setOnClickListener(null);

        }

    }

    /**
     * Attaches itemClicked to every icon; the icon's tag says which item was tapped.
     */
    private void enableClicks() {
        for (LinearLayout aLinearArray : linearArray) {
            aLinearArray.getChildAt(0).setOnClickListener(itemClicked);

        }
    }

    //animate the linear layout
    public void slidingMenuEntryAnimation() {
        try {
            Constants.tagScreen("sliding menu page");
            blurredView.setOnClickListener(otherClicked);

            linearParent.setVisibility(View.VISIBLE);

            for (LinearLayout temp : linearArray) {
                // Each icon swings from -50 degrees to upright over 600 ms while its label fades
                // in over 800 ms.
                temp.getChildAt(0).setRotation(-50);
                temp.getChildAt(0).animate().rotation(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).withLayer().start();
                temp.getChildAt(1).setRotation(0);
                temp.getChildAt(1).animate().alpha(1).setDuration(800).withLayer().start();
            }
            transparentScreen.setAlpha((float) 0.0);
            // The transparent layer fades in over 200 ms after a 300 ms delay, so it finishes at
            // 500 ms.
            transparentScreen.animate().alpha(1).setDuration(200).setStartDelay(300).withLayer().start();
            // scale the whole linear layout
            ObjectAnimator x = ObjectAnimator.ofFloat(linearParent, "scaleX", 0f, 1f);
            ObjectAnimator y = ObjectAnimator.ofFloat(linearParent, "scaleY", 0f, 1f);
            // Both pivot animators hold the pivot at 0, so the grid grows from its top-left
            // corner. All four run 300 ms after a 150 ms delay, ending at 450 ms.
            ObjectAnimator y1 = ObjectAnimator.ofFloat(linearParent, "pivotY", 0f, 0f);
            ObjectAnimator x1 = ObjectAnimator.ofFloat(linearParent, "pivotX", 0, 0f);
            x.setInterpolator(new LinearInterpolator());
            y.setInterpolator(new LinearInterpolator());
            y1.setInterpolator(new LinearInterpolator());
            x1.setInterpolator(new LinearInterpolator());
            x.setDuration(300);
            y.setDuration(300);
            y1.setDuration(300);
            x1.setDuration(300);
            x.setStartDelay(150);
            y.setStartDelay(150);
            y1.setStartDelay(150);
            x1.setStartDelay(150);
            x.addListener(new AnimatorListenerAdapter() {


                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });

            try {
                x.start();
                y.start();
                y1.start();
                x1.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clicks are enabled as soon as the animations start, so icons can be tapped while the
            // grid is still growing.
            enableClicks();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //these animations just reverse the above done animation
    public void reverseAnimation(int element) {
        try {
            if (Objects.nonNull(blurredView)) {
                blurredView.setOnClickListener(null);
            }
            disableClicks();
            for (LinearLayout temp : linearArray) {

                temp.getChildAt(0).setRotation(0);
                // Icons swing back to -50 degrees and labels fade out over 400 ms, the reverse of
                // the entry motion.
                temp.getChildAt(0).animate().rotation(-50).setDuration(400).setInterpolator(new DecelerateInterpolator()).withLayer().start();
                temp.getChildAt(1).setRotation(1);
                temp.getChildAt(1).animate().alpha(0).setDuration(400).withLayer().start();
            }
            transparentScreen.setAlpha((float) 1.0);
            // The transparent layer fades out over 200 ms after 50 ms, well before the grid
            // finishes shrinking.
            transparentScreen.animate().alpha(0).setDuration(200).setStartDelay(50).withLayer().start();
            // scale the whole linear layout
            ObjectAnimator x = ObjectAnimator.ofFloat(linearParent, "scaleX", 1f, 0f);
            ObjectAnimator y = ObjectAnimator.ofFloat(linearParent, "scaleY", 1f, 0f);
            ObjectAnimator y1 = ObjectAnimator.ofFloat(linearParent, "pivotY", 0f, 0f);
            ObjectAnimator x1 = ObjectAnimator.ofFloat(linearParent, "pivotX", 0, 0f);
            x.setDuration(400);
            y.setDuration(400);
            y1.setDuration(400);
            x1.setDuration(400);
            x.setInterpolator(new AccelerateDecelerateInterpolator());
            y.setInterpolator(new AccelerateDecelerateInterpolator());
            y1.setInterpolator(new AccelerateDecelerateInterpolator());
            x1.setInterpolator(new AccelerateDecelerateInterpolator());

            // All four animators share the same 400 ms duration, so the end of scaleX marks the
            // end of the close. Only then does a real index reach gotoClicked, making the action
            // follow the closing animation.
            x.addListener(new AnimatorListenerAdapter() {


                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (element != -1) {
                        gotoClicked(element);
                    }
                }
            });
            try {
                x.start();
                y.start();
                y1.start();
                x1.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Icon per item index, in textArray's order; entry 4 is set again in onCreateView from the
     * update flag.
     */
    private int[] imageArray = new int[]{R.drawable.referral, R.drawable.settings, R.drawable.courses, R.drawable.sync, R.drawable.app_info};

    /**
     * Passes sync progress text to the loading view. If no sync has created loadingFragment, the
     * resulting exception is logged through Timber rather than thrown.
     */
    public void setUpdateMessage(String message) {
        try {
            loadingFragment.setMessageText(message);

        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Ends the loading view and, after 1000 ms, hides the host's loading container if the fragment
     * is still attached. success true shows the success toast, false the failure toast.
     */
    public void cancelProgressDialog(boolean success) {
        // Runs at once, while hiding the container waits 1000 ms; loadingFragment must already
        // exist, which only the sync branch of gotoClicked ensures.
        loadingFragment.reverseLoading();


        // Checking getActivity() again after the delay skips the hide if the fragment has been
        // detached; each host type hides its own container ID.
        new Handler().postDelayed(() -> {
            if (Objects.nonNull(getActivity())) {
                getActivity().runOnUiThread(() -> {
                    if (getActivity() instanceof HomePageActivity)
                        getActivity().findViewById(R.id.container_loading_for_slide).setVisibility(View.GONE);
                    else if (getActivity() instanceof SettingsActivity)
                        getActivity().findViewById(R.id.container_loading).setVisibility(View.GONE);
                    else if (getActivity() instanceof ReviewActivity || getActivity() instanceof DailyQuestions) {
                        getActivity().findViewById(R.id.container_loading_review).setVisibility(View.GONE);
                    }
                });
            }
        }, 1000);


        // The result toast uses the application context and appears straight away, without waiting
        // for the delayed hide.
        if (success) {
            Toast.makeText(ApplicationClass.getContext(), ApplicationClass.getContext().getString(R.string.sync_complete), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(ApplicationClass.getContext(), ApplicationClass.getContext().getString(R.string.sync_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for gotoClicked; any context that is not an Activity leaves the
        // field unchanged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
