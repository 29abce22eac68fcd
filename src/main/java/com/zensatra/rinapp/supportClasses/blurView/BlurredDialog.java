/*
 * Full-screen answer screen shown over a blurred backdrop, with a title, a description, the
 * correct word and an optional explanation. Callers build it with newInstance, set the texts
 * through the setters, then call show. onCreateView binds the values. A one-shot layout listener
 * places the panels at fractions of the screen height, and onStart slides them in. Tapping the
 * arrow button plays the exit animations, and the end of anim_down2 dismisses the dialog.
 * onDismiss fades out the backdrop through BlurDialogFragmentHelper and then calls the caller's
 * listener.
 */
package com.zensatra.rinapp.supportClasses.blurView;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.squareup.picasso.Picasso;

public class BlurredDialog extends DialogFragment
{
    private RelativeLayout blurredDialogPage;

    /**
     * A null value means no explanation: the why-because panel stays hidden, no guide is played,
     * and the other panels sit lower on the screen.
     */
    private String mExplanation = null;

    private ImageView button;

    private String mCorrectWord = "";
    private String mDescription = "";
    private String mTitle = "";
    private String rawfile = null;

    /**
     * Taken from the display metrics in onCreateView and used by the layout listener to size and
     * place the panels.
     */
    private int screenHeight;
    private BlurDialogFragmentHelper mHelper;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private Animation anim_up, anim_down, anim_up2, anim_down2;

    private AppCompatTextView whyBecauseDescription;
    LinearLayout linearview, correctAnswerLayout, whyBecauseLayout;
    /**
     * False turns the title red; it is set through the two-argument setTitle.
     */
    boolean isCorrect = true;

    public BlurredDialog()
    {}
    
    public static BlurredDialog newInstance()
    {
    	BlurredDialog dlg = new BlurredDialog();
        // Back presses and outside touches cannot close it, so the button's exit animation is the
        // only dismissal path here.
        dlg.setCancelable(false);
        return dlg;
    }
    
    public void setOnDismissListener(DialogInterface.OnDismissListener l)
    {
    	mOnDismissListener = l;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The helper must call setStyle here in onCreate, before the dialog is created, for the
        // translucent full-screen theme to apply.
        mHelper = new BlurDialogFragmentHelper(this);
        mHelper.onCreate();
        
        // Slide up animation
        anim_up = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up);
        // fillAfter keeps each view at its final animated position instead of snapping back.
        anim_up.setFillAfter(true);

