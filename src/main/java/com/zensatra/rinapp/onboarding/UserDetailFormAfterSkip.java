/*
 * Runs a three-step onboarding form (name, gender, profile photo) inside one screen. The step
 * layouts slide sideways on spring animations, and one shared submit button moves the user
 * forward. The int pageOpened records which step the button serves, and continueButtonClicked
 * branches on it. Steps whose data already sits in the shared user model are passed over, so
 * goToGenderPage can fall through to goToFacePage, which can leave the form at once. Sizes are set
 * from the screen dimensions after the first layout pass, and only then does the entry animation
 * start. A picked gallery image is read back in onActivityResult, uploaded to S3, copied into the
 * app data directory and shown rounded.
 */
package com.zensatra.rinapp.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Several paths cast the host activity to SplashScreen, so this fragment only works inside that
 * activity; any other host would throw ClassCastException on skip, finish or the photo tap.
 */
public class UserDetailFormAfterSkip extends BaseFragment {

  private LinearLayout blueAboveLayout;
  private FrameLayout slideWhiteLayout;
  private LinearLayout enterNameLayout, enterFaceLayout, enterGenderLayout;
  private RelativeLayout femaleGenderLayout, maleGenderLayout;
  private ProgressBar progressBar1, progressBar2;
  private RelativeLayout progressLayout;
  private ImageView cameraPlusIcon, profilePic;
  private EditText nameEditText;
  private Typeface tfNormal, tfBold;
  /**
   * Holds "male" or "female" once a gender row is tapped; the empty string means no choice yet,
   * and both genderClicked and the step-2 branch of continueButtonClicked test for it with
   * equals("").
   */
  private String gender = "";
  private TextView maleGender, femaleGender;
  private ImageView dot2, dot3, tickMaleImage, tickFemaleImage;
  private TextView skipFace;
  /**
   * Current step: 1 is name, 2 is gender, 3 is photo. It starts at 0, which continueButtonClicked
   * handles like step 3, so it must be set before the button gets that listener.
   */
  private int pageOpened;
  private FrameLayout userFaceLayout;
  /**
   * File path read from the MediaStore DATA column of the picked image; it keeps its earlier value
   * when a later query returns no row.
   */
  private String imgDecodableString;
  private AlertDialog alertDialog;
  /**
   * Request code for gallery picks; onActivityResult handles it in case 1.
   */
  private static int RESULT_LOAD_IMG = 1;
  /**
   * Has no initializer, so as a static int it is 0; onActivityResult handles that code in case 0.
   */
  private static int RESULT_CLICK_IMG;

  /**
   * Path of the image being uploaded; sendImageToS3 and settingImage both open it, so
   * onActivityResult sets it before calling either.
   */
  private String mCurrentPhotoAbsolutePath;
  private FragmentActivity activity;
  /**
   * Pixel sizes from DisplayMetrics, used for percentage sizing and as the slide distance that
   * moves a step fully off screen.
   */
  private int screenHeight;
  private int screenWidth;
  private View rootView;
  private StoreRetrieveDetails storeRetrieveDetails;
  /**
   * Created in onCreateView on the main thread, so runnables posted here may touch views directly.
   */
  private Handler handler;
  private TextView formSubmitButton;
  private RelativeLayout fillFormPage;
  private RelativeLayout blueBgParent;

  /**
   * Binds every view, wires the name field and the skip link, and defers all sizing to the first
   * global layout pass, which then starts the entry animation; returns the inflated root.
   */
  @Override
  public View onCreateView(
      final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.fill_details_sliding_form, container, false);
    Constants.tagScreen("user details form fragment");

