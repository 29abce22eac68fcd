/*
 * Shows one accuracy page: a title, the attempted and correct counts, and a solid area chart in
 * the given color. newInstance packs the inputs into arguments, onCreate copies them into fields,
 * and onCreateView builds the views and chart from those fields. The host calls animateContents to
 * slide a curtain view aside while the details fade and slide into place.
 * resetContentsForAnimation returns the page to its hidden starting state, and an optional
 * PolygraphFragmentInteraction is told when the reveal begins.
 */
package com.zensatra.rinapp.mainPackage.progress.accuracy;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class PolygraphFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_POINT_Y_VALUES = "arg_point_y_values";
    private static final String ARG_TOTAL_QUESTION_ATTEMPTED = "arg_total_question_attempted";
    private static final String ARG_TOTAL_CORRECT_ANSWERS = "arg_total_correct_answers";
    private static final String ARG_COLOR = "arg_color";

    private LineChartView mPolygraphLineChartView;
    private AppCompatTextView mTitleTextView;
    private TextView mTotalQuestionAttemptedTextView, mTotalCorrectAnswersTextView;
    private LinearLayout mDetailsContainerLinearLayout;
    private View mCurtainView;

    private String mTitle;
    private int mTotalQuestionAttempted;
    private int mTotalCorrectAnswers;
    private int mColor;
    private boolean mIsToAnimateViews = false;
    private float[] mPointYValues;

    private PolygraphFragmentInteraction mPolygraphFragmentInteraction;

    /**
     * Values go into the arguments Bundle rather than fields so they survive when the system
     * re-creates the fragment.
     */
    public static PolygraphFragment newInstance(String title, int totalQuestionsAttempted, int totalCorrectAnswers, float[] pointYValues, int color) {
        PolygraphFragment polygraphFragment = new PolygraphFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putFloatArray(ARG_POINT_Y_VALUES, pointYValues);
        args.putInt(ARG_TOTAL_QUESTION_ATTEMPTED, totalQuestionsAttempted);
        args.putInt(ARG_TOTAL_CORRECT_ANSWERS, totalCorrectAnswers);
        args.putInt(ARG_COLOR, color);

        polygraphFragment.setArguments(args);
        return polygraphFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a null title and point array, zero
        // counts and color 0.
        if (args != null) {
            mTitle = args.getString(ARG_TITLE);
            mPointYValues = args.getFloatArray(ARG_POINT_Y_VALUES);
            mTotalQuestionAttempted = args.getInt(ARG_TOTAL_QUESTION_ATTEMPTED);
            mTotalCorrectAnswers = args.getInt(ARG_TOTAL_CORRECT_ANSWERS);
            mColor = args.getInt(ARG_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_accuracy_polygraph, container, false);
        Constants.tagScreen("polygraph fragment");

        mTitleTextView = rootView.findViewById(R.id.txtv_title);
        mTotalQuestionAttemptedTextView = rootView.findViewById(R.id.txtv_total_question_attempted);
        mTotalCorrectAnswersTextView = rootView.findViewById(R.id.txtv_total_correct_answers);

        mDetailsContainerLinearLayout = rootView.findViewById(R.id.llyt_details_container);
        mPolygraphLineChartView = rootView.findViewById(R.id.linechartv_polygraph);
        mCurtainView = rootView.findViewById(R.id.v_polygraph_curtain);

        // The title is sized to 5% of the physical screen height, so a 1920 px screen gives 96 px.
        mTitleTextView.getLayoutParams().height = (Resources.getSystem().getDisplayMetrics().heightPixels * 5) / 100;
        // Auto-sizes from 18 to 25 dp in 1 dp steps; unit 0 means pixels, which matches
        // convertDptoPixels.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTitleTextView,
                CircularTextView.convertDptoPixels(getContext(),18), CircularTextView.convertDptoPixels(getContext(),25),
                CircularTextView.convertDptoPixels(getContext(),1), 0);
        // The layout's existing text is used as a format pattern, with mTitle filling its
        // placeholder.
        mTitleTextView.setText(String.format(Locale.getDefault(), mTitleTextView.getText().toString(), mTitle));

        mTotalQuestionAttemptedTextView.setText(String.valueOf(mTotalQuestionAttempted));
        mTotalCorrectAnswersTextView.setText(String.valueOf(mTotalCorrectAnswers));

        mTotalQuestionAttemptedTextView.setTextColor(mColor);
        mTotalCorrectAnswersTextView.setTextColor(mColor);

        List<PointValue> pointValue = new ArrayList<>();
        // Requires a non-null point array, and each index becomes the x value, so {40, 55, 70}
        // gives (0,40), (1,55) and (2,70).
        for (int i = 0; i < mPointYValues.length; i++) {
            pointValue.add(new PointValue(i, mPointYValues[i]));
        }
        List<Line> lines = new ArrayList<>();
        // Draws a filled, fully opaque area with no points, labels or outline stroke, so the chart
        // reads as a solid shape in mColor.
        Line line = new Line(pointValue).setColor(mColor).setFilled(true)
                .setHasPoints(false).setHasLabels(false).setStrokeWidth(0).setAreaTransparency(255);
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        mPolygraphLineChartView.setLineChartData(data);
        // The chart is 20% of the display height.
        mPolygraphLineChartView.getLayoutParams().height = (getResources().getDisplayMetrics().heightPixels * 20) / 100;

        // The details start hidden until animateContents reveals them.
        mDetailsContainerLinearLayout.setVisibility(View.INVISIBLE);

        // The curtain takes the page's background color, so whatever it covers looks blank until
        // it slides away; the root background must be a ColorDrawable or the cast throws.
        mCurtainView.setBackgroundColor(((ColorDrawable) rootView.getBackground()).getColor());

        return rootView;
    }

    public void animateContents() {
        try {
            // Resetting first lets repeated calls replay from the curtain at 0 with the details
            // hidden.
            resetContentsForAnimation();

            // Slides the curtain right by its own current width over one second; before layout
            // that width is 0, so nothing moves.
            ObjectAnimator curtainViewAnimator = ObjectAnimator.ofFloat(mCurtainView, "translationX", mCurtainView.getWidth());
            curtainViewAnimator.setDuration(1000);
            curtainViewAnimator.setStartDelay(0);

            // The platform fade-in gets the curtain's duration and delay so both run in step.
            Animator fadeAnimator = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_in);
            fadeAnimator.setDuration(curtainViewAnimator.getDuration());
            fadeAnimator.setStartDelay(curtainViewAnimator.getStartDelay());
            fadeAnimator.setTarget(mDetailsContainerLinearLayout);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The listener is called before the details become visible, and visibility is
                    // switched on only when the fade starts, so the view begins from transparent.
                    super.onAnimationStart(animation);

                    if (mPolygraphFragmentInteraction != null) {
                        mPolygraphFragmentInteraction.onContentsAnimationStart(animation);
                    }

                    mDetailsContainerLinearLayout.setVisibility(View.VISIBLE);
                }
            });

            // Drops in from half its height above its resting spot, so a height of 200 animates
            // from -100 to 0; the division is integer division.
            ObjectAnimator titleLinearLayoutAnimator = ObjectAnimator.ofFloat(mDetailsContainerLinearLayout, "translationY",
                    -(mDetailsContainerLinearLayout.getHeight()/2), 0);
            titleLinearLayoutAnimator.setDuration(curtainViewAnimator.getDuration());
            titleLinearLayoutAnimator.setStartDelay(curtainViewAnimator.getStartDelay());

            // All three animators share the same delay and duration, so they start and finish
            // together.
            fadeAnimator.start();
            titleLinearLayoutAnimator.start();
            curtainViewAnimator.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetContentsForAnimation() {
        // The null checks allow a call before onCreateView has created the views.
        if (mCurtainView != null) {
            mCurtainView.setTranslationX(0);
        }
        if (mDetailsContainerLinearLayout != null) {
            mDetailsContainerLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * May be null; animateContents checks for null before notifying.
     */
    public void setPolygraphFragmentInteraction(PolygraphFragmentInteraction polygraphFragmentInteraction) {
        mPolygraphFragmentInteraction = polygraphFragmentInteraction;
    }
}