        // Slide down animation
        anim_down = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_down);
        anim_down.setFillAfter(true);

        // Slide up animation
        anim_up2 = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up2);
        anim_up2.setFillAfter(true);

        // Slide down animation, dismisses the dialog when finished
        anim_down2 = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_down2);
        anim_down2.setFillAfter(true);
        anim_down2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the listener as soon as the exit slide starts blocks repeat taps during
                // the animation.
                button.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any exception from dismiss is printed and not propagated out of the animation
                // callback.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle sis)
	{
		View v = inflater.inflate(R.layout.fragment_dialog_demo, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        FragmentActivity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        linearview = (LinearLayout) v.findViewById(R.id.textpage);
        AppCompatTextView answer = (AppCompatTextView) v.findViewById(R.id.answer);
        TextView description = (TextView) v.findViewById(R.id.desc);
        TextView title = (TextView) v.findViewById(R.id.text1);
        blurredDialogPage = (RelativeLayout) v.findViewById(R.id.dialogPage);
        blurredDialogPage.setAlpha(0);
        blurredDialogPage.setVisibility(View.VISIBLE);
        // The page fades in over 400ms; withLayer draws it on a hardware layer for the duration of
        // the fade.
        blurredDialogPage.animate().alpha(1.0f).setDuration(400).withLayer().start();

        // The listener removes itself, so the panels are placed only once, after the first layout.
        // correctAnswerLayout and whyBecauseLayout are assigned further down, but before this
        // callback can run.
        blurredDialogPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blurredDialogPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Multiplying before dividing keeps integer precision. With screenHeight 2000 and
                // an explanation, this panel sits at y 340 with height 300, and the answer panel
                // at y 660 with height 400. Without an explanation they sit at y 600 and y 1000.
                if (mExplanation!=null)
                    linearview.setY(screenHeight * 17 / 100);
                else linearview.setY(screenHeight * 30 / 100);
                linearview.getLayoutParams().height = screenHeight * 15 / 100;
                linearview.invalidate();
                linearview.requestLayout();

                if (mExplanation!=null)
                    correctAnswerLayout.setY(screenHeight*33/100);
                else correctAnswerLayout.setY(screenHeight*50/100);
                correctAnswerLayout.getLayoutParams().height = screenHeight*20/100;
                correctAnswerLayout.invalidate();
                correctAnswerLayout.requestLayout();

                // With screenHeight 2000, the explanation panel sits at y 1080 with height 500. It
                // is placed even when hidden.
                whyBecauseLayout.setY(screenHeight*54/100);
                whyBecauseLayout.getLayoutParams().height = screenHeight*25/100;
                whyBecauseLayout.invalidate();
                whyBecauseLayout.requestLayout();
            }
        });

        whyBecauseLayout = (LinearLayout) v.findViewById(R.id.why_because_layout);
        correctAnswerLayout = (LinearLayout) v.findViewById(R.id.correct_answer_lay);

		whyBecauseDescription = (AppCompatTextView) v.findViewById(R.id.why_because_desc);
        button = (ImageView) v.findViewById(R.id.button);

        Picasso.get().load(R.drawable.arrow_popup).into(button);

        Typeface tf=Typeface.createFromAsset(getActivity().getAssets(),getString(R.string.titillium_regular));
        Typeface t2=Typeface.createFromAsset(getActivity().getAssets(),getString(R.string.titillium_semibold));
        whyBecauseDescription.setTypeface(tf);

        // The exit sequence: the explanation fades over 500ms, and then the whole page fades over
        // another 500ms. Meanwhile the button slides with anim_down2, whose end dismisses the
        // dialog, and the two upper panels share anim_up2.
        button.setOnClickListener(clickedView->{
            button.setOnClickListener(null);
            try {
                // Stopping playback may throw IllegalStateException; it is printed so the exit
                // still runs.
                StoreRetrieveDetails.getInstance().stopMediaPlayer(getParentFragment());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            Constants.playRawFile(R.raw.button);
            AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
            a.setFillAfter(true);
            a.setDuration(500);
            whyBecauseDescription.startAnimation(a);
            new Handler().postDelayed(()->{
                AlphaAnimation b = new AlphaAnimation(1.0f, 0.0f);
                b.setDuration(500);
                blurredDialogPage.startAnimation(b);
            }, 500);
            button.startAnimation(anim_down2);
            correctAnswerLayout.startAnimation(anim_up2);
            linearview.startAnimation(anim_up2);
        });

        if (mExplanation !=null){
            whyBecauseDescription.setText(mExplanation);
            try {
                // The guide is passed rawfile, which stays null unless setRawFile was called.
                StoreRetrieveDetails.getInstance().playGuide(rawfile, getParentFragment());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        whyBecauseDescription.requestLayout();
        whyBecauseDescription.invalidate();

        answer.requestLayout();
        answer.invalidate();

        answer.setText(mCorrectWord);
        answer.setTypeface(tf);
        description.setTypeface(tf);
        title.setTypeface(t2);

        description.setAlpha(0.8f);

        title.setText(mTitle);
        description.setText(mDescription);

        // Only the incorrect case changes the color; otherwise the title keeps its layout color.
        if(!isCorrect) {
            title.setTextColor(Color.parseColor("#f40000"));
        }


		return v;
	}
	@Override
	public void onActivityCreated(Bundle sis)
	{
        super.onActivityCreated(sis);
        View vw = getView();
        if(vw!=null) {
            // Looks the button up again from the created view before the helper builds the
            // backdrop.
            button = (ImageView)vw.findViewById(R.id.button);
        }
        // Must follow super.onActivityCreated so the dialog the helper configures already exists.
        mHelper.onActivityCreated();
    }
	@Override
	public void onStart()
	{
        super.onStart();
        // The backdrop fade-in and the panel slide-ins start together in each onStart.
        mHelper.onStart();

        button.startAnimation(anim_up);
        correctAnswerLayout.startAnimation(anim_down);
        linearview.startAnimation(anim_down);
        if(mExplanation!=null){
            // The explanation panel is shown and animated only when an explanation was set.
            whyBecauseLayout.setVisibility(View.VISIBLE);
            whyBecauseLayout.startAnimation(anim_up);
        }


    }
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}

	public void setCorrectWord(String word) {
        mCorrectWord = word;
    }

    // Set description on Blurred screen
    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setExplanation(String desc) { mExplanation = desc; }

    public void setRawFile(String str) {
        rawfile = str;
    }

    // Set title Blurred screen
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * correct is unboxed on assignment, so it must not be null.
     */
    public void setTitle(String title, Boolean correct) {
        isCorrect = correct;
        mTitle = title;
    }

    @Override
	public void onDismiss(DialogInterface d)
	{
		// Starts the backdrop fade-out before the caller's listener is told about the dismissal.
		mHelper.onDismiss();
		if (mOnDismissListener != null)
		{
			mOnDismissListener.onDismiss(d);
		}
	}
	@Override
	public void show(FragmentManager manager, String tag)
	{
        // With commitAllowingStateLoss, showing after the activity saved its state does not throw;
        // a null manager shows nothing.
        if(manager!=null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
	}
}