    // The WeakReference only serves the immediate get(), so the field holds an ordinary reference
    // to the activity current at creation.
    activity = new WeakReference<>(getActivity()).get();
    handler = new Handler();
    // Regular and semibold faces from asset paths kept in string resources; genderClicked swaps
    // them between the selected and unselected gender labels.
    tfNormal = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
    tfBold = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_semibold));
    storeRetrieveDetails = StoreRetrieveDetails.getInstance();

    blueAboveLayout =
        (LinearLayout) rootView.findViewById(R.id.blue_layout); // layout which has blue background
    slideWhiteLayout = (FrameLayout) rootView.findViewById(R.id.slide_layout);

    enterNameLayout = (LinearLayout) rootView.findViewById(R.id.enter_name_layout);
    enterFaceLayout = (LinearLayout) rootView.findViewById(R.id.face_layout); // adding face layout
    enterGenderLayout = (LinearLayout) rootView.findViewById(R.id.enter_gender_layout);
    maleGenderLayout = (RelativeLayout) rootView.findViewById(R.id.male_gender_layout);
    femaleGenderLayout = (RelativeLayout) rootView.findViewById(R.id.female_gender_layout);
    progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
    nameEditText = (EditText) rootView.findViewById(R.id.name_edit);
    nameEditText.setTypeface(tfBold);
    // Enter or the keyboard's Done forwards to the submit button's current listener through
    // performClick, so it obeys the same enable/disable state the TextWatcher keeps; the key is
    // consumed whether or not a listener is set.
    nameEditText.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME actions may arrive with a null KeyEvent, so the event is checked before reading
            // its key code and actionId is tested on its own.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) { //user presses enter
              formSubmitButton.performClick();
              return true;
            }
            return false;
          }
        });

    nameEditText.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean b) {
            if (b) {
              // On focus the window asks for the keyboard and resizes, so the field stays visible
              // above it; the mode is not reset when focus leaves.
              activity.getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                      | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
          }
        });

    cameraPlusIcon = (ImageView) rootView.findViewById(R.id.camera_plus_icon);
    Picasso.get().load(R.drawable.camera_plus_icon).into(cameraPlusIcon);

    ImageView maleImage = (ImageView) rootView.findViewById(R.id.male_image);
    Picasso.get().load(R.drawable.new_male_image).into(maleImage);
    ImageView femaleImage = (ImageView) rootView.findViewById(R.id.female_image);
    Picasso.get().load(R.drawable.new_female_image).into(femaleImage);

    maleGender = (TextView) rootView.findViewById(R.id.male_gender);
    femaleGender = (TextView) rootView.findViewById(R.id.female_gender);

    progressBar1 = (ProgressBar) rootView.findViewById(R.id.view_line1);
    progressBar2 = (ProgressBar) rootView.findViewById(R.id.view_line2);
    // Both bars use the range 0..500, so startTimer's target of 500 means a full segment between
    // two step dots.
    progressBar1.setMax(500);
    progressBar1.setProgress(0);
    progressBar2.setMax(500);
    progressBar2.setProgress(0);
    dot2 = (ImageView) rootView.findViewById(R.id.dot2);
    dot3 = (ImageView) rootView.findViewById(R.id.dot3);

    skipFace = (TextView) rootView.findViewById(R.id.skip_adding_face);
    formSubmitButton = (TextView) rootView.findViewById(R.id.form_submit);
    fillFormPage = (RelativeLayout) rootView.findViewById(R.id.fill_form_page);
    blueBgParent = (RelativeLayout) rootView.findViewById(R.id.blue_bg_parent);

    tickMaleImage = (ImageView) rootView.findViewById(R.id.tick_male_image);
    tickFemaleImage = (ImageView) rootView.findViewById(R.id.tick_female_image);

    profilePic = (ImageView) rootView.findViewById(R.id.profile_image);

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    screenHeight = displayMetrics.heightPixels;
    screenWidth = displayMetrics.widthPixels;

    // Starts invisible; nothing else here changes its visibility, though its position and width
    // are still set during layout.
    progressLayout.setVisibility(View.INVISIBLE);
    fillFormPage
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // The listener is removed first so it runs once; the requestLayout calls below
                // start more layout passes that would otherwise run it again and restart the entry
                // animation.
                fillFormPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // defining heights and width according to screen heights and width

                profilePic.getLayoutParams().width = screenHeight * 20 / 100;
                // Width and height both come from screenHeight, so the picture stays square: on a
                // 1920-pixel-tall screen each side is 1920*20/100 = 384 px.
                profilePic.getLayoutParams().height = screenHeight * 20 / 100;
                profilePic.requestLayout();
                profilePic.invalidate();

                // The progress strip sits at 25% of screen height and spans 60% of screen width;
                // on a 1080x1920 screen that is y = 480 and width 648.
                progressLayout.setY((screenHeight * 25f) / 100f);
                progressLayout.getLayoutParams().width = screenWidth * 60 / 100;
                progressLayout.requestLayout();
                progressLayout.invalidate();

                // The blue band takes 45% of the height while the white card starts at 35% and is
                // 48% tall, so the card overlaps the band by 10%; on a 2000-pixel screen the band
                // ends at 900 and the card spans 700 to 1660.
                blueAboveLayout.getLayoutParams().height = screenHeight * 45 / 100;
                blueAboveLayout.requestLayout();
                blueAboveLayout.invalidate();

                slideWhiteLayout.setY((screenHeight * 35f) / 100f);
                slideWhiteLayout.getLayoutParams().height = screenHeight * 48 / 100;
                slideWhiteLayout.requestLayout();
                slideWhiteLayout.invalidate();

                // All three step layouts get the same 90% width, so sliding one out by screenWidth
                // and another in from the opposite side never shows both in the centre.
                enterNameLayout.getLayoutParams().width = screenWidth * 90 / 100;
                enterNameLayout.requestLayout();
                enterNameLayout.invalidate();

                enterGenderLayout.getLayoutParams().width = screenWidth * 90 / 100;
                enterGenderLayout.requestLayout();
                enterGenderLayout.invalidate();

                enterFaceLayout.getLayoutParams().width = screenWidth * 90 / 100;
                enterFaceLayout.requestLayout();
                enterFaceLayout.invalidate();

                // Button height follows screen height and width follows screen width, so its
                // proportions vary with the device shape.
                formSubmitButton.getLayoutParams().height = screenHeight * 8 / 100;
                formSubmitButton.getLayoutParams().width = screenWidth * 90 / 100;

                formSubmitButton.requestLayout();
                formSubmitButton.invalidate();

                maleGenderLayout.getLayoutParams().height = screenHeight * 8 / 100;
                maleGenderLayout.requestLayout();
                maleGenderLayout.invalidate();

                femaleGenderLayout.getLayoutParams().height = screenHeight * 8 / 100;
                femaleGenderLayout.requestLayout();
                femaleGenderLayout.invalidate();

                // Gender icons and tick marks are squares of 5% of screen height, both sides taken
                // from height like the profile picture.
                maleImage.getLayoutParams().height = screenHeight * 5 / 100;
                maleImage.getLayoutParams().width = screenHeight * 5 / 100;
                maleImage.requestLayout();
                maleImage.invalidate();

                tickMaleImage.getLayoutParams().height = screenHeight * 5 / 100;
                tickMaleImage.getLayoutParams().width = screenHeight * 5 / 100;
                tickMaleImage.requestLayout();
                tickMaleImage.invalidate();

                femaleImage.getLayoutParams().height = screenHeight * 5 / 100;
                femaleImage.getLayoutParams().width = screenHeight * 5 / 100;
                femaleImage.requestLayout();
                femaleImage.invalidate();

                tickFemaleImage.getLayoutParams().height = screenHeight * 5 / 100;
                tickFemaleImage.getLayoutParams().width = screenHeight * 5 / 100;
                tickFemaleImage.requestLayout();
                tickFemaleImage.invalidate();

                // Gender rows get 80% width here, after the 8% height set above; only the layout
                // params they write differ, so the order does not matter.
                maleGenderLayout.getLayoutParams().width = screenWidth * 80 / 100;
                maleGenderLayout.requestLayout();
                maleGenderLayout.invalidate();

                femaleGenderLayout.getLayoutParams().width = screenWidth * 80 / 100;
                femaleGenderLayout.requestLayout();
                femaleGenderLayout.invalidate();

                // Runs only after every size above is applied, so the scale-in starts from the
                // final layout.
                startEntryAnimation();
              }
            });

    // Tapping the face area runs pictureLayoutClick, which checks permissions before offering the
    // image picker.
    userFaceLayout = (FrameLayout) rootView.findViewById(R.id.user_face); // choosing user face
    userFaceLayout.setOnClickListener(pictureLayoutClick);
    // Skipping the photo stores the skip flag, sends the user model with usersPut(false, null,
    // null) and asks SplashScreen to move on, without the photo step.
    skipFace.setOnClickListener(
        new View.OnClickListener() { // skipping adding or choosing profile pic
          @Override
          public void onClick(View view) {

            Constants.playRawFile(R.raw.button);
            storeRetrieveDetails.storeBooleanCompletion("isSkipClicked", true);
            ServerHelper.getInstance().usersPut(false, null, null);
            ((SplashScreen) activity).gotoSelectAct();
          }
        });

    return rootView;
  }

  /**
   * Pops the outer container from zero scale over 200 ms and springs the white card from 0 to full
   * size, then shows the button and first step 150 ms later.
   */
  private void startEntryAnimation() {

    // defining scale of container layout for making user to differentiate with other background

    blueBgParent.setScaleY(0);
    blueBgParent.setScaleX(0);

    blueBgParent.animate().scaleY(1f).setDuration(200).withLayer().start();
    blueBgParent.animate().scaleX(1f).setDuration(200).withLayer().start();

    slideWhiteLayout.setVisibility(View.VISIBLE);
    slideWhiteLayout.setScaleX(0f);
    slideWhiteLayout.setScaleY(0f);

    SpringAnimation scaleXSpring = new SpringAnimation(slideWhiteLayout, SpringAnimation.SCALE_X);
    SpringAnimation scaleYSpring = new SpringAnimation(slideWhiteLayout, SpringAnimation.SCALE_Y);
    // One SpringForce drives both axes, so X and Y scale reach 1.0 together with the same
    // stiffness of 350 and medium bounce.
    SpringForce scaleSpring =
        new SpringForce(); // Spring means if you want to use spring physics to animate View
    scaleSpring.setFinalPosition(1.0f);
    scaleSpring.setStiffness(350f);
    scaleSpring.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);

    scaleXSpring.setSpring(scaleSpring);
    scaleXSpring.start();

    scaleYSpring.setSpring(scaleSpring);
    scaleYSpring.start();

    // The 150 ms delay lets the button and first step appear while the card is still bouncing
    // open.
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            continueButtonAppears();
          }
        },
        150);
  }

  /**
   * Fades the submit button in over 300 ms and picks the first step: with no stored first name it
   * opens the name step as page 1, otherwise it hands over to goToGenderPage, which may itself
   * pass on to the photo step.
   */
  private void continueButtonAppears() {

    formSubmitButton.setVisibility(View.VISIBLE);
    formSubmitButton.setAlpha(0f);
    formSubmitButton.animate().alpha(1f).withLayer().setDuration(300).start();

    try {

      // checking if we already have firstName - if yes - go next screen.

      if (storeRetrieveDetails.userModelComplete.getFirstName() == null
          || storeRetrieveDetails.userModelComplete.getFirstName().equals("")) {
        Constants.tagScreen("Registration Page- Name");
        enterNameLayout.setVisibility(View.VISIBLE);
        pageOpened = 1;

        // The watcher keeps the button in step with the text: beforeTextChanged clears the
        // listener, and goes grey on pure insertions (count 0); onTextChanged turns it blue;
        // afterTextChanged has the last word, blue with continueButtonClicked when length > 0 and
        // grey with no listener when empty. For example, deleting the last letter leaves length 0
        // and a grey, inert button. A repeated call adds another watcher with the same effect.
        nameEditText.addTextChangedListener(
            new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (i1 == 0) {
                  formSubmitButton.setBackgroundResource(R.drawable.grey_corner_rounded);
                }
                formSubmitButton.setOnClickListener(null);
              }

              @Override
              public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
                formSubmitButton.setOnClickListener(continueButtonClicked);
              }

              @Override
              public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                  formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
                  formSubmitButton.setOnClickListener(continueButtonClicked);
                } else {
                  formSubmitButton.setBackgroundResource(R.drawable.grey_corner_rounded);
                  formSubmitButton.setOnClickListener(null);
                }
              }
            });
      } else {
        // Hidden rather than gone, so it keeps its layout slot and goBackToNamePage can slide it
        // back.
        enterNameLayout.setVisibility(View.INVISIBLE);
        goToGenderPage();
      }

    } catch (Exception e) {
      // Any exception is printed and swallowed, leaving the step layouts as they were.
      e.printStackTrace();
    }
  }

  /**
   * Handles a tap on the face area. It drops its own listener first so repeated taps cannot open
   * two pickers, then restores it either right after opening the picker or when the permission
   * overlay is dismissed.
   */
  private View.OnClickListener pictureLayoutClick =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          Constants.playRawFile(R.raw.button);
          userFaceLayout.setOnClickListener(null);

          try {

            // Handed to the overlay only when at least one of camera or storage access is still
            // missing.
            String[] permissionAllow = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // Local variable that shadows the field; it is only used to reach the SplashScreen's
            // shared permission overlay.
            FragmentActivity activity = getActivity();
            final PermissionOverLay permissionOverLay =
                ((SplashScreen) activity).permissionOverLay; // overlay showing you permissions

            // store in shared pref whether each permission is already given
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
              // Below Android M permissions are granted at install time, so the else branch stores
              // true; from M on each stored flag mirrors checkSelfPermission.
              storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
            } else {
              storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
              storeRetrieveDetails.storeBoolean("userShown", "show_camera_overlay_permission", false);
            } else {
              storeRetrieveDetails.storeBoolean("userShown", "show_camera_overlay_permission", true);
            }

            // The picker opens only when both stored flags are true; otherwise the overlay is
            // shown with the permission list.
            if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "show_storage_overlay_permission")
                && storeRetrieveDetails.getBoolean("userShown", "show_camera_overlay_permission")) {
              selectPicFromGallery();
              userFaceLayout.setOnClickListener(this);
              permissionOverLay.setOnDismissListener(
                  dialog -> {
                    // Checked before dismissing so no call reaches a fragment that has left, or is
                    // leaving, its activity.
                    if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                      permissionOverLay.dismiss();
                    }
                  });

            } else {

              permissionOverLay.permissionAllow = permissionAllow;

              // Shown through the activity's fragment manager under the tag "dialog".
              permissionOverLay.show(getActivity().getSupportFragmentManager(), "dialog");

              permissionOverLay.setOnDismissListener(
                  dialogInterface -> {
                    // Restores the tap whatever the user chose in the overlay, so a second tap
                    // re-checks the permissions.
                    userFaceLayout.setOnClickListener(this);
                    if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                      permissionOverLay.dismiss();
                    }
                  });
            }
          } catch (Exception e) {
            // A failure here is only logged through Timber.
            Timber.e(e);
          }
        }
      };

  /**
   * Builds a picker dialog whose choices are matched by their text inside the click handler, so
   * renaming an entry in items also requires changing the matching equals check.
   */
  private void selectPicFromGallery() {

    final CharSequence[] items = {"Choose from Library", getResources().getText(R.string.cancel)};
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
    builder.setTitle("Add Photo!");
    builder.setItems(
        items,
        (dialog, item) -> {
          // Exceptions from any branch are printed and the dialog stays as the framework left it.
          try {
            if (items[item].equals("Take Photo")) {
              try {
                startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RESULT_CLICK_IMG);
              } catch (Exception e) {
                try {
                  File photoFile =
                      new File(
                          ApplicationClass.getContext().getApplicationInfo().dataDir
                              + "/imgs/profilePic.png");
                  Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                  takePictureIntent.putExtra(
                      MediaStore.EXTRA_OUTPUT,
                      FileProvider.getUriForFile(
                          activity,
                          "com.zensatra.rinapp.provider",
                          photoFile));
                  takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  startActivityForResult(takePictureIntent, RESULT_CLICK_IMG);
                } catch (Exception e2) {
                  try {
                    e2.printStackTrace();
                    Toast.makeText(
                            activity, getString(R.string.failed_img_capture), Toast.LENGTH_SHORT)
                        .show();
                  } catch (Exception e3) {
                    e3.printStackTrace();
                  }
                }
              }

            } else if (items[item].equals("Choose from Library")) {
              // First asks for ACTION_PICK on external images under request code 1; when
              // startActivityForResult throws (for example no app handles the intent), the catch
              // builds a fallback.
              try {
                Intent gallery =
                    new Intent(
                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, RESULT_LOAD_IMG);
              } catch (Exception e2) {
                try {
                  e2.printStackTrace();
                  Intent intent = new Intent();
                  intent.setType("image/*");
                  intent.setAction(Intent.ACTION_GET_CONTENT);
                  Intent gallery =
                      new Intent(
                          Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                  gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                  Intent chooserIntent =
                      Intent.createChooser(intent, "Select Image");
                  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {gallery});

                  startActivityForResult(chooserIntent, RESULT_LOAD_IMG);
                } catch (Exception e3) {
                  e3.printStackTrace();
                  // Last resort when neither intent can start: only a toast, and the face-area
                  // listener has already been restored by the caller.
                  Toast.makeText(activity, "Failed to open gallery", Toast.LENGTH_SHORT).show();
                }
              }
            } else if (items[item].equals("Cancel")) {
              if (dialog != null) {
                dialog.dismiss();
              }
            }
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        });
    builder.show();
  }

  /**
   * Shows a non-cancelable "Uploading..." dialog, uploads the file at mCurrentPhotoAbsolutePath to
   * S3 through TransferUtility, and updates the UI from the transfer's state callbacks.
   */
  private void sendImageToS3() {

    // The dialog is closed by settingImage on success or network wait, by the FAILED branch, or by
    // onError.
    alertDialog = new AlertDialog.Builder(activity).create();
    alertDialog.setCancelable(false);
    alertDialog.setMessage("Uploading...");
    try {
      // Wrapped so that a failure to show the window is logged and the upload still starts.
      alertDialog.show();
    }catch (Exception e) {
      Timber.e(e);
    }
    try {
      // Credentials come from ServerHelper's provider and the region from Constants; the client is
      // built per upload.
      AmazonS3Client s3Client =
          new AmazonS3Client(ServerHelper.getInstance().credentialsProvider,
              Constants.AWS_BUCKET_REGION);

      TransferUtility transferUtility =
          TransferUtility.builder().s3Client(s3Client).context(activity).build();

      File uploadFile = new File(mCurrentPhotoAbsolutePath);
      // The key depends only on the user ID, so each new upload for the same user replaces the
      // same S3 object.
      String key = "ProfilePic/" + ServerHelper.getInstance().userID;
      // Uploaded with a private canned ACL; the returned observer reports state changes for this
      // single transfer.
      TransferObserver uploadObserver =
          transferUtility.upload(
              "example-bucket", key, uploadFile, CannedAccessControlList.Private);
      // Attach a listener to the observer to get state update and progress notifications
      uploadObserver.setTransferListener(
          new TransferListener() {


            // Set once a result has been handled; it makes the WAITING_FOR_NETWORK branch run at
            // most once per upload and not at all after COMPLETED or FAILED.
            private boolean uploadEnd=false;

            @Override
            public void onStateChanged(int id, TransferState state) {
              if (state != null) {
                try {
                  if (state.equals(TransferState.COMPLETED)) {
                    // On COMPLETED the object URL goes into both user models, the model is sent
                    // with this fragment passed to usersPut, and settingImage copies the file and
                    // closes the dialog before the button is enabled.
                    uploadEnd=true;
                    Toast.makeText(activity, "Successfully Updated", Toast.LENGTH_SHORT).show();

                    StoreRetrieveDetails.getInstance().userModelComplete.setProfilePic(
                                "https://s3.example/example-bucket/" + key);
                    StoreRetrieveDetails.getInstance().getUserModelUpdate().setProfilePic(
                                "https://s3.example/example-bucket/" + key);
                    ServerHelper.getInstance().usersPut(false, null, UserDetailFormAfterSkip.this);
                    settingImage();
                    cameraPlusIcon.setVisibility(View.GONE);
                    formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
                    formSubmitButton.setOnClickListener(continueButtonClicked);

                  } else if (state.equals(TransferState.FAILED)) {
                    // On FAILED the dialog closes, the camera icon returns and the button is
                    // greyed with no listener, so the user must pick again.
                    Toast.makeText(activity, "Update failed. Please try again",
                        Toast.LENGTH_SHORT).show();
                    uploadEnd=true;
                    if(alertDialog!=null && alertDialog.isShowing()) {
                      alertDialog.cancel();
                    }
                    cameraPlusIcon.setVisibility(View.VISIBLE);
                    formSubmitButton.setBackgroundResource(R.drawable.grey_corner_rounded);
                    formSubmitButton.setOnClickListener(null);

                  } else if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
                    // A network wait is treated like success on screen: the URL is stored in both
                    // models, the local image is shown and the button is enabled, but unlike
                    // COMPLETED no usersPut call is made here.
                    if(!uploadEnd) {
                      uploadEnd = true;
                      Toast.makeText(activity, "No Internet. Upload failed.", Toast.LENGTH_SHORT).show();
                      StoreRetrieveDetails.getInstance().userModelComplete.setProfilePic("https://s3.example/example-bucket/" + key);
                      StoreRetrieveDetails.getInstance().getUserModelUpdate().setProfilePic("https://s3.example/example-bucket/" + key);
                      settingImage();
                      cameraPlusIcon.setVisibility(View.GONE);
                      formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
                      formSubmitButton.setOnClickListener(continueButtonClicked);
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }

            // Progress is not shown; the dialog text stays the same.
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
              ex.printStackTrace();
              // Toasts and closes the dialog only while the fragment is added and the activity is
              // alive, so a late error after leaving the screen only prints its trace.
              if (activity != null && isAdded() && !activity.isFinishing()
                  && !activity.isDestroyed()) {
                Toast.makeText(
                        activity, "Error submitting data. Please try again" + ex, Toast.LENGTH_SHORT)
                    .show();
                if(alertDialog!=null && alertDialog.isShowing()) {
                  alertDialog.cancel();
                }
              }
            }
          });
    } catch (Exception e) {
      // Setup failures, such as a null path making new File throw, are printed here.
      e.printStackTrace();
    }
  }

  /**
   * Closes the upload dialog, copies the chosen image to imgs/profilePic.png in the app data
   * directory, then shows it through setUserPic.
   */
  private void settingImage() {
    try {

      if (alertDialog != null) {
        alertDialog.cancel();
      }
      // The imgs directory is not created here; if it is missing, FileOutputStream throws and the
      // catch below logs it before setUserPic runs.
      File toFile =
          new File(
              ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/profilePic.png");
      File imgFile = new File(mCurrentPhotoAbsolutePath);
      if (imgFile.exists()) {
        FileChannel fromChannel = new FileInputStream(imgFile).getChannel();
        FileChannel toChannel = new FileOutputStream(toFile).getChannel();
        // FileOutputStream has already truncated the target, so transferFrom writes the whole
        // source from position 0 and replaces any older picture.
        toChannel.transferFrom(fromChannel, 0, fromChannel.size());
        fromChannel.close();
        toChannel.close();
      }

      setUserPic();
    } catch (Exception e) {
      // On a failed copy the dialog is still closed, and setUserPic is skipped.
      if (alertDialog != null) alertDialog.cancel();

      Timber.e(e);
    }
  }

  /**
   * Handles both request codes: case 0 matches the camera code, which is 0, and case 1 the gallery
   * code. Each reads a file path for the returned Uri, shows the image, stores the path under
   * "profilePicPath" and starts the upload; a null Uri gives a toast and the default avatar.
   */
  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // selection of pic is done
    switch (requestCode) {
      case 0:
        // Only RESULT_OK is handled; a cancelled pick leaves the picture and path unchanged.
        if (resultCode == Activity.RESULT_OK) {

          // Get the Image from data
          Uri selectedImage = data.getData();
          // The DATA column gives a filesystem path, which both BitmapFactory and the S3 upload
          // need, rather than a content Uri.
          String[] filePathColumn = {MediaStore.Images.Media.DATA};

          if (null != selectedImage) {

            // Get the cursor
            Cursor cursor =
                activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Move to first row
            if (cursor != null && cursor.moveToFirst()) {
              // Read only when the cursor has a first row; otherwise imgDecodableString keeps its
              // previous value, which is null before any pick.
              int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
              imgDecodableString = cursor.getString(columnIndex);
              cursor.close();
            }

            ImageView imgView = (ImageView) rootView.findViewById(R.id.profile_image);
            // Set the Image in ImageView after decoding the String
            imgView.setImageBitmap(BitmapFactory.decodeFile(imgDecodableString));

            // Set before sendImageToS3 because that method reads this field to build the upload
            // file.
            mCurrentPhotoAbsolutePath = imgDecodableString;
            storeRetrieveDetails.storeStringUserDetails(
                "profilePicPath", mCurrentPhotoAbsolutePath);
            sendImageToS3();

          } else {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            ImageView imageView = (ImageView) rootView.findViewById(R.id.profile_image);

            // Gender falls back from the model to the stored user gender; only "female" in any
            // case, such as "Female", gives the female default, and every other value gives the
            // male one.
            String gender = storeRetrieveDetails.userModelComplete.getGender();
            if (gender == null) {
              gender = storeRetrieveDetails.getUserGender();
            }
            int profID = R.drawable.default_image_male;
            if (gender.equalsIgnoreCase("female")) {
              profID = R.drawable.default_image_female;
            }
            Picasso.get().load(profID).into(imageView);
          }
        }
        break;
      case 1:
        // Same flow as case 0 for gallery results.
        if (resultCode == Activity.RESULT_OK) {

          Uri selectedImage = data.getData();
          String[] filePathColumn = {MediaStore.Images.Media.DATA};

          if (null != selectedImage) {
            Cursor cursor =
                activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
              cursor.moveToFirst();
            }
            int columnIndex = 0;
            if (cursor != null) {
              columnIndex = cursor.getColumnIndex(filePathColumn[0]);
              imgDecodableString = cursor.getString(columnIndex);
              cursor.close();
            }
            ImageView imgView = (ImageView) rootView.findViewById(R.id.profile_image);

            // Set the Image in ImageView after decoding the String
            imgView.setImageBitmap(BitmapFactory.decodeFile(imgDecodableString));

            mCurrentPhotoAbsolutePath = imgDecodableString;
            storeRetrieveDetails.storeStringUserDetails(
                "profilePicPath", mCurrentPhotoAbsolutePath);
            sendImageToS3();
          } else {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            ImageView imageView = (ImageView) rootView.findViewById(R.id.profile_image);

            // Same fallback as in case 0: model gender first, then the stored user gender, and
            // only "female" selects the female default.
            String gender = storeRetrieveDetails.userModelComplete.getGender();
            if (gender == null) {
              gender = storeRetrieveDetails.getUserGender();
            }
            int profID = R.drawable.default_image_male;
            if (gender.equalsIgnoreCase("female")) {
              profID = R.drawable.default_image_female;
            }
            Picasso.get().load(profID).into(imageView);
          }
        }
        break;
    }
  }

  /**
   * Each resume sends an analytics screen view, reattaches the name field's key listener and
   * installs the Back handler on the root view.
   */
  @Override
  public void onResume() {
    super.onResume();

    // The Tracker comes from ApplicationClass and is sent one screen view per resume.
    Tracker mTracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
    mTracker.setScreenName("UserDetailForm Fragment"); // sending screennames
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    nameEditText.setOnKeyListener(editTextKeyListener);

    try {
      if (getView() != null) {
        // Making the root focusable in touch mode and requesting focus lets its OnKeyListener
        // receive the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(
                (v, keyCode, event) -> {
                  // Only the key-up of Back is acted on and consumed; every other key event
                  // returns false and goes on to the usual handling.
                  if (event.getAction() == KeyEvent.ACTION_UP
                          && keyCode == KeyEvent.KEYCODE_BACK) {
                    // When the name step is showing after an earlier skip or continue, Back fades
                    // the form out, sends the model and moves on just as finishing would.
                    if (enterNameLayout.getVisibility() == View.VISIBLE
                            && (storeRetrieveDetails.getBooleanCompletion("isSkipClicked")
                            || storeRetrieveDetails.getBooleanCompletion("isContinueClicked"))) {
                      startExitAnimation();
                      ServerHelper.getInstance().usersPut(false, null, null);
                      ((SplashScreen) activity).gotoSelectAct();
                    } else if (enterNameLayout.getVisibility() == View.VISIBLE
                            && (storeRetrieveDetails.isLoggedIn())) {
                      // A logged-in user on the name step gets ordinary back navigation.
                      activity.onBackPressed();
                    } else if (enterNameLayout.getVisibility() == View.VISIBLE) {
                      // Otherwise the name step leads back to sign-in and re-shows the host's
                      // pager dots and language selector.
                      startExitAnimation();
                      activity.findViewById(R.id.pager_dots_layout).setVisibility(View.VISIBLE);
                      activity.findViewById(R.id.language_selected_layout).setVisibility(View.VISIBLE);
                      if (activity instanceof SplashScreen) {
                        ((SplashScreen) activity).goSignIn();
                      }
                    } else if (enterGenderLayout.getVisibility() == View.VISIBLE) {
                      // if we have no name yet - go back to the name screen.
                      if (storeRetrieveDetails.userModelComplete.getFirstName() == null
                              || storeRetrieveDetails.userModelComplete.getFirstName().equals("")) {
                        // On the gender step the name page comes back only when no first name is
                        // stored; with a name, Back goes to the activity.
                        goBackToNamePage();
                      } else {
                        activity.onBackPressed();
                      }
                    } else if (enterFaceLayout.getVisibility() == View.VISIBLE) {
                      // if we have no gender yet - go back to the gender screen.
                      if (storeRetrieveDetails.userModelComplete.getGender() == null
                              || storeRetrieveDetails.userModelComplete.getGender().equals("")) {
                        // On the photo step a missing gender reopens the gender step; with a
                        // gender but no name, continueButtonAppears reopens the name step.
                        goBackToGenderPage();
                      } else {
                        // if we have no name yet - show the name screen again.
                        if (storeRetrieveDetails.userModelComplete.getFirstName() == null
                                || storeRetrieveDetails.userModelComplete.getFirstName().equals("")) {
                          continueButtonAppears();
                        } else {
                          activity.onBackPressed();
                        }
                      }
                    } else {
                      // No step layout visible, as after the exit fade: ordinary back navigation.
                      activity.onBackPressed();
                    }
                    // Every handled Back is consumed, so the activity sees it only through the
                    // explicit onBackPressed calls above.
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
   * Reverses goToFacePage: the photo step springs off to the right while the gender step springs
   * in from the left, and the progress bars and dot3 are reset to the step-2 state.
   */
  private void goBackToGenderPage() { // in enter face screen - tab going back

    // Cleared so a tap during the slide cannot act on the old step; the end listener restores it
    // together with the new pageOpened.
    formSubmitButton.setOnClickListener(null); // no event on the button

    dot3.setImageResource(R.drawable.full_rounded_blue_circle);
    SpringAnimation animation = new SpringAnimation(enterFaceLayout, SpringAnimation.TRANSLATION_X);
    SpringForce spring = new SpringForce();
    spring.setFinalPosition(screenWidth); // set final position of current face layout
    spring.setStiffness(350f);
    spring.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
    animation.setSpring(spring);

    // going back to Gender screen

    animation.addEndListener(
        (animation1, canceled, value, velocity) -> {
          // Set in the end listener, which also runs when the spring is cancelled, so the step
          // number and listener change only once the slide has settled.
          pageOpened =
              2; // defining screen no - so on back press appropriate screen will appear
          enterFaceLayout.setVisibility(View.INVISIBLE);
          formSubmitButton.setOnClickListener(continueButtonClicked);
        });
    animation.start();

    // giving blue color to button
    handler.postDelayed(
            () -> formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp), 250);

    // animation for button - in form of bouncing
    ObjectAnimator buttonAlphaAnim =
        ObjectAnimator.ofFloat(formSubmitButton, "alpha", 1f, 0f, 1f); // a bouncing object
    buttonAlphaAnim.setDuration(500);
    buttonAlphaAnim.start();

    enterGenderLayout.setVisibility(View.VISIBLE); // Gender screen
    // Starting at -screenWidth places the gender step just off the left edge, so the spring to 0
    // slides it in from the left.
    enterGenderLayout.setTranslationX(
        -screenWidth); // to show animation that it is appearing from left to right

    // slide from left to right animation
    SpringAnimation springAnimation =
        new SpringAnimation(enterGenderLayout, SpringAnimation.TRANSLATION_X);
    SpringForce springForce = new SpringForce();
    springForce.setFinalPosition(0);
    springForce.setStiffness(350f);
    springForce.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
    springAnimation.setSpring(springForce);
    springAnimation.start();
    // Step-2 state: the first segment is full and the second is empty.
    progressBar1.setProgress(500);
    progressBar2.setProgress(0);
  }

  /**
   * Reverses goToGenderPage: the gender step springs off to the right and the name step slides in
   * from the left; both bars go to 0 and dot2 goes back to blue.
   */
  private void goBackToNamePage() {
    formSubmitButton.setOnClickListener(null); // removing click events
    dot2.setImageResource(R.drawable.full_rounded_blue_circle);
    SpringAnimation animation =
        new SpringAnimation(enterGenderLayout, SpringAnimation.TRANSLATION_X);
    SpringForce spring = new SpringForce();
    spring.setFinalPosition(screenWidth);
    spring.setStiffness(350f);
    spring.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
    animation.setSpring(spring);

    // going back to name screen
    animation.addEndListener(
            (animation1, canceled, value, velocity) -> {
              // Restored only after the gender step has left, together with pageOpened = 1, so the
              // next tap is handled as the name step.
              formSubmitButton.setOnClickListener(continueButtonClicked);

              pageOpened = 1; // for knowing on back press appropriate back click
              enterGenderLayout.setVisibility(View.INVISIBLE);
            });
    animation.start();

    ObjectAnimator buttonAlphaAnim = ObjectAnimator.ofFloat(formSubmitButton, "alpha", 1f, 0f, 1f);
    buttonAlphaAnim.setDuration(500);
    buttonAlphaAnim.start();

    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            // Set blue regardless of the field's contents; the name watcher updates it again on
            // the next edit.
            formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
          }
        },
        250);

    enterNameLayout.setVisibility(View.VISIBLE);
    // Starting at -screenWidth puts the name step off the left edge so it slides in from the left.
    enterNameLayout.setTranslationX(-screenWidth);
    SpringAnimation springAnimation =
        new SpringAnimation(enterNameLayout, SpringAnimation.TRANSLATION_X);
    SpringForce springForce = new SpringForce();
    springForce.setFinalPosition(0);
    springForce.setStiffness(350f);
    springForce.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
    springAnimation.setSpring(springForce);
    springAnimation.start();
    progressBar1.setProgress(0);
    progressBar2.setProgress(0);
  }

  /**
   * Fades the whole form from 1 to 0 over 300 ms, then sets it GONE so it no longer takes space or
   * touches.
   */
  private void startExitAnimation() {

    fillFormPage.setAlpha(1f);
    fillFormPage
        .animate()
        .alpha(0f)
        .withLayer()
        .setDuration(300)
        .setListener(
            new android.animation.AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                fillFormPage.setVisibility(View.GONE);
              }
            })
        .start();
  }

  /**
   * Shows the profile picture: the local copy in imgs/profilePic.png comes first, then the remote
   * URL in the model, with a gender-based default as placeholder. Both cases hide the camera icon
   * and the skip link; with neither source nothing changes.
   */
  private void setUserPic() {

    try {

      String gender = storeRetrieveDetails.userModelComplete.getGender();
      if (gender == null) {
        gender = storeRetrieveDetails.getUserGender();
      }
      // Only "female" in any case keeps the female default. If both gender sources return null,
      // equalsIgnoreCase throws and the outer catch logs it, so no picture is set.
      int profID = R.drawable.default_image_female;
      if (!gender.equalsIgnoreCase("female")) {
        profID = R.drawable.default_image_male;
      }
      try {
        File imgFile =
            new File(
                ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/profilePic.png");

        // The same 23.7% of screen height is used as the resize size in pixels and as the corner
        // radius passed in dp; on a 2000-pixel-tall screen that is 474 for both.
        Transformation transformation =
            new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(0)
                .cornerRadiusDp((int) ((screenHeight * 23.7f) / 100f))
                .oval(false)
                .build();

        // The local copy wins because it needs no network and is what settingImage has just
        // written.
        if (imgFile.exists()) {
          cameraPlusIcon.setVisibility(View.GONE);

          Picasso.get()
              .load(imgFile)
              .resize(
                  (int) ((screenHeight * 23.7f) / 100f), (int) ((screenHeight * 23.7f) / 100f))
              .transform(transformation)
              .placeholder(profID)
              .into(profilePic);

          skipFace.setVisibility(View.GONE);

        } else if (storeRetrieveDetails.userModelComplete.getProfilePic() != null) {
          // Also hands the remote URL to Constants.downloadLogo under the name "profilePic" before
          // loading it for display.
          Constants.downloadLogo(
              storeRetrieveDetails.userModelComplete.getProfilePic(), "profilePic"); // downloading profile pic

          Picasso.get()
              .load(storeRetrieveDetails.userModelComplete.getProfilePic())
              .resize(
                  (int) ((screenHeight * 23.7f) / 100f), (int) ((screenHeight * 23.7f) / 100f))
              .transform(transformation)
              .placeholder(profID) // showing download image
              .into(profilePic);

          cameraPlusIcon.setVisibility(View.GONE); // setting camera icon invisible
          skipFace.setVisibility(View.GONE);
        }

      } catch (Exception e) {
        Timber.e(e);
      }
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  /**
   * Single handler for the shared button that branches on pageOpened. It removes itself from the
   * clicked view first so a double tap cannot advance twice, and each step transition reinstalls
   * it when ready.
   */
  private View.OnClickListener
      continueButtonClicked = // onTab - according to pages opened appropriate action has to be done
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          view.setOnClickListener(null);

          // The keyboard is hidden using the window token of whichever view has focus; with no
          // focused view this is skipped.
          View v = activity.getCurrentFocus();
          if (v != null) {
            InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
              imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
          }

          Map<String, Object> values = new HashMap<>();
          Constants.playRawFile(R.raw.button);
          if (pageOpened == 1) {

            // Moving forward from a step clears both flags, so the Back handler stops treating the
            // form as already finished.
            storeRetrieveDetails.storeBooleanCompletion("isSkipClicked", false);
            storeRetrieveDetails.storeBooleanCompletion("isContinueClicked", false);

            // Fills the first progress segment; when it ends, dot2 turns white.
            startTimer(1);

            String firstName = nameEditText.getText().toString();

            boolean isValid = true;
            // An empty name only gives a toast and an error tag; goToGenderPage still runs below,
            // and validity just decides whether the name is stored and the submit event tagged.
            if (firstName.equals("")) {
              Map<String, Object> errorValues = new HashMap<>();
              errorValues.put("field", "name");
              errorValues.put("form", "userDetails");

              Constants.tagEvent("InputError", errorValues);

              values.put("label", nameEditText.getText().toString());
              Toast.makeText(ApplicationClass.getContext(), "Please enter name", Toast.LENGTH_LONG)
                  .show();
              isValid = false;
            }
            if (isValid) {

              values.put("context", "userDetailsPage");
              Constants.tagEvent("ButtonClick", values);

              // The name is written to both user models and persisted as "userName", so later
              // checks of getFirstName see it.
              storeRetrieveDetails.getUserModelUpdate().setFirstName(firstName);
              storeRetrieveDetails.userModelComplete.setFirstName(firstName);
              storeRetrieveDetails.storeStringUserDetails("userName", firstName);

              Map<String, Object> nameValues = new HashMap<>();
              nameValues.put("form", "UserData");
              nameValues.put("field", "Name");
              nameValues.put("value", nameEditText.getText().toString());
              Constants.tagEvent("SubmitUserData", nameValues);
            }
            goToGenderPage();

          } else if (pageOpened == 2) {
            // Same flag reset as step 1; startTimer(2) fills the second segment and turns dot3
            // white at the end.
            storeRetrieveDetails.storeBooleanCompletion("isSkipClicked", false);
            storeRetrieveDetails.storeBooleanCompletion("isContinueClicked", false);

            startTimer(2);

            // With a gender chosen, it is tagged, sent to Constants.triggerEvent and stored in
            // both models; an empty one only tags an error, and goToFacePage runs either way.
            if (!gender.equals("")) {
              Map<String, Object> genderValues = new HashMap<>();
              genderValues.put("form", "UserData");
              genderValues.put("field", "Gender");
              genderValues.put("value", gender);
              Constants.tagEvent("SubmitUserData", genderValues);

              // The double-brace HashMap is an anonymous subclass whose initializer captures the
              // current gender value.
              Constants.triggerEvent(
                  "genderSelected",
                  new HashMap<String, String>() {
                    {
                      put("gender", gender);
                    }
                  },
                  false);

              storeRetrieveDetails.getUserModelUpdate().setGender(gender);
              storeRetrieveDetails.userModelComplete.setGender(gender);
            } else {
              Map<String, Object> errorValues = new HashMap<>();
              errorValues.put("field", "gender");
              errorValues.put("form", "userDetails");

              Constants.tagEvent("InputError", errorValues);
            }

            goToFacePage();
          } else {
            // The final step (or an unset pageOpened) marks the form as both skipped and
            // continued, so Back later takes the finished path; the model is sent before
            // SplashScreen moves on.
            storeRetrieveDetails.storeBooleanCompletion("isSkipClicked", true);
            storeRetrieveDetails.storeBooleanCompletion("isContinueClicked", true);

            ServerHelper.getInstance().usersPut(false, null, null);
            ((SplashScreen) activity).gotoSelectAct();

            Map<String, Object> picValues = new HashMap<>();
            picValues.put("form", "UserData");
            picValues.put("field", "ProfilePic");
            Constants.tagEvent("SubmitUserData", picValues);
          }
        }
      };

  /**
   * Back in the name field only clears its focus; returning false lets the event continue to other
   * handlers.
   */
  private View.OnKeyListener editTextKeyListener =
      (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          v.clearFocus();
        }
        return false;
      };

  // Gender Clicked Listener

  private View.OnClickListener genderClicked =
      new View.OnClickListener() {
        // Selecting a row gives it the blue background, white semibold text and the tick image,
        // and resets the other row to grey with the plain circle; then a non-empty gender is
        // stored in both models, persisted as "gender", and the button is enabled.
        @Override
        public void onClick(View view) {
          switch (view.getId()) {
            case R.id.male_gender_layout:
              gender = "male";
              maleGender.setTextColor(ContextCompat.getColor(activity, R.color.white));
              maleGenderLayout.setBackgroundResource(R.drawable.blue_button_4dp);
              femaleGender.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_ans_grey));
              femaleGenderLayout.setBackgroundResource(R.drawable.rounded_btn_dark_grey);
              tickFemaleImage.setImageResource(R.drawable.white_circle_with_border);
              Picasso.get()
                  .load(R.drawable.blue_tick_white_circle)
                  .into(tickMaleImage);
              maleGender.setTypeface(tfBold);
              femaleGender.setTypeface(tfNormal);
              break;
            case R.id.female_gender_layout:
              gender = "female";
              maleGender.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_ans_grey));
              maleGenderLayout.setBackgroundResource(R.drawable.rounded_btn_dark_grey);
              femaleGender.setTextColor(ContextCompat.getColor(activity, R.color.white));
              femaleGenderLayout.setBackgroundResource(R.drawable.blue_button_4dp);
              tickMaleImage.setImageResource(R.drawable.white_circle_with_border);
              Picasso.get()
                  .load(R.drawable.blue_tick_white_circle)
                  .into(tickFemaleImage);
              maleGender.setTypeface(tfNormal);
              femaleGender.setTypeface(tfBold);
              break;
          }
          // A click from any other view leaves gender unchanged, and while it is still empty
          // nothing is stored and the button is not enabled.
          if (!gender.equals("")) {

            formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
            formSubmitButton.setOnClickListener(continueButtonClicked);
            storeRetrieveDetails.getUserModelUpdate().setGender(gender);
            storeRetrieveDetails.userModelComplete.setGender(gender);
            storeRetrieveDetails.storeStringUserDetails("gender", gender);
          }
        }
      };

  /**
   * Animates progressBar1 for tabClicked 1 and progressBar2 for any other value from its current
   * progress to 500 over 500 ms, easing out; at the end it turns dot2 or dot3 white. For example,
   * tabClicked 2 fills progressBar2 and whitens dot3.
   */
  private void startTimer(int tabClicked) {

    ProgressBar progressBar = tabClicked == 1 ? progressBar1 : progressBar2; // progress bar

    if (progressBar != null) {
      // With a single value, ObjectAnimator starts from the bar's current progress and writes
      // through setProgress via the "progress" property name.
      ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 500);
      animation.setDuration(500); //in milliseconds
      animation.setInterpolator(new DecelerateInterpolator());
      animation.addListener(
          new com.nineoldandroids.animation.AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
              super.onAnimationEnd(animator);

              if (tabClicked == 1)
                dot2.setImageResource(R.drawable.full_rounded_white_circle);
              else
                dot3.setImageResource(R.drawable.full_rounded_white_circle);

            }
          });
      try {
        // Wrapped so that an exception from starting the animation is printed instead of stopping
        // the click handling.
        animation.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Opens the gender step unless a gender is already stored, in which case it passes straight to
   * goToFacePage. On this step the name layout springs off to the left while the gender layout
   * enters from the right.
   */
  private void goToGenderPage() {

    if (storeRetrieveDetails.userModelComplete.getGender() == null
        || storeRetrieveDetails.userModelComplete.getGender().equals("")) {
      Constants.tagScreen("Registration Page - Gender");
      // Set before the slide so that a Back during the animation already sees step 2.
      pageOpened = 2;

      SpringAnimation animation =
          new SpringAnimation(enterNameLayout, SpringAnimation.TRANSLATION_X);
      SpringForce spring = new SpringForce();
      spring.setFinalPosition(-screenWidth);
      spring.setStiffness(350f);
      spring.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
      animation.setSpring(spring);

      animation.addEndListener(
              (animation1, canceled, value, velocity) -> {
                // The gender rows accept taps only once the name step has finished leaving.
                enterNameLayout.setVisibility(View.INVISIBLE);

                maleGenderLayout.setOnClickListener(genderClicked);
                femaleGenderLayout.setOnClickListener(genderClicked);
              });
      animation.start();

      ObjectAnimator buttonAlphaAnim =
          ObjectAnimator.ofFloat(formSubmitButton, "alpha", 1f, 0f, 1f);
      buttonAlphaAnim.setDuration(500);
      buttonAlphaAnim.start();

      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              // After 250 ms the button is enabled only if the models already hold a gender (for
              // example one restored from an earlier visit); otherwise it stays grey until a row
              // is tapped.
              if (StoreRetrieveDetails.getInstance().getUserModelUpdate().getGender() != null
                  && !storeRetrieveDetails.userModelComplete.getGender().equals("")) {
                formSubmitButton.setBackgroundResource(R.drawable.blue_button_4dp);
                formSubmitButton.setOnClickListener(continueButtonClicked);
              } else {
                formSubmitButton.setBackgroundResource(R.drawable.grey_corner_rounded);
                formSubmitButton.setOnClickListener(null);
              }
            }
          },
          250);

      enterGenderLayout.setVisibility(View.VISIBLE);
      // Starting at +screenWidth places the gender step off the right edge, so the spring to 0
      // slides it in from the right.
      enterGenderLayout.setTranslationX(screenWidth);
      SpringAnimation springAnimation =
          new SpringAnimation(enterGenderLayout, SpringAnimation.TRANSLATION_X);
      SpringForce springForce = new SpringForce();
      springForce.setFinalPosition(0);
      springForce.setStiffness(350f);
      springForce.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
      springAnimation.setSpring(springForce);
      springAnimation.start();

    } else {
      goToFacePage();
    }
  }

  private void goToFacePage() {
    // If a local picture or a remote URL already exists, the photo step is skipped: the model is
    // sent and SplashScreen moves on.
    if (new File(
                    ApplicationClass.getContext().getApplicationInfo().dataDir
                        + "/imgs/profilePic.png")
                .exists()
            || storeRetrieveDetails.userModelComplete.getProfilePic() != null) {

      // Updating to server
      ServerHelper.getInstance().usersPut(false, null, null);
      ((SplashScreen) activity).gotoSelectAct();
    } else {
      // Opens the photo step as page 3. The button has no listener here until an upload reaches
      // COMPLETED or WAITING_FOR_NETWORK; the skip link is the other way out.
      Constants.tagScreen("Registration Page- Profile Pic");
      pageOpened = 3;
      formSubmitButton.setOnClickListener(null); // removing clicks

      SpringAnimation animation =
          new SpringAnimation(enterGenderLayout, SpringAnimation.TRANSLATION_X);
      SpringForce spring = new SpringForce(); // slides the gender layout out of the screen
      // The gender step springs to -screenWidth, fully off the left edge, and is hidden when the
      // spring ends.
      spring.setFinalPosition(-screenWidth); // means it goes away to the left
      spring.setStiffness(350f);
      spring.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
      animation.setSpring(spring);

      animation.addEndListener(
          (animation1, canceled, value, velocity) -> {
            enterGenderLayout.setVisibility(View.INVISIBLE); // making gender layout invisible
          });
      animation.start();

      ObjectAnimator buttonAlphaAnim =
          ObjectAnimator.ofFloat(formSubmitButton, "alpha", 1f, 0f, 1f); // animation to set button
      buttonAlphaAnim.setDuration(500);
      buttonAlphaAnim.start();

      handler.postDelayed(
          () -> formSubmitButton.setBackgroundResource(R.drawable.grey_corner_rounded),
          250);

      enterFaceLayout.setVisibility(View.VISIBLE); // face layout coming from right - so using
      // Starts off the right edge so the photo step slides in from the right.
      enterFaceLayout.setTranslationX(screenWidth); // translation concept
      SpringAnimation springAnimation =
          new SpringAnimation(enterFaceLayout, SpringAnimation.TRANSLATION_X);
      SpringForce springForce = new SpringForce();
      springForce.setFinalPosition(0);
      springForce.setStiffness(350f);
      springForce.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
      springAnimation.setSpring(springForce);
      springAnimation.start();
    }
  }

  /**
   * Public hook that redraws the profile picture through setUserPic; this fragment is the object
   * handed to usersPut after a completed upload.
   */
  public void updateSuccess() {
    setUserPic();
  }

}
