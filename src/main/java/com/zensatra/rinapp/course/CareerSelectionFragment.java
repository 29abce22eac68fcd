/*
 * Shows a course-picking screen with the learner's current course and its completion progress,
 * plus a row for each other course category. When a category holds more than one course, it opens
 * a sliding panel of those courses. onCreateView finds and sizes the views once layout has run,
 * then calls showAvailableCourses to build the rows. A row click leads to addCourses (the panel),
 * setCareer (store the choice and leave) or the CV builder screen. setCareer and backAction both
 * end by finishing the host activity and starting another, chosen by the host's type and the
 * fromSettings argument, while handleClicks disables controls during these transitions.
 */
package com.zensatra.rinapp.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.cvBuilder.CVBuilderActivity;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CareerSelectionFragment extends BaseFragment {

    /**
     * Loaded once in onCreateView from the string resource's asset path and reused for every
     * course entry built in addCourses.
     */
    private Typeface tfSemiBold;
    private FragmentActivity currentActivity;
    /**
     * Pixel size of the default display, read in onCreateView; every size and margin on this
     * screen is a percentage of one of these two values.
     */
    private int screenHeight, screenWidth;
    /**
     * Career code read from StoreRetrieveDetails when the view is created; used to skip the
     * learner's own category row and to highlight their entry in the panel.
     */
    private String currentCareer;
    /**
     * Taken from the "fromSettings" argument; when true, backAction restarts the host activity no
     * matter what type it is.
     */
    private boolean fromSettings = false;
    private TextView chooseCourseText, categoryNameText, categoryDescText, currentCourseNameText, currentCourseCategoryText, courseCompletionProgressText, moreCoursesText;
    private ImageView courseBackButton, coursesCloseButton, blueBg;
    private StoreRetrieveDetails storeRetrieveDetails;
    private CourseInfo courseInfo;
    private LinearLayout currentCourseLayout;
    private ProgressBar currentCourseProgress;
    FrameLayout coursesChildLayout;
    LinearLayout coursesAddLayout, availableCoursesLayout;
    private RelativeLayout careerSelectionPage, courseTopLayout;
    private ScrollView coursesChildScroll;
    /**
     * One-shot guard for the hardware back key; the key listener sets it to false, and nothing
     * here sets it back to true.
     */
    private boolean backPressEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_career_selection, container, false);
        // The activity is fetched again here, after onAttach has already stored it, and used for
        // assets, display metrics and inflation below.
        currentActivity = new WeakReference<>(getActivity()).get();

        tfSemiBold = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));

        Constants.tagScreen("Course Selection Page");

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        courseInfo = CourseInfo.getInstance();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        currentCareer = storeRetrieveDetails.getCurrentCareer();

        careerSelectionPage = (RelativeLayout) fragmentView.findViewById(R.id.career_selection_page);
        courseTopLayout = (RelativeLayout) fragmentView.findViewById(R.id.course_top_layout);
        chooseCourseText = (TextView) fragmentView.findViewById(R.id.choose_course_text);
        blueBg = (ImageView) fragmentView.findViewById(R.id.blue_bg);
        availableCoursesLayout = (LinearLayout) fragmentView.findViewById(R.id.available_courses_layout);
        courseBackButton = (ImageView) fragmentView.findViewById(R.id.course_back_button);
        coursesAddLayout = (LinearLayout) fragmentView.findViewById(R.id.courses_add_layout);
        coursesChildLayout = (FrameLayout) fragmentView.findViewById(R.id.courses_child_layout);
        coursesCloseButton = (ImageView) fragmentView.findViewById(R.id.courses_close_button);
        ImageView currentCourseTick = (ImageView) fragmentView.findViewById(R.id.current_course_tick);
        categoryNameText = (TextView) fragmentView.findViewById(R.id.category_name_text);
        categoryDescText = (TextView) fragmentView.findViewById(R.id.category_description);
        coursesChildScroll = (ScrollView) fragmentView.findViewById(R.id.courses_child_scroll);
        currentCourseLayout = (LinearLayout) fragmentView.findViewById(R.id.current_course_layout);
        moreCoursesText = (TextView) fragmentView.findViewById(R.id.more_courses_text);
        currentCourseNameText = (TextView) fragmentView.findViewById(R.id.current_course_name_text);
        currentCourseCategoryText = (TextView) fragmentView.findViewById(R.id.course_category_text);
        currentCourseProgress = (ProgressBar) fragmentView.findViewById(R.id.course_progress_bar);
        courseCompletionProgressText = (TextView) fragmentView.findViewById(R.id.course_completion_progress_text);

        Picasso.get()
                .load(R.drawable.certificates_close)
                .into(coursesCloseButton);

        Picasso.get()
                .load(R.drawable.arrowhead_left)
                .into(courseBackButton);

        Picasso.get()
                .load(R.drawable.blue_tick_white_circle)
                .into(currentCourseTick);

        // Arguments are optional; without them fromSettings keeps its false default.
        if (getArguments() != null) {
            this.fromSettings = getArguments().getBoolean("fromSettings");
        }

        // Sizing waits for the first global layout so that every view already has layout params to
        // change. The listener removes itself so the work runs only once.
        careerSelectionPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                careerSelectionPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Heights and margins are percentages of screen height; for a 2000 px tall screen
                // the top bar is 200 px, the back and close buttons are 60 px square, and the side
                // margins are 100 px.
                courseTopLayout.getLayoutParams().height = (screenHeight * 10) / 100;
                courseTopLayout.invalidate();
                courseTopLayout.requestLayout();

                courseBackButton.getLayoutParams().height = (screenHeight * 3) / 100;
                courseBackButton.getLayoutParams().width = (screenHeight * 3) / 100;
                courseBackButton.invalidate();
                courseBackButton.requestLayout();

                ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) chooseCourseText.getLayoutParams();
                ll.setMargins((screenHeight * 5) / 100, 0, (screenHeight * 5) / 100, 0);
                chooseCourseText.setLayoutParams(ll);

                ViewGroup.MarginLayoutParams cl = (ViewGroup.MarginLayoutParams) coursesCloseButton.getLayoutParams();
                cl.height = (screenHeight * 3) / 100;
                cl.width = (screenHeight * 3) / 100;
                cl.setMargins((screenHeight * 5) / 100, 0, (screenHeight * 5) / 100, 0);
                coursesCloseButton.setLayoutParams(cl);

                blueBg.getLayoutParams().height = (screenHeight * 18) / 100;
                blueBg.invalidate();
                blueBg.requestLayout();

                currentCourseLayout.setMinimumHeight((screenHeight * 12) / 100);
                // Widths use screen width instead, so on a 1080 px wide screen the current-course
                // card and the more-courses label are both 972 px wide.
                currentCourseLayout.getLayoutParams().width = (screenWidth * 90) / 100;
                currentCourseLayout.invalidate();
                currentCourseLayout.requestLayout();

                moreCoursesText.getLayoutParams().width = (screenWidth * 90) / 100;
                moreCoursesText.invalidate();
                moreCoursesText.requestLayout();

                // Only when a career is stored are the current-course card and the more-courses
                // label made visible and filled in; an empty career skips straight to building the
                // category rows.
                if (!(storeRetrieveDetails.getCurrentCareer()).equalsIgnoreCase("")) {

                    currentCourseLayout.setVisibility(View.VISIBLE);
                    moreCoursesText.setVisibility(View.VISIBLE);
                    currentCourseNameText.setText(courseInfo.getCareerNameInLocalLang(currentCareer));
                    // The category caption is set only for these six codes; for any other code the
                    // caption keeps whatever text the layout gives it.
                    if (currentCareer.equalsIgnoreCase("RE") || currentCareer.equalsIgnoreCase("HO") || currentCareer.equalsIgnoreCase("BP") || currentCareer.equalsIgnoreCase("NU") || currentCareer.equalsIgnoreCase("FS") || currentCareer.equalsIgnoreCase("BF")) {
                        currentCourseCategoryText.setText(String.format("(%s)", getResources().getText(R.string.job_related_courses)));
                    }

                    List<String> currentCourseSetIDs = courseInfo.getSetIDList(currentCareer);
                    // Progress counts set IDs before the current one. If the current set is the
                    // last one and its progress flag is true, the count goes up by one, so a
                    // finished course reads in full, for example 10/10 rather than 9/10 on a
                    // ten-set list.
                    int currentSetIDPosition = courseInfo.getSetIDPosition(storeRetrieveDetails.getCurrentSetID());
                    if (courseInfo.isLastSetID(storeRetrieveDetails.getCurrentSetID())) {
                        if (storeRetrieveDetails.getBooleanProgress(storeRetrieveDetails.getCurrentSetID())) {
                            currentSetIDPosition++;
                        }
                    }

                    currentCourseProgress.setMax(currentCourseSetIDs.size());
                    currentCourseProgress.setProgress(currentSetIDPosition);

                    // Locale.ENGLISH keeps the digits Western regardless of the device locale.
                    courseCompletionProgressText.setText(String.format(Locale.ENGLISH, "%d/%d completed", currentSetIDPosition, currentCourseSetIDs.size()));
                }

                showAvailableCourses();
            }
        });

        // The listener clears itself on the first tap, so rapid taps run backAction once; it is
        // not set again while this view exists.
        courseBackButton.setOnClickListener(view -> {
            courseBackButton.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            backAction();
        });

        return fragmentView;
    }

    /**
     * Maps a category name to its courses by matching it in lower case against fixed labels. A
     * name with no match, such as "CV builder", gives an empty list. "Job-Related Courses" gives
     * the six-entry list, which is the one case where showAvailableCourses opens the panel.
     */
    private ArrayList<Course> getCourses(String coursesName)
    {
        ArrayList<Course> courses = new ArrayList<>();
        switch (coursesName.toLowerCase()) {
            case "general english":
            case "general":
                courses.add(new Course("General English", "FREE"));
                break;
            case "job-related courses":
            case "job related courses":
            case "job ready":
            case "job":
                courses.add(new Course("Retail", "FREE"));
                courses.add(new Course("Hospitality", "FREE"));
                courses.add(new Course("BPO", "FREE"));
                courses.add(new Course("Healthcare", "FREE"));
                courses.add(new Course("Food Service Retail", "FREE"));
                courses.add(new Course("Banking & Financial Services", "FREE"));
                break;
            case "interview & job preparation":
            case "interview":
                courses.add(new Course("Job Ready", "FREE"));
                break;
            case "e-mail writing":
            case "e-mail":
            case "email writing":
            case "email":
                courses.add(new Course("Email", "FREE"));
                break;
        }
        return courses;
    }

    private void showAvailableCourses() {

        // The two lists are parallel and read with the same index i, so every add must put one
        // entry into each, in the same order. The titles list holds the localized title shown on
        // each row, and the names list holds the English key passed to getCourses and used as the
        // tag.
        ArrayList<String> premiumCareerTitles = new ArrayList<>();
        ArrayList<String> premiumCareerNames = new ArrayList<>();

        // The learner's own single-course category is left out of the list; the job-related and CV
        // builder rows are always added.
        if (!currentCareer.equalsIgnoreCase("GE")) {
            premiumCareerTitles.add((String) getResources().getText(R.string.ge));
            premiumCareerNames.add("General English");
        }

        premiumCareerTitles.add((String) getResources().getText(R.string.job_related_courses));
        premiumCareerNames.add("Job-Related Courses");

        if (!currentCareer.equalsIgnoreCase("IN")) {
            premiumCareerTitles.add((String) getResources().getText(R.string.interview_job_preparation));
            premiumCareerNames.add("Interview & Job preparation");
        }

        if (!currentCareer.equalsIgnoreCase("EM")) {
            premiumCareerTitles.add((String) getResources().getText(R.string.email_writing));
            premiumCareerNames.add("E-mail writing");
        }

        premiumCareerTitles.add((String) getResources().getText(R.string.cv_builder));
        premiumCareerNames.add("CV builder");

        // Builds one row per category and adds each to availableCoursesLayout in list order.
        for (int i = 0; i < premiumCareerTitles.size(); i++) {

            // For "CV builder" this list is empty, which is why the CV builder branch below must
            // be checked before anything reads course.get(0).
            final ArrayList<Course> course = getCourses(premiumCareerNames.get(i));    // courses under each category

            LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                // Inflated without a parent; the row gets its layout params only when it is added
                // to availableCoursesLayout at the end of this pass.
                View rowView = inflater.inflate(R.layout.course_item_new, null);
                RelativeLayout careerLayout = (RelativeLayout) rowView.findViewById(R.id.course_item_layout);
                final LinearLayout coursesButtonBg = (LinearLayout) rowView.findViewById(R.id.course_button_layout);
                TextView careerName = (TextView) rowView.findViewById(R.id.career_name);
                TextView careerCourseNum = (TextView) rowView.findViewById(R.id.num_courses);
                TextView courseDesc = (TextView) rowView.findViewById(R.id.course_description);

                if (premiumCareerNames.get(i).equals("CV builder")) {
                    careerCourseNum.setVisibility(View.INVISIBLE);
                    courseDesc.setText(getResources().getText(R.string.cv_desc));
                } else if (course.size() > 1) {
                    careerCourseNum.setText(String.format(Locale.ENGLISH, "%d courses", course.size()));
                    courseDesc.setText(getResources().getText(R.string.job_related_courses_desc));
                } else {
                    careerCourseNum.setVisibility(View.INVISIBLE);
                    courseDesc.setText(course.get(0).getSubHeadingID());
                }

                // The English name is stored as the tag, so the click handler can spot the CV
                // builder row whatever language its title is shown in.
                careerLayout.setTag(premiumCareerNames.get(i));

                // Each row registers its own one-shot layout listener; it runs after the row has
                // been added, so getLayoutParams is set by then.
                careerSelectionPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        careerSelectionPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        coursesButtonBg.setMinimumHeight((screenHeight * 12) / 100);
                        coursesButtonBg.getLayoutParams().width = (screenWidth * 90) / 100;
                        coursesButtonBg.invalidate();
                        coursesButtonBg.requestLayout();
                    }
                });

                careerName.setText(premiumCareerTitles.get(i));

                // A final copy of the loop index so the click lambda can capture it.
                int finalI = i;
                careerLayout.setOnClickListener(view -> {

                    Constants.playRawFile(R.raw.button);
                    // All category rows are disabled before acting; only the panel's close
                    // animation enables them again, since the other paths leave the screen.
                    handleClicks(availableCoursesLayout, false);

                    if (view.getTag().toString().equalsIgnoreCase("CV builder")) {
                        startActivity(new Intent(currentActivity, CVBuilderActivity.class));
                        currentActivity.finish();
                    } else {
                        // A multi-course category opens the panel with this row's title and
                        // description; a single-course category commits its only course at once.
                        if (course.size() > 1) {
                            addCourses(course, premiumCareerTitles.get(finalI), courseDesc.getText().toString());
                        } else {
                            setCareer(course.get(0).getCareerCode());
                        }
                    }
                });

                availableCoursesLayout.addView(rowView);
            }
        }
    }

    /**
     * Sets the enabled flag on each direct child of the group only; nested views are not visited.
     */
    final void handleClicks(ViewGroup viewGroup, boolean enable)
    {
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View v = viewGroup.getChildAt(i);
            v.setEnabled(enable);
        }
    }

    /**
     * Commits a chosen career code and leaves the screen, except in one case: General English with
     * no placed level, when the host is not SplashScreen, goes to ThemeActivity with the set_id
     * and theme extras instead.
     */
    private void setCareer(String career)
    {
        if (career.equalsIgnoreCase("GE") && storeRetrieveDetails.getPlacedLevel("").equals("") && !(this.currentActivity instanceof SplashScreen)) {

            Intent themeIntent = new Intent(ApplicationClass.getContext(), ThemeActivity.class);
            themeIntent.putExtra("set_id", "PTEL01");
            themeIntent.putExtra("theme", "plane");
            startActivity(themeIntent);
            currentActivity.finish();

        } else {
            // Two analytics events are sent, a button click and a course start, both labelled with
            // the career code.
            Map<String, Object> triggerActionData = new HashMap<>();
            triggerActionData.put("label", career);
            triggerActionData.put("context", "Course Selection");
            Constants.tagEvent("ButtonClick", triggerActionData);

            Map<String, Object> triggerActionStartCourse = new HashMap<>();
            triggerActionStartCourse.put("courseName", career);
            Constants.tagEvent("StartCourse", triggerActionStartCourse);

            // The career is stored before the remote config fetch and the navigation, so both see
            // the new value.
            storeRetrieveDetails.setCareer(career);
            Constants.getRemoteConfigData(currentActivity);
            exitAnimation();
        }
    }

    /**
     * Fills the slide-up panel with one tappable entry per course and animates it into view. The
     * close button reverses the animation and enables the category rows again.
     */
    private void addCourses(final ArrayList<Course> course, String careerName, String description) {

        // Clears entries from any earlier opening so courses are not listed twice.
        coursesAddLayout.removeAllViews();
        coursesChildLayout.setVisibility(View.VISIBLE);
        categoryNameText.setText(careerName);
        categoryDescText.setText(description);

        for (int i = 0; i < course.size(); i++) {

            final Course currentCourse = course.get(i);
            TextView courseText = new TextView(currentActivity);
            courseText.setText(currentCourse.getCourseNameToShow());
            courseText.setTypeface(tfSemiBold);
            courseText.setMinHeight((screenHeight * 10) / 100);
            courseText.setTextSize(17);
            courseText.setTextColor(ContextCompat.getColor(currentActivity, R.color.rin_blue));
            courseText.setPadding((screenWidth * 3) / 100, (screenWidth * 3) / 100, (screenWidth * 3) / 100, (screenWidth * 3) / 100);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (screenWidth * 3) / 100, 0, 0);

            coursesAddLayout.addView(courseText, layoutParams);

            // The learner's current course is drawn highlighted and gets no click listener, so it
            // cannot be chosen again.
            if (currentCareer.equals(currentCourse.getCareerCode())) {
                courseText.setBackgroundResource(R.drawable.blue_button_4dp);
                courseText.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));
            } else {
                courseText.setBackgroundResource(R.drawable.course_rounded_bg);
                int finalI = i;
                courseText.setOnClickListener(view -> {

                    Constants.playRawFile(R.raw.button);
                    setCareer(course.get(finalI).getCareerCode());

                    // After a tap all panel entries are disabled so a second tap cannot call
                    // setCareer again during the transition.
                    handleClicks(coursesAddLayout, false);

                });
            }

            // Runs on every pass, enabling the entries added so far, so after the loop all entries
            // are enabled, including on a reopen after the close button disabled them.
            handleClicks(coursesAddLayout, true);

        }

        // Setting the listener again on each call replaces the earlier one, so one close tap runs
        // one handler.
        coursesCloseButton.setOnClickListener(view -> {

            Constants.playRawFile(R.raw.button);

            handleClicks(coursesAddLayout, false);

            coursesChildLayout.setAlpha(1f);
            // The fade lasts 1000 ms, but the cleanup waits for the 500 ms slide below; the panel
            // is made invisible once the slide ends.
            coursesChildLayout.animate().alpha(0f).setDuration(1000).withLayer().start();

            // Slides the scroll area down by one full screen height, which moves it off screen.
            ObjectAnimator moveDown = ObjectAnimator.ofFloat(coursesChildScroll, "translationY",screenHeight);
            moveDown.setDuration(500);
            moveDown.setInterpolator(new OvershootInterpolator(0.7f));
            moveDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Entries are removed and the category rows enabled only after the slide ends,
                    // so nothing can be tapped in mid-animation.
                    coursesAddLayout.removeAllViews();
                    coursesChildLayout.setVisibility(View.INVISIBLE);
                    handleClicks(availableCoursesLayout, true);
                }
            });
            moveDown.start();
        });

        // Opening sets alpha to 0 first so the fade-in always starts from transparent, even after
        // an earlier close.
        coursesChildLayout.setAlpha(0f);
        coursesChildLayout.animate().alpha(1f).setDuration(500).withLayer().start();

        // Starts one screen height below its place and settles at 0, with a slight overshoot.
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(coursesChildScroll, "translationY", screenHeight, 0);
        moveUp.setDuration(500);
        moveUp.setInterpolator(new OvershootInterpolator(0.7f));
        moveUp.start();
    }

    /**
     * Performs no animation; it only picks the next screen. A SplashScreen host is relaunched with
     * its own intent. A HomePageActivity host is restarted on tab 1, and any other host is
     * replaced by HomePageActivity opened on tab 1.
     */
    private void exitAnimation() {
        if (this.currentActivity instanceof SplashScreen) {
            currentActivity.finish();
            startActivity(this.currentActivity.getIntent());
        } else {
            Intent intent = new Intent(this.currentActivity, HomePageActivity.class);
            intent.putExtra("tabno", 1);
            if (this.currentActivity instanceof HomePageActivity) {
                this.currentActivity.finish();
                this.currentActivity.overridePendingTransition(R.anim.noanim, R.anim.noanim);
                // The extras are put on the host's own intent after finish() but before
                // startActivity, so the relaunched activity receives them.
                this.currentActivity.getIntent().putExtra("fromRoadMap",false);
                this.currentActivity.getIntent().putExtra("showTabs",false);
                this.currentActivity.getIntent().putExtra("showTabs",false);
                this.currentActivity.getIntent().putExtra("tabno",1);
                startActivity(this.currentActivity.getIntent());
            } else {
                startActivity(intent);
                this.currentActivity.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent to the app's analytics tracker on every resume, not just the
        // first.
        ApplicationClass app = (ApplicationClass) currentActivity.getApplication();
        Tracker mTracker = app.getDefaultTracker();
        mTracker.setScreenName("premium Course Tab");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        // There is no view to attach the key listener to until onCreateView has returned one.
        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of the back key is handled, and it is consumed even when the guard
            // is already off, so the host's own back handling never runs here.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (backPressEnabled) {
                    backPressEnabled = false;
                    backAction();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * The branches are checked in order. fromSettings restarts the host on tab 1. A
     * HomePageActivity host is restarted the same way. A host that is neither SplashScreen nor
     * ThemeActivity, or any host while a career is stored, goes to HomePageActivity. Otherwise the
     * host just finishes.
     */
    private void backAction() {
        if (fromSettings) {
            try {
                // Skips navigation when the host is already finishing or destroyed, so a late back
                // press starts nothing.
                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    currentActivity.finish();
                    currentActivity.overridePendingTransition(R.anim.noanim, R.anim.noanim);
                    currentActivity.getIntent().putExtra("fromRoadMap",false);
                    currentActivity.getIntent().putExtra("showTabs",false);
                    currentActivity.getIntent().putExtra("tabno",1);
                    startActivity(currentActivity.getIntent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentActivity instanceof HomePageActivity) {
            try {
                if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    currentActivity.finish();
                    currentActivity.overridePendingTransition(R.anim.noanim, R.anim.noanim);
                    currentActivity.getIntent().putExtra("fromRoadMap",false);
                    currentActivity.getIntent().putExtra("showTabs",false);
                    currentActivity.getIntent().putExtra("tabno",1);
                    startActivity(currentActivity.getIntent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((!(currentActivity instanceof SplashScreen) && !(currentActivity instanceof ThemeActivity)) || !(storeRetrieveDetails.getCurrentCareer()).equalsIgnoreCase("")) {
            try {
                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    Intent intent = new Intent(currentActivity, HomePageActivity.class);
                    startActivity(intent);
                    currentActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    currentActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the host when it is a FragmentActivity; onCreateView then sets the field again from
     * getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.currentActivity = (FragmentActivity) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this older overload stores the host; from API 23 up, the Context overload
        // above does that.
        if (Build.VERSION.SDK_INT < 23) {
            this.currentActivity = (FragmentActivity) activity;
        }
    }

}
