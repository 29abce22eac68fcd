/*
 * Runs the onboarding sign-in by mobile number, moving one screen through three states: phone
 * entry, four-box OTP entry, and a verified tick. A submit tap leads to goToOtpPart, which asks
 * ServerHelper for a code and installs the resend and edit-number handlers. After that,
 * GenericTextWatcher gathers the digits and afterOtpEntered sends them to verifyOTP. The fragment
 * passes itself to each ServerHelper call, and its public methods otpCodeEntered,
 * OTPVerificationFailed, cancelLoadingOtp and selectWhereToSend switch the screen to success,
 * failure or reset. Shared state includes the StoreRetrieveDetails user models, the
 * verifyOTPClicked guard, resendCount and a single Handler for the short delayed steps.
 */
package com.zensatra.rinapp.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.easylogin.EasyLogin;
import com.zensatra.rinapp.supportClasses.easylogin.networks.SocialNetwork;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class SignInUsingMobile extends BaseFragment {

    private View rootView;
    public TextView submitMobileNumber;
    private EditText edtPhoneNumber;
    private ImageView bottomBg1;
    private StoreRetrieveDetails storeRetrieveDetails;
    private Handler handler;
    private EditText ed1, ed2, ed3, ed4;
    private Typeface tfRegular;
    private RelativeLayout otpAlreadySentLayout;
    private TextView resendOtp;
    /**
     * Host activity, set in onCreateView. It is used for colours, the keyboard, views the host
     * owns, dialogs and fragment transactions.
     */
    private FragmentActivity activity;
    private LinearLayout enterOtpLayout, enterPhoneNumberLayout, sendingOtpButton, middleLayout;
    private ImageView dotsImage, tickImage, mailImage, rocketImage, editNumberIcon;
    private CountryCodePicker ccp;
    private TextView otpAlreadySent, phoneNumberVerifiedText, didnotReceiveOtp;
    /**
     * Set only when a verify request starts. It is non-null while a verification is pending, and
     * OTPVerificationFailed sets it back to null.
     */
    private LoadingFragment loadingFragment;
    /**
     * Digits as typed in the phone field, without the country code. The code is added later in
     * sendOtp, and selectWhereToSend writes this value into the user models.
     */
    private String mobileNumber;
    private RelativeLayout signInMobilePage;
    private String phoneNumber;
    private FrameLayout imageTopLayout;
    /**
     * Guard that stops afterOtpEntered from sending a second verifyOTP while one is already
     * running.
     */
    private boolean verifyOTPClicked = false;

     /**
      * Counts resend taps for the fragment's life. The edit-number path does not reset it, so the
      * limit applies across number changes.
      */
     int resendCount = 0;

    /**
     * 30-second cooldown for the resend link, ticking once per second. The same instance is
     * restarted on each resend tap.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {

        // Shows the whole seconds left. For example, 29999 ms left gives 29, so the text reads
        // "Wait 0:29".
        public void onTick(long millisUntilFinished) {
            resendOtp.setText(String.format(Locale.ENGLISH, "Wait 0:%d", millisUntilFinished / 1000));
        }

        // After the first resend, resendCount is 1 and the link becomes active again. After the
        // second resend it is 2, so the link stays disabled and shows the limit message.
        public void onFinish() {
            countDownTimer.cancel();
            if (resendCount == 2) {
                resendOtp.setClickable(false);
                resendOtp.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_ans_grey));
                rootView.findViewById(R.id.didnot_receive_otp).setVisibility(View.GONE);
                resendOtp.setText(getString(R.string.resend_limit_exceeded));
            } else {
                resendOtp.setText(getResources().getText(R.string.resend).toString().toUpperCase(Locale.ENGLISH));
                resendOtp.setClickable(true);
                didnotReceiveOtp.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_grey_light));
                didnotReceiveOtp.setVisibility(View.VISIBLE);
                resendOtp.setTextColor(ContextCompat.getColor(activity, R.color.blue));
            }
        }
    };


    /**
     * Binds every view, wires the phone-field and submit handlers, and loads the images. A
     * one-shot layout listener then sizes the bottom image and buttons and plays the entry
     * animation. It must run before any other method, because they all use the fields bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sign_in_using_mobile_page, container, false);
        Constants.tagScreen("sign in using mobile fragment");
        // The WeakReference is unwrapped at once, so the field keeps a normal reference to the
        // activity.
        activity = new WeakReference<>(getActivity()).get();
        tfRegular = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        signInMobilePage = rootView.findViewById(R.id.sign_in_mobile_page);
        handler = new Handler();
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        otpAlreadySentLayout = rootView.findViewById(R.id.otp_already_sent_layout);
        imageTopLayout = rootView.findViewById(R.id.image_layout);
        enterPhoneNumberLayout = rootView.findViewById(R.id.enter_phone_number_layout);
        enterOtpLayout = rootView.findViewById(R.id.enter_otp_layout);
        sendingOtpButton = rootView.findViewById(R.id.sending_otp_btn);
        middleLayout = rootView.findViewById(R.id.middle_layout);
        resendOtp = rootView.findViewById(R.id.resend_otp);
        didnotReceiveOtp = rootView.findViewById(R.id.didnot_receive_otp);
        phoneNumberVerifiedText = rootView.findViewById(R.id.phone_no_verified);
        submitMobileNumber = rootView.findViewById(R.id.submit_mobile);
        bottomBg1 = rootView.findViewById(R.id.bottom_image1);
        ImageView circleImage = rootView.findViewById(R.id.circle_image);
        ed1 = rootView.findViewById(R.id.edit_text_one);
        ed2 = rootView.findViewById(R.id.edit_text_two);
        ed3 = rootView.findViewById(R.id.edit_text_three);
        ed4 = rootView.findViewById(R.id.edit_text_four);
        CheckBox cb_offer_subscription = rootView.findViewById(R.id.cb_offer_subscription);
        CheckBox cb_age = rootView.findViewById(R.id.cb_age);
        TextView tv_read_policy = rootView.findViewById(R.id.tv_read_policy);
        tv_read_policy.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView mobileImage = rootView.findViewById(R.id.phone_image);
        dotsImage = rootView.findViewById(R.id.dots_image);
        tickImage = rootView.findViewById(R.id.tick_image);
        mailImage = rootView.findViewById(R.id.mail_image);
        rocketImage = rootView.findViewById(R.id.rocket_image);
        editNumberIcon = rootView.findViewById(R.id.edit_number_icon);
        otpAlreadySent = rootView.findViewById(R.id.otp_sent_text);
        ccp = rootView.findViewById(R.id.ccp);
        edtPhoneNumber = rootView.findViewById(R.id.phone_number_edt);

        // Enter or Done on the phone field only hides the keyboard and consumes the event. It does
        // not submit the number.
        edtPhoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyBoard();
                return true;
            }
            return false;
        });
        ccp.showFlag(false);
        ccp.showNameCode(false);
        // Submit saves both checkbox choices, logs the tap, and then starts the OTP step after 300
        // ms. For some country codes it first checks the number and the network.
        submitMobileNumber.setOnClickListener(view -> {
            Constants.playRawFile(R.raw.button);
            // The enabled check plus disabling the button blocks double taps from starting two OTP
            // flows. The button is enabled again after a refused number, in the offline branch of
            // goToOtpPart and whenever the phone-entry step is shown again.
            if (submitMobileNumber.isEnabled()) {
                submitMobileNumber.setEnabled(false);
                storeRetrieveDetails.storeBooleanCompletion("subscription_offers", cb_offer_subscription.isChecked());
                storeRetrieveDetails.storeBooleanCompletion("age_above_eighteen", cb_age.isChecked());
                try {
                      // Read inside the try block. The lambda posted below reads this field again
                      // when it runs 300 ms later.
                      mobileNumber = edtPhoneNumber.getText().toString();
                      Map<String, Object> pushParams = new HashMap<>();
                      pushParams.put("label", "submit");
                      pushParams.put("phone", mobileNumber);
                      pushParams.put("context", "SignInUsingMobile");
                      Constants.tagEvent("ButtonClick", pushParams);
                        // The check is only whether the selected code contains "91". When it does,
                        // the number must pass isValidPhone and the network must be up before the
                        // flow goes on.
                        if (ccp.getSelectedCountryCode().contains("91")) {
                            if (Constants.isValidPhone(edtPhoneNumber.getText()) && Constants.isNetworkAvailable()) {
                                submitMobileNumber.setVisibility(View.GONE);
                                sendingOtpButton.setVisibility(View.VISIBLE);
                                // nextInt(9000) returns 0 to 8999, so adding 1000 gives a
                                // four-digit value from 1000 to 9999, stored under "otp".
                                SecureRandom rnd = new SecureRandom();
                                int n = 1000 + rnd.nextInt(9000);
                                TinyDB.getInstance().putInt("otp", n);
                                    // The 300 ms delay lets the sending-button swap show before
                                    // goToOtpPart changes the layout.
                                    handler.postDelayed(() -> goToOtpPart(mobileNumber), 300);
                                } else {
                                    Toast.makeText(ApplicationClass.getContext(), getString(R.string.enter_valid_phone), Toast.LENGTH_LONG).show();
                                    submitMobileNumber.setEnabled(true);
                                }
                            } else {
                                // For any other country code the number is not checked here.
                                // goToOtpPart still checks the network and enables the submit
                                // button again if it is offline.
                                submitMobileNumber.setVisibility(View.GONE);
                                sendingOtpButton.setVisibility(View.VISIBLE);
                                SecureRandom rnd = new SecureRandom();
                                int n = 1000 + rnd.nextInt(9000);
                                TinyDB.getInstance().putInt("otp", n);
                                    handler.postDelayed(() -> goToOtpPart(mobileNumber), 300);

                            }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Picasso.get().load(R.drawable.language_bg).into(bottomBg1);
        Picasso.get().load(R.drawable.edit_icon_blue_circle).into(editNumberIcon);

        // load icons
        Picasso.get().load(R.drawable.mobile_otp_bg_circle).into(circleImage);
        Picasso.get().load(R.drawable.dots_inside_mobile_image).into(dotsImage);
        Picasso.get().load(R.drawable.mail_pink_image).into(mailImage);
        Picasso.get().load(R.drawable.white_tick_pink_circle).into(tickImage);
        Picasso.get().load(R.drawable.mobile_image).into(mobileImage);
        Picasso.get().load(R.drawable.send_pink_rocket_image).into(rocketImage);
        // Sizes are taken from the page's real height, which is only known after the first layout
        // pass.
        signInMobilePage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so resizing and the entry animation run only
                // once, not on every later layout.
                signInMobilePage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Heights are percentages of the page. For a 2000 px page, the bottom image gets
                // 2000*11/100 = 220 px and each button gets 2000*8/100 = 160 px.
                bottomBg1.getLayoutParams().height = signInMobilePage.getHeight() * 11 / 100;
                bottomBg1.requestFocus();
                bottomBg1.invalidate();
                submitMobileNumber.getLayoutParams().height = signInMobilePage.getHeight() * 8 / 100;
                submitMobileNumber.requestLayout();
                submitMobileNumber.invalidate();
                sendingOtpButton.getLayoutParams().height = signInMobilePage.getHeight() * 8 / 100;
                sendingOtpButton.requestLayout();
                sendingOtpButton.invalidate();
                startEntryAnimation();
            }
        });
        return rootView;
    }

    /**
     * Switches from phone entry to OTP entry when online. It requests the code, animates the
     * rocket into the mail icon, shows which number the code went to, and sets up the edit-number
     * and resend handlers. When offline it only shows a toast and re-enables submit.
     */
    private void goToOtpPart(String mobileNumber) {
        if(Constants.isNetworkAvailable()) {
            // Each box gets its own watcher instance. Every watcher reads all four boxes, so a
            // change in any box can finish the code.
            ed1.addTextChangedListener(new GenericTextWatcher());
            ed2.addTextChangedListener(new GenericTextWatcher());
            ed3.addTextChangedListener(new GenericTextWatcher());
            ed4.addTextChangedListener(new GenericTextWatcher());
            sendOtp(mobileNumber);

            // The dots fade out while the rocket moves to the mail icon's position over 500 ms.
            // Once that is done, the posted step hides both and fades the mail icon in over 200
            // ms.
            dotsImage.animate().alpha(0f).withLayer().setDuration(500).start();
            rocketImage.animate().x(mailImage.getX()).withLayer().setDuration(500).start();
            rocketImage.animate().y(mailImage.getY()).withLayer().setDuration(500).start();
            handler.postDelayed(() -> {
                dotsImage.setVisibility(View.INVISIBLE);
                rocketImage.setVisibility(View.INVISIBLE);
                mailImage.setVisibility(View.VISIBLE);
                mailImage.animate().alpha(1f).withLayer().setDuration(200).start();
            }, 500);
            tickImage.setVisibility(View.GONE);
            try {
                // Builds the label in light grey, then a space, then the number in a darker grey.
                // For example, with code 91 the number part reads "+91 " followed by the typed
                // digits.
                String s = String.format("%s %s", ccp.getSelectedCountryCodeWithPlus(), edtPhoneNumber.getText());
                SpannableStringBuilder spannableString1 = new SpannableStringBuilder(getResources().getText(R.string.otp_sent_text));
                spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hot_seat_grey_light)), 0, spannableString1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                SpannableStringBuilder spannableString2 = new SpannableStringBuilder(s);
                spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hot_seat_ans_grey)), 0, spannableString2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                Spanned spnstr = (Spanned) TextUtils.concat(spannableString1, " ", spannableString2);
                SpannableStringBuilder spannableString3 = new SpannableStringBuilder(spnstr);
                otpAlreadySent.setText(spannableString3,
                        TextView.BufferType.SPANNABLE);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // Hiding phone entry here is what sends the back key to the edit-number path in
            // onResume.
            enterPhoneNumberLayout.setVisibility(View.GONE);
            enterOtpLayout.setVisibility(View.VISIBLE);
            otpAlreadySentLayout.setVisibility(View.VISIBLE);
            // Edit-number resets the resend link, icons and layouts to the phone-entry state.
            // Because the rocket's translations return to 0, the move toward the mail icon is
            // undone.
            editNumberIcon.setOnClickListener(view -> {
                Constants.playRawFile(R.raw.button);
                try {
                    resendOtp.setText(getResources().getText(R.string.resend).toString().toUpperCase(Locale.ENGLISH));
                    resendOtp.setClickable(true);
                    didnotReceiveOtp.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_grey_light));
                    didnotReceiveOtp.setVisibility(View.VISIBLE);
                    resendOtp.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    submitMobileNumber.setVisibility(View.VISIBLE);
                    sendingOtpButton.setVisibility(View.GONE);
                    tickImage.setVisibility(View.GONE);
                    dotsImage.setVisibility(View.VISIBLE);
                    dotsImage.animate().alpha(1f).withLayer().setDuration(500).start();
                    mailImage.setVisibility(View.GONE);
                    rocketImage.setVisibility(View.VISIBLE);
                    rocketImage.animate().translationX(0).withLayer().setDuration(500).start();
                    rocketImage.animate().translationY(0).withLayer().setDuration(500).start();
                    enterPhoneNumberLayout.setVisibility(View.VISIBLE);
                    enterOtpLayout.setVisibility(View.GONE);
                    otpAlreadySentLayout.setVisibility(View.GONE);
                    // Without this the submit button would stay disabled after the first submit,
                    // and the number could not be sent again.
                    submitMobileNumber.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Each resend increments the counter, logs it, and requests a code for the current
            // phone text. It then greys out and disables the link until the timer's onFinish
            // decides whether to enable it again.
            resendOtp.setOnClickListener(view -> {
                Constants.playRawFile(R.raw.button);
                resendCount++;
                Constants.triggerEvent("OTPPage", new HashMap<String, String>() {{
                    put("pressed", "resendOTP");
                    put("count",String.valueOf(resendCount));
                }}, true);

                sendOtp(edtPhoneNumber.getText().toString());
                rootView.findViewById(R.id.didnot_receive_otp).setVisibility(View.VISIBLE);
                resendOtp.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_ans_grey));
                resendOtp.setClickable(false);

                countDownTimer.start();
            });
        }else {
            // Offline: the screen stays on phone entry and submit is enabled again so the user can
            // retry.
            Toast.makeText(activity,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            submitMobileNumber.setEnabled(true);
        }
    }

    /**
     * Joins the country code (without the plus) and the typed number. For example, "91" and
     * "9876543210" become "919876543210". The fragment is passed as the receiver of the result.
     */
    private void sendOtp(String mobileNumber) {
        ServerHelper.getInstance().generateOTP(ccp.getSelectedCountryCode() + mobileNumber, this);
    }

    /**
     * Handles a successful code check. It shows the tick and the verified text, then after 300 ms
     * either creates a new OTP-signed user or, for a signed-in user, writes the number into both
     * user models and sends a user update.
     */
    public void otpCodeEntered(String mobileNumber) {
        hideKeyBoard();
        Map<String, Object> pushParams = new HashMap<>();
        pushParams.put("label", "submit");
        pushParams.put("phone", mobileNumber);
        pushParams.put("context", "SignInUsingMobile");
        Constants.tagEvent("ButtonClick", pushParams);
        dotsImage.setVisibility(View.GONE);
        rocketImage.setVisibility(View.GONE);
        mailImage.setVisibility(View.GONE);
        tickImage.setVisibility(View.VISIBLE);
        otpAlreadySentLayout.setVisibility(View.GONE);
        enterOtpLayout.setVisibility(View.INVISIBLE);
        phoneNumberVerifiedText.setVisibility(View.VISIBLE);
        // A user who is not signed in is created from the phone number. A signed-in user only gets
        // the phone number added to the existing record.
        if (!storeRetrieveDetails.isLoggedIn()) {
            handler.postDelayed(() -> ServerHelper.getInstance().createOTPSignedUser(this, mobileNumber), 300);
        } else {
            handler.postDelayed(() -> {
                storeRetrieveDetails.getUserModelUpdate().setPhoneNumber(mobileNumber);
                storeRetrieveDetails.userModelComplete.setPhoneNumber(mobileNumber);
                ServerHelper.getInstance().usersPut(false, null, this);
            }, 300);
        }
    }

    /**
     * Hides the soft keyboard using the currently focused view's window token. It does nothing
     * when no view has focus.
     */
    private void hideKeyBoard() {
        View view1 = activity.getCurrentFocus();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
    }

    /**
     * Slides the page up from 65% of its height to 0 over 300 ms while fading it in over 200 ms.
     * For a 2000 px page, it starts 1300 px lower.
     */
    private void startEntryAnimation() {
        signInMobilePage.setTranslationY(signInMobilePage.getHeight() * 65 / 100f);
        signInMobilePage.animate().translationY(0).withLayer().setInterpolator(new LinearInterpolator()).setDuration(300).start();
        signInMobilePage.setAlpha(0f);
        signInMobilePage.animate().alpha(1f).withLayer().setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The host's pager dots and language layout are hidden 150 ms into the fade, so
                // they leave while this page covers them.
                handler.postDelayed(() -> {
                    activity.findViewById(R.id.pager_dots_layout).setVisibility(View.GONE);
                    activity.findViewById(R.id.language_selected_layout).setVisibility(View.GONE);
                }, 150);
                // The middle block starts a sixth of its height lower and the bottom image starts
                // a full image-height lower. Both rise to place over 300 ms.
                middleLayout.setTranslationY(middleLayout.getHeight() / 6f);
                middleLayout.animate().translationY(0).withLayer().setDuration(300).start();
                bottomBg1.setTranslationY(bottomBg1.getHeight());
                bottomBg1.setVisibility(View.VISIBLE);
                bottomBg1.animate().translationY(0).withLayer().setDuration(300).start();
            }
        }).start();
    }

    /**
     * Leaves this screen on back from phone entry. By Java precedence the test is (Facebook id
     * non-null and non-empty) OR (Google id non-null and non-empty). If either holds, the activity
     * finishes; otherwise the page animates out and Login replaces it.
     */
    private void startExitAnimation() {
        if (storeRetrieveDetails.getUserModelUpdate().getIdFacebook() != null && !storeRetrieveDetails.getUserModelUpdate().getIdFacebook().equals("") ||
                storeRetrieveDetails.getUserModelUpdate().getIdGoogle() != null && !storeRetrieveDetails.getUserModelUpdate().getIdGoogle().equals("")) {
            activity.finish();
        } else {
            // This is the reverse of startEntryAnimation: a 200 ms fade and a 300 ms slide down by
            // 65% of the height. The page is set to GONE only when the slide ends.
            signInMobilePage.animate().alpha(0f).withLayer().setDuration(200).start();
            signInMobilePage.animate().translationY(signInMobilePage.getHeight() * 65 / 100f).setInterpolator(new LinearInterpolator()).withLayer().setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    signInMobilePage.setVisibility(View.GONE);
                }
            }).start();
            // After 150 ms the host's pager and language views are restored. The stored email,
            // Google id, Facebook id and phone number are cleared before Login is placed in the
            // container.
            handler.postDelayed(() -> {
                activity.findViewById(R.id.pager_dots_layout).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.language_selected_layout).setVisibility(View.VISIBLE);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                Login loginPage = new Login();
                storeRetrieveDetails.setUserEmail(null);
                storeRetrieveDetails.storeStringUserDetails("idGoogle", null);
                storeRetrieveDetails.storeStringUserDetails("idFacebook", null);
                storeRetrieveDetails.storeStringUserDetails("phoneNumber", null);
                activity.findViewById(R.id.container).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.container).setAlpha(1f);
                transaction.replace(R.id.container, loginPage);
                // commitAllowingStateLoss lets the replace go through even if the host state was
                // already saved while the delay ran.
                transaction.commitAllowingStateLoss();
            }, 150);
        }
    }

     /**
      * Cancels the timer so that no onTick or onFinish touches views after the fragment is
      * destroyed. Clearing the field also makes a second destroy a no-op.
      */
     @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Sends a screen-view hit, then takes focus on the root view so its key listener receives the
     * back key.
     */
    @Override
    public void onResume() {
        super.onResume();
        Tracker tracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
        tracker.setScreenName("SignInMobilePage Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                // Back is handled on key up only. Key down returns false, and key up returns true
                // in each branch, so the host does not also handle the press.
                getView().setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (enterPhoneNumberLayout.getVisibility() == View.VISIBLE) {
                            startExitAnimation();
                        } else if (enterOtpLayout.getVisibility() == View.VISIBLE) {
                            // Reuses the edit-number handler to go from OTP entry back to phone
                            // entry. That handler is only installed once goToOtpPart has shown the
                            // OTP layout.
                            editNumberIcon.performClick();
                        } else {
                            activity.onBackPressed();
                        }
                        return true;
                    }
                    return false;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a failed sign-in after the code was sent. The work is posted to the UI thread, so it
     * can be called from any thread. It does nothing when activity is null.
     */
    public void cancelLoadingOtp(String message, boolean versionMismatch) {
        EasyLogin easyLogin = EasyLogin.getInstance();
        if (activity != null) activity.runOnUiThread(() -> {
            storeRetrieveDetails.getUserModelUpdate().setPhoneNumber(null);
            storeRetrieveDetails.userModelComplete.setPhoneNumber(null);
            // Authentication is cleared only for a signed-in user when both the Facebook and
            // Google networks exist and neither is connected. If either network is missing or
            // connected, the flag stays as it is.
            if (storeRetrieveDetails.isLoggedIn() && easyLogin != null && easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK) != null && !easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK).isConnected() && easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE) != null && !easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE).isConnected()) {
                storeRetrieveDetails.getUserModelUpdate().setIsAuthenticated(false);
                storeRetrieveDetails.userModelComplete.setIsAuthenticated(false);
            }
            if (loadingFragment != null) {
                loadingFragment.reverseLoading();
            }
            try {
                // The loading container is shown so that reverseLoading, called just above, can
                // play in it.
                rootView.findViewById(R.id.loading_login).setVisibility(View.VISIBLE);
                Constants.triggerEvent("MobileLoginPage", new HashMap<String, String>() {{
                    put("pressed", "signInFailed");
                }}, true);
                // On a version mismatch, a dialog that cannot be dismissed points to the
                // store listing. Otherwise the message is shown and the screen resets to phone
                // entry.
                if (versionMismatch) {
                    // show popup
                    View customView = getLayoutInflater().inflate(R.layout.check_tts, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setView(customView);
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    LinearLayout loginPopUpContainer = customView.findViewById(R.id.login_popup_layout);
                    ImageView loginImage;
                    loginImage = customView.findViewById(R.id.login_popup_image);
                    TextView installManuallyTextView = customView.findViewById(R.id.login_popup_install);
                    AppCompatTextView warningTextView = customView.findViewById(R.id.login_popup_warning);
                    warningTextView.setTypeface(tfRegular);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(warningTextView,
                            CircularTextView.convertDptoPixels(activity, 13f),
                            CircularTextView.convertDptoPixels(activity, 18f),
                            CircularTextView.convertDptoPixels(activity, 3f), TypedValue.COMPLEX_UNIT_PX);
                    loginPopUpContainer.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.login_warning).into(loginImage);
                    installManuallyTextView.setOnClickListener(v -> {
                        alertDialog.dismiss();
                        alertDialog.cancel();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zensatra.rinapp")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zensatra.rinapp")));
                        }
                    });
                } else {
                    Toast.makeText(ApplicationClass.getContext(), message, Toast.LENGTH_SHORT).show();
                    // Resets every view to the phone-entry state, including the rocket's position
                    // and the top image offset. It also clears verifyOTPClicked so a new code can
                    // be verified later.
                    enterPhoneNumberLayout.setVisibility(View.VISIBLE);
                    enterOtpLayout.setVisibility(View.GONE);
                    submitMobileNumber.setVisibility(View.VISIBLE);
                    sendingOtpButton.setVisibility(View.GONE);
                    phoneNumberVerifiedText.setVisibility(View.GONE);
                    dotsImage.setVisibility(View.VISIBLE);
                    dotsImage.setAlpha(1f);
                    mailImage.setVisibility(View.INVISIBLE);
                    rocketImage.setVisibility(View.VISIBLE);
                    rocketImage.setTranslationX(0f);
                    rocketImage.setTranslationY(0f);
                    imageTopLayout.setTranslationY(0);
                    mailImage.setVisibility(View.INVISIBLE);
                    tickImage.setVisibility(View.INVISIBLE);
                    submitMobileNumber.setEnabled(true);
                    verifyOTPClicked = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles a completed login. It writes the entered number into both user models, saves all
     * models, logs success and reverses the loading view. loginComplete is called only when the
     * host is a SplashScreen.
     */
    public void selectWhereToSend() {
        storeRetrieveDetails.getUserModelUpdate().setPhoneNumber(mobileNumber);
        storeRetrieveDetails.userModelComplete.setPhoneNumber(mobileNumber);
            Toast.makeText(ApplicationClass.getContext(), "Mobile Login Complete.", Toast.LENGTH_SHORT).show();
            // Saves every model type, so the phone number just set is kept along with the rest of
            // the user data.
            StoreRetrieveDetails.getInstance().storeToTinyDB(StoreRetrieveDetails.modelType.all, false);
            Constants.triggerEvent("MobileLoginPage", new HashMap<String, String>() {{
                put("pressed", "signInSuccessfull");
            }}, true);
        try {
            if (loadingFragment != null) {
                loadingFragment.reverseLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootView.findViewById(R.id.loading_login).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
            if (activity instanceof SplashScreen) {
                ((SplashScreen) activity).loginComplete();
            }
    }

    /**
     * verifyOTPClicked lets only one verify request run at a time. The 200 ms posts from every box
     * and the Done action on the last box can all reach here. The flag is cleared when the code is
     * incomplete, in OTPVerificationFailed, or when a failed sign-in returns to phone entry.
     */
    private void afterOtpEntered(String editOne, String editTwo, String editThree, String editFour) {
        if (!verifyOTPClicked) {
            verifyOTPClicked=true;
            // An edit field never set, or whose box is not one character, is null and formats as
            // "null". So the length is exactly 4 only when all four boxes held one character. With
            // two digits missing, for example, the string is 10 characters long and is rejected.
            String s = String.format("%s%s%s%s", editOne, editTwo, editThree, editFour);
            if (s.length() == 4) {
                rootView.findViewById(R.id.loading_login).setVisibility(View.VISIBLE);
                loadingFragment = LoadingFragment.newInstance(getChildFragmentManager(), R.id.loading_login);
                ServerHelper.getInstance().verifyOTP(ccp.getSelectedCountryCode(), edtPhoneNumber.getText().toString(), s, this);
            } else verifyOTPClicked=false;
        }
    }

    /**
     * Watches one OTP box. It moves focus forward through the boxes, records which boxes hold
     * exactly one character, and schedules a verify attempt 200 ms after each change.
     */
    public class GenericTextWatcher implements TextWatcher {
        /**
         * This watcher's own snapshot of the four box values. It is not shared with the other
         * three watchers.
         */
        String edit1, edit2, edit3, edit4;

        private GenericTextWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs only when the changed box now holds one character. Deleting a character skips
            // focus moves and only clears values below.
            if (editable.length() == 1) {
                // All three checks run in order, so focus ends after the last filled box in the
                // chain. With boxes one and two filled and box three empty, focus goes to box two
                // and then to box three.
                if (ed1.length() == 1) {
                    ed2.requestFocus();
                    edit1 = ed1.getText().toString();
                }
                if (ed2.length() == 1) {
                    ed3.requestFocus();
                    edit2 = ed2.getText().toString();
                }
                if (ed3.length() == 1) {
                    ed4.requestFocus();
                    edit3 = ed3.getText().toString();

                }
                if (ed4.length() == 1) {
                    edit4 = ed4.getText().toString();
                    // The Done listener on the last box is set again by each watcher that sees it
                    // filled. The most recent watcher's snapshot is the one that gets submitted.
                    ed4.setOnEditorActionListener((text_view, id, event) -> {
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || id == EditorInfo.IME_ACTION_DONE) {
                            afterOtpEntered(edit1, edit2, edit3, edit4);
                            return true;
                        }
                        return false;
                    });
                }
            }
                // Values are cleared for boxes that no longer hold one character, so a deleted
                // digit cannot stay in the snapshot.
                if (ed1.length() != 1) edit1 = null;
                if (ed2.length() != 1) edit2 = null;
                if (ed3.length() != 1) edit3 = null;
                if (ed4.length() != 1) edit4 = null;
                // The lambda reads this watcher's fields when it runs 200 ms later, not when it is
                // posted. It uses the values as they stand then.
                handler.postDelayed(() -> afterOtpEntered(edit1, edit2, edit3, edit4),200);
        }
    }
        /**
         * Handles a wrong code. It clears the guard so the user can submit again and shows a
         * toast. It hides the loading container and drops the loader only if a verify request
         * created one.
         */
        public void OTPVerificationFailed() {
            verifyOTPClicked=false;
            Toast.makeText(ApplicationClass.getContext(), "Incorrect OTP entered", Toast.LENGTH_LONG).show();

            if (loadingFragment != null) {
                rootView.findViewById(R.id.loading_login).setVisibility(View.GONE);
                loadingFragment = null;
            }
        }
    }
