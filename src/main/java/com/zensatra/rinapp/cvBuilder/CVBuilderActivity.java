/*
 * Runs a step-by-step CV form. It starts on an intro layout, moves to a personal-details layout,
 * then hosts fragments in a container, starting with work experience. Entered values go into the
 * shared CVBuilderInfo singleton. currentScreen, moved by setTopBanner, sets the title and the
 * progress bar position; forward steps come from the Continue button and backward steps from
 * onBackPressed. An image is picked through the gallery, and its file path comes back in
 * onActivityResult.
 */
package com.zensatra.rinapp.cvBuilder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This is the activity for CV builder
 */
public class CVBuilderActivity extends BaseFragmentActivity {


    /**
     * Request code used when starting the gallery picker and checked in onActivityResult.
     */
    private static int RESULT_LOAD_IMG = 1;
    public ImageView back;
    public ProgressBar progressBar;
    public TextView titleText, textCvBuilder;
    ConstraintLayout introLayout;
    ConstraintLayout personalInfoLayout;
    private FrameLayout container;
    private TextView nameText, emailText, phoneText;
    /**
     * File path of the chosen picture. It is set to null when the picker returns and then filled
     * from the media query, so a failed query leaves it null.
     */
    private String imgDecodableString = "";
    private CVBuilderInfo cvBuilderInfo;
    private ImageView selectImage;
    /**
     * Step index: 0 personal details, 1 work experience, 2 education, 3 more details. Going back
     * from personal details takes it to -1.
     */
    private int currentScreen = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cvbuilder);
        overridePendingTransition(R.anim.noanim, R.anim.fade_in);
        Config.setContext(getApplicationContext());

        cvBuilderInfo = CVBuilderInfo.getInstance();

        textCvBuilder = findViewById(R.id.text_cv_builder);
        introLayout = findViewById(R.id.layout_begin);
        personalInfoLayout = findViewById(R.id.layout_personal_details);
        back = findViewById(R.id.back_arrow);
        titleText = findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView startButton = findViewById(R.id.text_start);
        TextView continueButton = findViewById(R.id.text_continue);
        selectImage = findViewById(R.id.profile_pic_cv);
        nameText = findViewById(R.id.edit_name);
        emailText = findViewById(R.id.edit_email);
        phoneText = findViewById(R.id.edit_phone);
        container = findViewById(R.id.container);

        introLayout.setVisibility(View.VISIBLE);
        // The max of 40000 matches setTopBanner, which targets 10000 × currentScreen. Each screen
        // fills a quarter of the bar, so screen 2 shows half.
        progressBar.setMax(40000);
        progressBar.setProgress(0);

        back.setOnClickListener(v -> onBackPressed());

        startButton.setOnClickListener((View view) -> {
            Map<String, Object> contextData = new HashMap<>();
            contextData.put("label", "Start");
            contextData.put("context", "CV Builder");

            Constants.tagEvent("ButtonClick", contextData);
            // Reset to 0 because backing out of personal details leaves currentScreen at -1.
            currentScreen = 0;
            titleText.setText("Personal Information");
            progressBar.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
            personalInfoLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            String[] permissionsForPicture = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionOverLay permissionOverlay = PermissionOverLay.newInstance();
            if (permissionOverlay != null) {

                // The stored flag is rewritten from the live permission state on every tap. It is
                // false only on API 23+ when write storage is not granted, so the check below
                // reads back the result just stored.
                if (Build.VERSION.SDK_INT >= 23 && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", false);
                } else {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                }
                // The overlay appears only when permission is missing. Otherwise only a dismiss
                // listener is attached.
                if (!StoreRetrieveDetails.getInstance().getBoolean("userShown", "show_storage_overlay_permission")) {
                    permissionOverlay.permissionAllow = permissionsForPicture;
                    permissionOverlay.show(getSupportFragmentManager(), "dialog");
                    permissionOverlay.setOnDismissListener(dialog -> {
                        permissionOverlay.dismiss();
                    });
                } else {
                    permissionOverlay.setOnDismissListener(dialog -> {
                        permissionOverlay.dismiss();
                    });
                }
            }
        });

        // Checks the fields in a fixed order: empty name, then email, then phone. Only the first
        // failure is reported, with an analytics event naming the field and a toast.
        continueButton.setOnClickListener((View view) -> {
            if (nameText.getText().toString().equals("")) {
                Constants.triggerEvent("CV Builder", new HashMap<String, String>() {{
                    put("Input Error", "Name");
                }}, true);
                Toast.makeText(ApplicationClass.getContext(), "You have to enter your name before proceeding", Toast.LENGTH_LONG).show();
            } else if (!Constants.isValidEmail(emailText.getText().toString())) {
                Constants.triggerEvent("CV Builder", new HashMap<String, String>() {{
                    put("Input Error", "Email");
                }}, true);
                Toast.makeText(ApplicationClass.getContext(), "You have to enter a valid email id", Toast.LENGTH_LONG).show();
            } else if (!Constants.isValidPhone(phoneText.getText().toString())) {
                Constants.triggerEvent("CV Builder", new HashMap<String, String>() {{
                    put("Input Error", "Phone");
                }}, true);
                Toast.makeText(ApplicationClass.getContext(), "You have to enter a valid phone number", Toast.LENGTH_LONG).show();
            } else {
                cvBuilderInfo.setName(nameText.getText().toString());
                cvBuilderInfo.setEmail(emailText.getText().toString());
                cvBuilderInfo.setPhone(phoneText.getText().toString());
                // The image path is null when the media query returned no cursor. The empty
                // starting value is still stored when no picture was chosen.
                if (imgDecodableString != null) cvBuilderInfo.setImage(imgDecodableString);

                Fragment cvWorkExpScreen = new CvWorkExperience();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The "workExperience" tag is what onBackPressed checks to go back to the
                // personal-details layout.
                ft.addToBackStack("workExperience");
                ft.add(R.id.container, cvWorkExpScreen, "workExperience");
                ft.commit();
                personalInfoLayout.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                // Moves currentScreen from 0 to 1, setting the title and animating the bar to
                // 10000.
                setTopBanner(true);
            }
        });

        selectImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] permissionsForPicture = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    final PermissionOverLay permissionOverlay = PermissionOverLay.newInstance();
                    // The listener removes itself first so repeated taps can't open several
                    // overlays or pickers. It is put back after the picker launches, or when the
                    // overlay is dismissed.
                    selectImage.setOnClickListener(null);
                    if (permissionOverlay != null) {

                        if (Build.VERSION.SDK_INT >= 23 && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", false);
                        } else {
                            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                        }
                        if (!StoreRetrieveDetails.getInstance().getBoolean("userShown", "show_storage_overlay_permission")) {
                            permissionOverlay.permissionAllow = permissionsForPicture;
                            permissionOverlay.show(getSupportFragmentManager(), "dialog");
                            permissionOverlay.setOnDismissListener(dialog -> {
                                permissionOverlay.dismiss();
                                selectImage.setOnClickListener(this);
                            });
                        } else {
                            selectPicFromGallery();
                            selectImage.setOnClickListener(this);
                            permissionOverlay.setOnDismissListener(dialog -> {
                                permissionOverlay.dismiss();
                            });
                        }
                    }

                } catch (Exception e) {
                    // Any exception is only logged, and in that case the click listener may stay
                    // removed.
                    Timber.e(e);
                }
            }
        });
    }

    private void selectPicFromGallery() {
        // ACTION_PICK on external images. The chosen image URI comes back to onActivityResult
        // under RESULT_LOAD_IMG.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // resultCode is not checked. A returned Intent with this request code is enough.
            if (requestCode == RESULT_LOAD_IMG && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                if (selectedImage != null) {
                    // Asks only for the DATA column, which gives the image's file path, and reads
                    // it from the first row.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                    imgDecodableString = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imgDecodableString = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    try {
                        // Shows a preview decoded straight from that path. Decode errors are
                        // printed and the view is left unchanged.
                        selectImage.setImageBitmap(BitmapFactory.decodeFile(imgDecodableString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves currentScreen one step forward or back, then updates the title and animates the
     * progress bar. For example, forward from 1 gives 2, "Education", and an animation to 20000.
     */
    public void setTopBanner(boolean forward) {
        String title;
        if (forward) currentScreen++;
        else currentScreen--;

        switch (currentScreen) {
            case 1:
                title = "WORK EXPERIENCE";
                break;
            case 2:
                title = "Education";
                break;
            case 3:
                title = "More Details";
                break;
            default:
                // Covers 0 ("Personal details") and every other value outside 1–3, including -1,
                // with an empty title.
                title = currentScreen == 0 ? "Personal details" : "";
        }

        // At 4 or above nothing is updated. At -1 the title is set to empty and the bar animates
        // toward -10000, but visibility is not turned back on.
        if (currentScreen < 4) {
            if (currentScreen != -1) {
                titleText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            titleText.setText(title);
            // The animator drives the bar's "progress" property over 500 ms with a decelerating
            // curve.
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 10000 * currentScreen); // see this max value coming back here, we animate towards that value
            animation.setDuration(500); //in milliseconds
            animation.setInterpolator(new DecelerateInterpolator());
            try {
                animation.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume so Adobe lifecycle tracking follows the
        // activity's foreground time.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(CVBuilderActivity.this);
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.container_pdf_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.container_pdf_layout).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            // Closing the PDF layout also pops one fragment and steps the banner back once.
            getSupportFragmentManager().popBackStackImmediate();
            setTopBanner(false);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Picks the fragment whose index in getFragments equals the back-stack count minus
            // one, then checks its tag.
            Fragment currentFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 1);
            if (currentFragment.getTag().equals("workExperience")) {
                // Resets any horizontal offset on the personal-details layout before showing it
                // again, so it appears in place.
                personalInfoLayout.setTranslationX(0);
                personalInfoLayout.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
            }
            setTopBanner(false);
            getSupportFragmentManager().popBackStackImmediate();
        } else if (personalInfoLayout.getVisibility() == View.VISIBLE) {
            personalInfoLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
            // Takes currentScreen from 0 to -1. The Start button sets it back to 0.
            setTopBanner(false);
        } else {
            // HomePageActivity is started explicitly after finish, rather than just going back to
            // whatever was underneath.
            Intent goBack = new Intent(this, HomePageActivity.class);
            finish();
            startActivity(goBack);
        }
    }

    /**
     * Fills the form and the CVBuilderInfo singleton with fixed demo data: two work experiences
     * and one education entry. Work dates go through setters, while education dates are assigned
     * to the fields directly.
     */
    private void setSampleData() {
        nameText.setText("Sample User");
        emailText.setText("sample.user@mail.example");
        phoneText.setText("0123456789");
        ArrayList<CVBuilderInfo.WorkExperience> workExperiences = new ArrayList<>();
        CVBuilderInfo.WorkExperience workExperience1 = new CVBuilderInfo.WorkExperience();
        workExperience1.company = "ABC enterprises";
        workExperience1.designation = "UI/UX Designer";
        workExperience1.jobDescription = "These cases are perfectly simple and easy to distinguish.";
        workExperience1.setStartDate("01/04/1995");
        workExperience1.setEndDate("02/05/2000");
        workExperience1.location = "Bangalore";
        workExperiences.add(workExperience1);

        workExperience1 = new CVBuilderInfo.WorkExperience();
        workExperience1.company = "Sample Company";
        workExperience1.designation = "Android Developer";
        workExperience1.jobDescription = "These cases are perfectly simple and easy to distinguish.";
        workExperience1.setStartDate("01/05/2000");
        workExperience1.setEndDate("10/10/2005");
        workExperience1.location = "Mumbai";
        workExperiences.add(workExperience1);

        cvBuilderInfo.setWorkExperiences(workExperiences);

        ArrayList<CVBuilderInfo.Education> educationArrayList = new ArrayList<>();
        CVBuilderInfo.Education education = new CVBuilderInfo.Education();
        education.course = "B.Tech";
        education.location = "Bangalore";
        education.score = "9.0";
        education.university = "AAA University";
        education.startDate = "05/05/1990";
        education.endDate = "06/11/1994";
        educationArrayList.add(education);

        cvBuilderInfo.setEducationList(educationArrayList);
    }
}
