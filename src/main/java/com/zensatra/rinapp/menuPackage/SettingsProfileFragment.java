/*
 * Shows and edits the user's profile: name, email, phone, gender and picture. onCreateView fills
 * the fields from the shared StoreRetrieveDetails user model, falling back to stored details when
 * model values are missing, and keeps the text fields locked until an edit icon is tapped. Any
 * edit or gender tap calls showUpdateButton. Its save listener validates the form, writes the
 * values into both the complete and update user models, and calls ServerHelper.usersPut with this
 * fragment. A new picture goes through the camera button's permission check, the gallery pick,
 * onActivityResult, settingImage's local copy and sendImageToS3's upload, which stores the picture
 * URL in both models and calls usersPut again.
 */
package com.zensatra.rinapp.menuPackage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * This fragment serves as the view for rinapp profile settings.
 * All the changes done on the settings profile page are handled in this class.
 */

public class SettingsProfileFragment extends BaseFragment {

    private ImageView maleIcon;
    private FragmentActivity activity;
    private ImageView femaleIcon;
    private ImageView editName;
    private ImageView editEmail;
    private TextView saveChangesButton;
    /**
     * Stays empty until a gender icon is tapped; the save listener writes a gender to the models
     * only when this is non-empty, so an untouched gender choice leaves the stored gender as it
     * was.
     */
    public String gender = "";
    private TextInputLayout nameInputLayout;
    private TextInputLayout emailInputLayout;
    private AlertDialog alertDialog;
    /**
     * Full display height in pixels, read once in onCreateView; setUserPic sizes the picture from
     * it at 23.7 percent.
     */
    private int screenHeight;
    /**
     * Request code for the gallery pick; onActivityResult handles a result only when its request
     * code equals this value.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * File path read from the MediaStore DATA column of the picked image; it is decoded to check
     * the image's size before it is accepted.
     */
    private String imgDecodableString;
    private LinearLayout rootView;
    /**
     * Set only after a picked image passes the size check; settingImage copies from this path and
     * sendImageToS3 uploads the file at this path.
     */
    private String mCurrentPhotoAbsolutePath;
    private LinearLayout progressLayout;
    private FrameLayout emailLayout;
    private FrameLayout phoneLayout;
    /**
     * The four user values below are captured when the view is built; updateFailed writes name,
     * gender and email back into both models from them, and the save listener uses userEmail to
     * decide whether email is validated.
     */
    public String userName;
    public String userGender;
    public String userEmail;
    public String userPhone;
    private ConstraintLayout profileSettings;
    private EditText nameEdit;
    private EditText emailEdit, phoneEdit;
    private StoreRetrieveDetails storeRetrieveDetails;
    /**
     * The name field's own key listener, saved before the field is made read-only; both edit
     * handlers put it back so the name and email fields can be typed in again.
     */
    private KeyListener originalKeyListener;
    private ImageView profilePic, cameraButton;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_profile, container, false);
        Constants.tagScreen("Profile Settings Page");
        activity = new WeakReference<>(getActivity()).get();
        cameraButton = (ImageView) rootView.findViewById(R.id.camera);
        profilePic = (ImageView) rootView.findViewById(R.id.profile_image);
        nameEdit = (EditText) rootView.findViewById(R.id.name_edit);
        emailEdit = (EditText) rootView.findViewById(R.id.email_edit);
        phoneEdit = (EditText) rootView.findViewById(R.id.phone_edit);
        maleIcon = (ImageView) rootView.findViewById(R.id.maleicon);
        TextView maletxt = (TextView) rootView.findViewById(R.id.maletxt);
        femaleIcon = (ImageView) rootView.findViewById(R.id.femaleicon);
        TextView femaletxt = (TextView) rootView.findViewById(R.id.femaletxt);
        saveChangesButton = (TextView) rootView.findViewById(R.id.save_changes);
        nameInputLayout = (TextInputLayout) rootView.findViewById(R.id.name_input_layout);
        emailInputLayout = (TextInputLayout) rootView.findViewById(R.id.email_input_layout);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        emailLayout = (FrameLayout) rootView.findViewById(R.id.email_lay);
        phoneLayout = (FrameLayout) rootView.findViewById(R.id.phone_lay);
        // Removing the key listener makes the name field reject typing until the edit-name handler
        // restores the saved listener.
        originalKeyListener = nameEdit.getKeyListener();
        nameEdit.setKeyListener(null);
        profileSettings = (ConstraintLayout) rootView.findViewById(R.id.profile_settings);
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The name falls back to the stored "userName" value only when the model returns null,
        // while email and phone also fall back when the model returns an empty string.
        userName = storeRetrieveDetails.userModelComplete.getFirstName();
        if (userName == null) {
            userName = StoreRetrieveDetails.getInstance().getStringUserDetails("userName", "");
        }
        userEmail = storeRetrieveDetails.userModelComplete.getEmail();
        if (userEmail == null || userEmail.equalsIgnoreCase("")) {
            userEmail = StoreRetrieveDetails.getInstance().getStringUserDetails("email", "");
        }
        userPhone = storeRetrieveDetails.userModelComplete.getPhoneNumber();
        if (userPhone == null || userPhone.equalsIgnoreCase("")) {
            userPhone = StoreRetrieveDetails.getInstance().getStringUserDetails("phone", "");
        }
        // Gender falls back to the stored gender only on null here; setUserPic runs this lookup
        // again and also falls back on an empty string, which can replace this value.
        userGender = storeRetrieveDetails.userModelComplete.getGender();
        if (userGender == null) {
            userGender = storeRetrieveDetails.getUserGender();
        }
        nameEdit.setText(userName);
        // Email counts as present unless it is null, empty or "None" in any letter case; when it
        // is absent the whole email row is hidden instead of showing an empty field.
        if (userEmail != null && !userEmail.equals("") && !userEmail.equalsIgnoreCase("None")) {
            emailEdit.setText(userEmail);
        } else {
            emailLayout.setVisibility(View.GONE);
        }
        // An empty or missing phone hides the whole phone row; phone is never editable in this
        // fragment.
        if (userPhone != null && !userPhone.equals("")) {
            phoneEdit.setText(userPhone);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
        // Loads the font from the asset path given by a string resource and applies it to the
        // three text fields.
        final Typeface tf = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        nameEdit.setTypeface(tf);
        emailEdit.setTypeface(tf);
        phoneEdit.setTypeface(tf);
        // The picture is loaded before the gender icons are set, and setUserPic may update
        // userGender, which the check below then reads.
        setUserPic();
        // Only "male" after English lowercasing selects the male icon, so "Male" shows male while
        // "", "female" or any other value shows female as active.
        if (userGender.toLowerCase(Locale.ENGLISH).equals("male")) {
            Picasso.get().load(R.drawable.male).into(maleIcon);
            Picasso.get().load(R.drawable.female_deactivated).into(femaleIcon);
        } else {
            Picasso.get().load(R.drawable.female).into(femaleIcon);
            Picasso.get().load(R.drawable.male_deactivated).into(maleIcon);
        }

        // Each icon and its label share one listener, so a tap on either selects the same gender.
        maleIcon.setOnClickListener(male_icon_clicked);
        maletxt.setOnClickListener(male_icon_clicked);
        femaleIcon.setOnClickListener(female_icon_clicked);
        femaletxt.setOnClickListener(female_icon_clicked);
        // All text fields start disabled and unfocusable, so nothing can be edited until an edit
        // icon is tapped.
        nameEdit.setFocusable(false);
        emailEdit.setFocusable(false);
        nameEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        phoneEdit.setFocusable(false);
        editName = (ImageView) rootView.findViewById(R.id.edit1);
        Picasso.get().load(R.drawable.settings_edit).into(editName);
        editEmail = (ImageView) rootView.findViewById(R.id.edit2);
        Picasso.get().load(R.drawable.settings_edit).into(editEmail);
        editEmail.setVisibility(View.GONE);
        // Hides any keyboard opened for the locked fields; the lookup can return null, so it is
        // checked first.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
        }

        // Unlocks the name field by enabling it, restoring the saved key listener and focusing it,
        // then shows the keyboard. The icon becomes INVISIBLE rather than GONE, so the layout
        // keeps its space, and resetViews shows it again after a successful save.
        editName.setOnClickListener(v -> {
            nameEdit.setEnabled(true);
            nameEdit.setFocusable(true);
            nameEdit.setCursorVisible(true);
            nameEdit.setKeyListener(originalKeyListener);
            nameEdit.requestFocus();
            nameEdit.setFocusableInTouchMode(true);
            InputMethodManager imm1 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm1 != null) {
                imm1.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            editName.setVisibility(View.INVISIBLE);
            showUpdateButton();
        });

        // A logged-in user with a non-empty model email has the email edit icon hidden; otherwise
        // the email field is locked again.
        if (storeRetrieveDetails.isLoggedIn() && storeRetrieveDetails.userModelComplete.getEmail() != null && !storeRetrieveDetails.userModelComplete.getEmail().equalsIgnoreCase("")) {
            editEmail.setVisibility(View.GONE);
        } else {
            emailEdit.setFocusable(false);
            emailEdit.setEnabled(false);
        }

        // Unlocks the email field in the same order as the name handler, restoring the name
        // field's saved key listener on it, then reveals the save button.
        editEmail.setOnClickListener(v -> {
            emailEdit.setEnabled(true);
            emailEdit.setFocusable(true);
            emailEdit.setCursorVisible(true);
            // restore default key listener
            emailEdit.setKeyListener(originalKeyListener);
            emailEdit.requestFocus();
            emailEdit.setFocusableInTouchMode(true);
            InputMethodManager imm12 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm12 != null) {
                imm12.showSoftInput(emailEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            showUpdateButton();
        });

        cameraButton.setOnClickListener(cameraButtonClick);
        return rootView;
    }

    /**
     * Swaps the two icons so only the chosen gender looks active, records the choice for the save
     * listener, and reveals the save button.
     */
    private View.OnClickListener male_icon_clicked = new View.OnClickListener() {
        public void onClick(View v) {
            maleIcon.setImageResource(R.drawable.male);
            femaleIcon.setImageResource(R.drawable.female_deactivated);
            gender = "male";
            showUpdateButton();
        }
    };

    private View.OnClickListener female_icon_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            femaleIcon.setImageResource(R.drawable.female);
            maleIcon.setImageResource(R.drawable.male_deactivated);
            gender = "female";
            showUpdateButton();
        }
    };

    /**
     * The handler removes itself from the camera button first, so repeated taps do nothing while
     * the picker or the permission overlay is in progress. It adds itself back after the gallery
     * is launched or when the overlay is dismissed. Casting to SettingsActivity means another host
     * activity throws, and the exception is only logged.
     */
    private View.OnClickListener cameraButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String[] permissionAllow = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionOverLay permissionOverLay = ((SettingsActivity) getActivity()).permissionOverLay;
                cameraButton.setOnClickListener(null);
                if (permissionOverLay != null) {
                    // Below API 23 storage access counts as granted. The result is stored under
                    // "userShown"/"show_storage_overlay_permission" and read back on the next
                    // line, so the stored flag always matches the current permission state.
                    if (Build.VERSION.SDK_INT < 23 || (ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
                    } else {
                        storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
                    }
                    if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "show_storage_overlay_permission")) {
                        selectPicFromGallery();
                        cameraButton.setOnClickListener(this);
                        permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                    } else {
                        // Without permission, the overlay receives the permission to request and
                        // is shown. Its dismiss listener is what restores the camera button's
                        // click handling.
                        permissionOverLay.permissionAllow = permissionAllow;
                        permissionOverLay.show(getActivity().getSupportFragmentManager(), "dialog");
                        permissionOverLay.setOnDismissListener(dialog -> {
                            permissionOverLay.dismiss();
                            cameraButton.setOnClickListener(this);
                        });
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    };

    /**
     * Starts the system image picker on external images; the chosen image comes back through
     * onActivityResult under RESULT_LOAD_IMG.
     */
    private void selectPicFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }


    /**
     * Uploads the file at mCurrentPhotoAbsolutePath to the "sample-storage" bucket under a
     * per-user key with private access, using ServerHelper's credentials provider and the
     * configured region. Its listener finishes the flow that settingImage started by closing the
     * progress dialog.
     */
    private void sendImageToS3() {
        AmazonS3Client s3 = new AmazonS3Client(ServerHelper.getInstance().credentialsProvider, Constants.AWS_BUCKET_REGION);
        TransferUtility transferUtility;
        transferUtility = TransferUtility.
                builder().
                s3Client(s3).
                context(activity).
                build();
        // Begin upload operation.
        File photoFile = new File(mCurrentPhotoAbsolutePath);
        // One key per user, so every new upload replaces the previous picture; for userID 42 the
        // key is "ProfilePic/42".
        final String s3Key = "ProfilePic/" + ServerHelper.getInstance().userID;
        TransferObserver uploadObserver =
                transferUtility.upload(
                        "sample-storage",
                        s3Key,
                        photoFile,
                        CannedAccessControlList.Private);
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // On COMPLETED, the S3 URL made from the bucket and the key is written into both
                // the complete and update user models before usersPut sends the update. The dialog
                // is then cancelled if it exists.
                if (state.equals(TransferState.COMPLETED)) {
                    Toast.makeText(activity, "Successfully Updated", Toast.LENGTH_SHORT).show();
                    StoreRetrieveDetails.getInstance().userModelComplete.setProfilePic("https://s3.amazonaws.com/sample-storage/" + s3Key);
                    StoreRetrieveDetails.getInstance().getUserModelUpdate().setProfilePic("https://s3.amazonaws.com/sample-storage/" + s3Key);
                    ServerHelper.getInstance().usersPut(false, null, SettingsProfileFragment.this);
                    if (alertDialog != null)
                        alertDialog.cancel();
                } else if (state.equals(TransferState.FAILED)) {
                    // Failure messages and dialog cancellation happen only while the fragment is
                    // still attached and its activity is alive, so a late callback after leaving
                    // the screen does nothing.
                    if (activity != null && isAdded() && !activity.isFinishing() && !activity.isDestroyed()) {
                        Toast.makeText(activity, "Error submitting data. Please try again", Toast.LENGTH_SHORT).show();
                        alertDialog.cancel();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
                if (activity != null && isAdded() && !activity.isFinishing() && !activity.isDestroyed()) {
                    Toast.makeText(activity, "Error submitting data. Please try again" + ex, Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();
                }
            }
        });
    }

    /**
     * Shows a non-cancellable "Uploading profile pic.." dialog, then copies the chosen image to
     * imgs/profilePic.png in the app's data directory. That is the same path setUserPic checks
     * first. The upload starts only after Picasso has shown the copy. Any exception cancels the
     * dialog, logs the error and shows a toast.
     */
    private void settingImage() {
        try {
            alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Uploading profile pic..");
            try {
                alertDialog.show();
            } catch (Exception e) {
                Timber.e(e);
            }
            // The imgs folder and the target file are created if missing, so the copy below always
            // has somewhere to write.
            File imgFolder = new File(getActivity().getApplicationInfo().dataDir + "/imgs");
            if (!imgFolder.exists()) {
                imgFolder.mkdirs();
            }
            File file = new File(getActivity().getApplicationInfo().dataDir + "/imgs/profilePic.png");

            if (!file.exists()) {
                file.createNewFile();
            }
            File toSend = new File(mCurrentPhotoAbsolutePath);
            if (toSend.exists()) {
                // Copies the whole source file into the target starting at position 0, replacing
                // the earlier local picture with the new one.
                FileChannel src = new FileInputStream(toSend).getChannel();
                FileChannel dst = new FileOutputStream(file).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                // The upload depends on this callback: sendImageToS3 runs only from onSuccess. If
                // loading fails, a toast is shown and the dialog stays up.
                Picasso.get().load(file).into(profilePic, new Callback() {
                    @Override
                    public void onSuccess() {
                        sendImageToS3();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(activity, "Error uploading image", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(activity, "Error uploading image", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            Timber.e(e);
            Toast.makeText(activity, "Error uploading image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the placeholder by gender: the female default only when gender equals "female" in
     * any letter case, otherwise the male default. It then loads the first available source: the
     * local copy, then the model's remote URL, then the default drawable. Each is resized to a
     * square of 23.7 percent of screen height; for 1920 px that is 1920 × 23.7 / 100 = 455.04,
     * truncated to 455 px.
     */
    private void setUserPic() {
        try {
            userGender = storeRetrieveDetails.userModelComplete.getGender();
            if (userGender == null || userGender.equals("")) {
                userGender = storeRetrieveDetails.getUserGender();
            }
            int drawable = R.drawable.default_image_female;
            if (!userGender.equalsIgnoreCase("female")) {
                drawable = R.drawable.default_image_male;
            }
            try {
                File imgPath = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/profilePic.png");
                // The corner radius uses the same 23.7 percent value, passed as dp, with no border
                // and oval turned off.
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(Color.WHITE)
                        .borderWidthDp(0)
                        .cornerRadiusDp((int) (screenHeight * 23.7F / 100.0F))
                        .oval(false)
                        .build();

                if (imgPath.exists()) {
                    Picasso.get().load(imgPath)
                            .resize((int) (screenHeight * 23.7F / 100.0F), (int) (screenHeight * 23.7F / 100.0F))
                            .transform(transformation)
                            .placeholder(drawable)
                            .into(profilePic);
                } else if (storeRetrieveDetails.userModelComplete.getProfilePic() != null) {
                    // no local copy yet: cache the remote picture and show it meanwhile
                    Constants.downloadLogo(storeRetrieveDetails.userModelComplete.getProfilePic(), "profilePic");
                    Picasso.get().load(storeRetrieveDetails.userModelComplete.getProfilePic())
                            .resize((int) (screenHeight * 23.7F / 100.0F), (int) (screenHeight * 23.7F / 100.0F))
                            .transform(transformation)
                            .placeholder(drawable)
                            .into(profilePic);
                } else {
                    Picasso.get().load(drawable)
                            .resize((int) (screenHeight * 23.7F / 100.0F), (int) (screenHeight * 23.7F / 100.0F))
                            .transform(transformation)
                            .placeholder(drawable)
                            .into(profilePic);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Reveals the save button and attaches its listener again on every call; each new listener
     * replaces the previous one, so one tap saves once.
     */
    private void showUpdateButton() {
        saveChangesButton.setVisibility(View.VISIBLE);
        saveChangesButton.setOnClickListener(v -> {
            Map<String, Object> dimension = new HashMap<>();
            Constants.playRawFile(R.raw.button);
            // Without a network connection nothing is validated or saved; only the no-internet
            // toast is shown.
            if (Constants.isNetworkAvailable()) {
                boolean formValid = false;

                // An empty name shakes the name layout and shows its error while clearing any
                // email error, so only one error is visible at a time.
                if (nameEdit.getText().toString().equals("")) {
                    dimension.put("label", nameEdit.getText().toString());
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .interpolate(new LinearInterpolator())
                            .playOn(nameInputLayout);
                    nameInputLayout.setErrorEnabled(true);
                    nameInputLayout.setError(getString(R.string.please_enter_name));
                    emailInputLayout.setErrorEnabled(false);
                    emailInputLayout.setError(null);
                } else if (userEmail != null && !userEmail.equals("") && !userEmail.equalsIgnoreCase("None") && !Constants.isValidEmail(emailEdit.getText().toString().trim())) {
                    dimension.put("mail id", emailEdit.getText().toString());
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .interpolate(new LinearInterpolator())
                            .playOn(emailInputLayout);
                    nameInputLayout.setErrorEnabled(false);
                    nameInputLayout.setError(null);
                    emailInputLayout.setErrorEnabled(true);
                    emailInputLayout.setError("Please enter a valid email");
                } else {
                    // The flag is set only when every check above passes.
                    formValid = true;
                }
                // On success, both errors are cleared and an analytics event is sent with the
                // chosen gender. The name and trimmed email are then written to both user models
                // before usersPut is called, and the progress layout stays visible until
                // updateSuccess or updateFailed hides it.
                if (formValid) {
                    nameInputLayout.setError(null);
                    nameInputLayout.setErrorEnabled(false);
                    emailInputLayout.setError(null);
                    emailInputLayout.setErrorEnabled(false);
                    dimension.put("gender", gender);
                    dimension.put("context", "SettingsProfileFragment");
                    Constants.tagEvent("ButtonClick", dimension);
                    storeRetrieveDetails.getUserModelUpdate().setFirstName(nameEdit.getText().toString());
                    storeRetrieveDetails.userModelComplete.setFirstName(nameEdit.getText().toString());
                    // An empty gender means no icon was tapped, so the models keep their stored
                    // gender.
                    if (!gender.equals("")) {
                        storeRetrieveDetails.getUserModelUpdate().setGender(gender);
                        storeRetrieveDetails.userModelComplete.setGender(gender);
                    }
                    storeRetrieveDetails.getUserModelUpdate().setEmail(emailEdit.getText().toString().trim());
                    storeRetrieveDetails.userModelComplete.setEmail(emailEdit.getText().toString().trim());
                    ServerHelper.getInstance().usersPut(false, null, this);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(ApplicationClass.getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Puts the name, gender and email captured at start back into both user models and saves the
     * user model with storeToTinyDB. It then shows the error text and hides the progress layout.
     * The save button and any unlocked fields are left as they are.
     */
    public void updateFailed(String error) {
        storeRetrieveDetails.userModelComplete.setFirstName(userName);
        storeRetrieveDetails.getUserModelUpdate().setFirstName(userName);
        storeRetrieveDetails.userModelComplete.setGender(userGender);
        storeRetrieveDetails.getUserModelUpdate().setGender(userGender);
        storeRetrieveDetails.userModelComplete.setEmail(userEmail);
        storeRetrieveDetails.getUserModelUpdate().setEmail(userEmail);
        storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
        Toast.makeText(ApplicationClass.getContext(), error, Toast.LENGTH_LONG).show();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs only while the fragment is attached and its activity is neither finishing nor
     * destroyed. It locks the fields again, hides the save button and progress layout, and shows
     * the saved message.
     */
    public void updateSuccess() {
        if (activity != null && isAdded() && !activity.isFinishing() && !activity.isDestroyed()) {
            resetViews();
            saveChangesButton.setVisibility(View.GONE);
            Toast.makeText(ApplicationClass.getContext(), getResources().getText(R.string.saved_successfully), Toast.LENGTH_LONG).show();
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the name field and shows its edit icon again. The email field is locked again only
     * for a logged-out user or a logged-in user whose model email is null.
     */
    private void resetViews() {
        nameEdit.setFocusable(false);
        nameEdit.setEnabled(false);
        editName.setVisibility(View.VISIBLE);
        if (!storeRetrieveDetails.isLoggedIn() || (storeRetrieveDetails.isLoggedIn() && storeRetrieveDetails.userModelComplete.getEmail() == null)) {
            emailEdit.setFocusable(false);
            emailEdit.setEnabled(false);
        }
    }

    /**
     * Sends a "Profile settings" screen view to the application's default analytics tracker each
     * time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
        mTracker.setScreenName("Profile settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The result code is not checked; a matching request code with non-null data is enough to
     * process the pick. The path comes from the MediaStore DATA column of the returned URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // getting Image from gallery
            if (requestCode == RESULT_LOAD_IMG && data != null) {
                // Get the Image from data
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                if (selectedImage != null) {
                    Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Move to first row
                    if (cursor != null) {
                        // If the query returns no cursor, imgDecodableString keeps its previous
                        // value, which is then decoded below.
                        cursor.moveToFirst();
                    }
                    int columnIndex;
                    if (cursor != null) {
                        columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imgDecodableString = cursor.getString(columnIndex);
                        cursor.close();
                    }

                    try {
                        ImageView profileImage = (ImageView) rootView.findViewById(R.id.profile_image);
                        // Decodes the full image only to check its size: 5000×3000 is rejected as
                        // too large, and 4096×4096 is accepted. An accepted image is shown
                        // immediately, its path is stored and settingImage starts the copy and
                        // upload. A decode that throws is caught and printed.
                        Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
                        if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                            Toast.makeText(activity, "File too large", Toast.LENGTH_SHORT).show();
                        } else {
                            profileImage.setImageBitmap(bitmap);
                            mCurrentPhotoAbsolutePath = imgDecodableString;
                            settingImage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
