/*
 * Shows one page of the lesson guide. newInstance packs a text and a type into the arguments,
 * onCreate reads them back, and onCreateView picks the display mode from the type. The types
 * wordsLearnt and review show a titled list that ThemeActivity.setWords builds from the
 * comma-separated text; any other type shows the text as it is. After the first layout pass, the
 * text area is resized to a fixed share of the screen height.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;

public class LessonGuideScreen extends BaseFragment {

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static String ARG_TEXT = "view_pager_text", ARG_TYPE = "view_pager_type";

    private String argText, argType;
    private RelativeLayout wordsLearntLayout;
    private LinearLayout textLayout;
    private TextView titleText;
    private View viewLine;

    private AppCompatTextView viewPagerText;

    public static LessonGuideScreen newInstance(String text, String type) {
        LessonGuideScreen f = new LessonGuideScreen();
        Bundle b = new Bundle();

        b.putString(ARG_TYPE, type);
        b.putString(ARG_TEXT, text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            argText = bundle.getString(ARG_TEXT);
            argType = bundle.getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lesson_guide, container, false);

        Constants.tagScreen("LessonGuideScreen fragment");
        // The font file name comes from a string resource, and the font is loaded from the app's
        // assets on every view creation.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.titillium_regular));
        wordsLearntLayout = view.findViewById(R.id.words_learnt_layout);
        textLayout = view.findViewById(R.id.text_layout);
        titleText = view.findViewById(R.id.words_learnt_title);
        viewLine = view.findViewById(R.id.view_line);

        viewPagerText = view.findViewById(R.id.lesson_name);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Full display height in pixels, used below instead of the container's height.
        int height = displaymetrics.heightPixels;

        ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wordsLearntLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams param = textLayout.getLayoutParams();

                param.height = 38 * height / 100;

                textLayout.invalidate();
                textLayout.requestLayout();
            }
        };
        wordsLearntLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Matched case-insensitively. Both list types show the title and divider, and review also
        // sets its own title text.
        if (argType.equalsIgnoreCase("wordsLearnt") || argType.equalsIgnoreCase("review")) {
            ((ThemeActivity) getActivity()).setWords(viewPagerText, argText, ",");
            viewLine.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            if (argType.equalsIgnoreCase("review")) {
                titleText.setText("Lessons reviewed");
            }
        } else {
            // Other types get plain text with TouchMovementMethod handling touches, and the title
            // and divider are removed from the layout.
            viewPagerText.setText(argText);
            viewPagerText.setMovementMethod(new TouchMovementMethod());
            viewLine.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }

        viewPagerText.setTypeface(custom_font);
        return view;
    }
}
