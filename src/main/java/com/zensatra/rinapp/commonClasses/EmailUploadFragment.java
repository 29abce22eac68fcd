/*
 * Lets the user send one course email, either as typed subject and body (compose tab) or as a
 * subject plus a picked doc, docx or pdf file of at most 1 MiB (upload tab). Tapping submit
 * validates the active tab, shows the loading overlay, blocks back and asks ServerHelper for a
 * status check; uploadMail receives a status flag and either sends the text directly or first
 * uploads the file to S3. callBackAfterMailUpload handles the send result, updates the stored
 * count of mails left and restores the screen. The fields isCompose, canSubmit, selectedFile and
 * backPressEnabled are shared by the click handlers, the picker result and these callbacks.
 * Closing the screen means hiding the host's container_email view, and that happens only when the
 * host is a HomePageActivity.
 */
package com.zensatra.rinapp.commonClasses;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.premium.PremiumFeatureInfoClass;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.ixdador.model.model.EmailCourseRequestFilesItem;
import com.ixdador.model.model.EmailCourseRequestTextsItem;
import com.ixdador.model.model.EmailCourseResponse;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EmailUploadFragment extends BaseFragment {

    /**
     * Request code for the FilePicker fallback; the library picker uses 1024, and onActivityResult
     * handles both codes in one branch.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    LinearLayout browse;
    ScrollView composeLayout;
    View composeRedUnderline;
    View uploadRedUnderline;
    FrameLayout uploadTextLayout;
    FrameLayout composeTextLayout;
    EditText emailSubject;
    EditText emailBody;
    LinearLayout uploadEmailLayout;
    FrameLayout loadingScreen;
    /**
     * Checked by the root view's back-key listener; it is cleared while a submission is in flight
     * so back cannot close the screen mid-send.
     */
    boolean backPressEnabled = true;
    /**
     * True while the compose tab is active and false on the upload tab; only the two tab click
     * handlers change it.
     */
    boolean isCompose = true;
    /**
     * Set when the last picked file was over 1 MiB, so the submit handler can tell "too large"
     * apart from "nothing picked".
     */
    boolean isSizeOver = false;
    ArrayList<String> docPaths = new ArrayList<>();
    /**
     * Built in uploadMail and set to null when the body is blank; the S3 completion handler later
     * sends it unchanged alongside the file item.
     */
    EmailCourseRequestTextsItem emailCourseRequestTextsItem;
    EmailCourseRequestFilesItem emailCourseRequestFilesItem;
    /**
     * True when the library picker was launched and false after the fallback; onActivityResult
     * uses it to choose which result extra to read.
     */
    boolean normalFlow = true;
    private StoreRetrieveDetails storeRetrieveDetails;
    private FragmentActivity currentActivity;
    private RelativeLayout emailEditLayout;
    private TextView composeMailText;
    private TextView filePath;
    private TextView submitEmail;
    private PermissionOverLay permissionOverLay;
    /**
     * Held in a field so the transfer listener can use the same key as the file item's url once
     * the upload completes.
     */
    private String s3Key;
    private TextView premiumTitle;
    private TextView premiumTitleSub;
    private ImageView premiumTitleIcon;
    private AppCompatTextView needHelpIcon;

    static public EmailUploadFragment newInstance() {
        EmailUploadFragment fragment = new EmailUploadFragment();
        return fragment;
    }

    /**
     * True only after a picked file passed the 1 MiB size check; onCreateView resets it, so a file
     * picked before the view was recreated does not count.
     */
    private boolean canSubmit = false;
    private File selectedFile = null;

    public EmailUploadFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_upload, container, false);
        // Loaded from an asset path taken from a string resource and applied only to the two input
        // fields.
        Typeface font = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        currentActivity = new WeakReference<>(getActivity()).get();
        emailEditLayout = (RelativeLayout) view.findViewById(R.id.email_edit_layout);
        composeMailText = (TextView) view.findViewById(R.id.compose_mail_text);
        submitEmail = (TextView) view.findViewById(R.id.upload_for_editing);
        emailSubject = (EditText) view.findViewById(R.id.email_subject);
        emailBody = (EditText) view.findViewById(R.id.email_body);
        uploadEmailLayout = (LinearLayout) view.findViewById(R.id.upload_email_layout);
        composeLayout = (ScrollView) view.findViewById(R.id.compose_layout);
        uploadTextLayout = (FrameLayout) view.findViewById(R.id.upload_text_layout);
        composeTextLayout = (FrameLayout) view.findViewById(R.id.compose_text_layout);

        composeRedUnderline = view.findViewById(R.id.compose_red_underline);
        uploadRedUnderline = view.findViewById(R.id.upload_red_underline);

        filePath = (TextView) view.findViewById(R.id.selected);
        browse = (LinearLayout) view.findViewById(R.id.browse);
        loadingScreen = (FrameLayout) view.findViewById(R.id.loading_screen);

        emailBody.setTypeface(font);
        emailSubject.setTypeface(font);
        // The view always starts on the compose tab with empty inputs, matching the default
        // isCompose value of true.
        emailEditLayout.setVisibility(View.VISIBLE);
        composeRedUnderline.setAlpha(1f);
        uploadRedUnderline.setAlpha(0f);
        uploadEmailLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.VISIBLE);
        emailSubject.setText("");
        emailBody.setText("");
        canSubmit = false;
        // The submit button and compose label become visible 500 ms after the view is created.
        new Handler().postDelayed(() -> {
            submitEmail.setVisibility(View.VISIBLE);
            composeMailText.setVisibility(View.VISIBLE);
        }, 500);
        submitEmail.setOnClickListener(v -> {
            if (Constants.isNetworkAvailable()) {
                // A field counts as blank when it is empty after removing space characters, so "
                // " is blank while a tab or newline is not. The subject is required on both tabs;
                // compose also needs a body, and upload needs canSubmit. Example: upload tab,
                // subject "Report", an accepted file picked → sends.
                if (((isCompose && !emailBody.getText().toString().replace(" ", "").equals("")) || (!isCompose && canSubmit)) && !emailSubject.getText().toString().replace(" ", "").equals("")) {
                    // Back stays disabled and the loading overlay visible until uploadMail's error
                    // branch, a failed S3 transfer or callBackAfterMailUpload sets them back.
                    backPressEnabled = false;
                    loadingScreen.setVisibility(View.VISIBLE);
                    ServerHelper.getInstance().statusEmail(true, this);
                } else if (emailSubject.getText().toString().replace(" ", "").equals("")) {
                    Toast.makeText(ApplicationClass.getContext(), "Email subject cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (!isCompose && !canSubmit) {
                    if (isSizeOver) {
                        Toast.makeText(ApplicationClass.getContext(), "File size greater than 1MB. Please try again with a different file", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ApplicationClass.getContext(), "No file selected. Please try again after selecting a file", Toast.LENGTH_LONG).show();
                    }
                } else if (isCompose && emailBody.getText().toString().replace(" ", "").equals("")) {
                    Toast.makeText(ApplicationClass.getContext(), "Email body cannot be empty", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ApplicationClass.getContext(), getResources().getText(R.string.no_internet).toString(), Toast.LENGTH_SHORT).show();
            }
        });

        browse.setOnClickListener(v -> {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The overlay is taken only from a HomePageActivity host; if it was never set this
            // way, the field stays null and the click does nothing.
            if (currentActivity instanceof HomePageActivity) {
                permissionOverLay = ((HomePageActivity) getActivity()).permissionOverLay;
            }

            if (permissionOverLay != null) {
                // The stored flag mirrors whether storage write permission is held. Below API 23
                // permissions are granted at install time, so the flag is always true there.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
                    } else {
                        storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
                    }
                } else {
                    storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
                }
                // The flag was written just above, so a false value here means the permission is
                // missing and the overlay is shown with the permission list instead of the picker.
                if (!StoreRetrieveDetails.getInstance().getBoolean("userShown", "show_storage_overlay_permission")) {
                    permissionOverLay.permissionAllow = permissions;
                    permissionOverLay.show(getActivity().getSupportFragmentManager(), "dialog");
                    permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                } else {
                    browseFiles();
                    permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                }
            }
        });

        // Switching tabs only changes visibility and isCompose, so the subject, body and any
        // picked file stay in place across tab changes.
        composeTextLayout.setOnClickListener(view12 -> {
            composeRedUnderline.setAlpha(1f);
            uploadRedUnderline.setAlpha(0f);
            uploadEmailLayout.setVisibility(View.GONE);
            composeLayout.setVisibility(View.VISIBLE);
            isCompose = true;
        });

        uploadTextLayout.setOnClickListener(view1 -> {
            composeRedUnderline.setAlpha(0f);
            uploadRedUnderline.setAlpha(1f);
            uploadEmailLayout.setVisibility(View.VISIBLE);
            composeLayout.setVisibility(View.GONE);
            isCompose = false;
        });

        backPressEnabled = true;
        return view;
    }

    private void submitToS3() {

        // Uses the shared credentials provider and the configured region, with S3 transfer
        // acceleration turned on for this client.
        AmazonS3 s3Client = new AmazonS3Client(ServerHelper.getInstance().credentialsProvider,Constants.AWS_BUCKET_REGION);
        s3Client.setS3ClientOptions(
                S3ClientOptions.builder()
                        .setAccelerateModeEnabled(true)
                        .build());

        TransferUtility transferUtility =
                TransferUtility.builder()
                        .s3Client(s3Client)
                        .context(currentActivity)
                        .build();
        String uniqueId = storeRetrieveDetails.getStringCompletion("email_course_unique_id");
        // Takes the text after the last '/', for example "/sdcard/Docs/cv.pdf" gives "cv.pdf". The
        // key becomes "Email/<userId>/<uniqueId>_<mailsLeft>_<name>", so with 3 mails left it ends
        // "_3_cv.pdf". The count changes after each successful send, so resending the same file
        // gives a different key.
        String fileName = this.selectedFile.getPath().substring(this.selectedFile.getPath().lastIndexOf("/") + 1);
        s3Key = "Email/" + storeRetrieveDetails.getStringUserDetails("userId", "") +
                "/" + uniqueId + "_" + storeRetrieveDetails.getIntegerProgress("email_course_mail_left", 0) + "_" + Constants.removeSpaces(fileName);

        ObjectMetadata objectMetadata = new ObjectMetadata();

        // The upload starts at once with empty metadata and a private ACL; results arrive only
        // through the listener set below.
        TransferObserver transferObserver =
                transferUtility.upload(
                        "rinapp-storage",
                        s3Key,
                        this.selectedFile,
                        objectMetadata,
                        CannedAccessControlList.Private
                );

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // On completion the file item uses the subject as its name and the S3 key as its
                // url, and is sent together with the text item, which may be null. An exception
                // here is only printed.
                if (state.equals(TransferState.COMPLETED)) {
                    try {
                        emailCourseRequestFilesItem = new EmailCourseRequestFilesItem();
                        emailCourseRequestFilesItem.setName(emailSubject.getText().toString());
                        emailCourseRequestFilesItem.setUrl(s3Key);
                        ServerHelper.getInstance().sendEmail(emailCourseRequestTextsItem,emailCourseRequestFilesItem,EmailUploadFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state.equals(TransferState.FAILED)) {
                    // A failed transfer hides the overlay and re-enables back so the user can
                    // retry.
                    loadingScreen.setVisibility(View.GONE);
                    backPressEnabled = true;
                    Toast.makeText(ApplicationClass.getContext(), "Email upload failed. Please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception e) {
                // Transfer errors restore the screen the same way as FAILED, but the toast also
                // shows the exception message.
                e.printStackTrace();
                loadingScreen.setVisibility(View.GONE);
                backPressEnabled = true;
                Toast.makeText(ApplicationClass.getContext(), getString(R.string.error_submitting_data_retry) +
                        "\nError : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void callBackAfterMailUpload(EmailCourseResponse emailCourseResponse) {
        // Success lowers the stored mail count by one (3 becomes 2; with no stored value the
        // default 0 gives -1) and marks premium set 3 as completed before showing the dialog.
        if (emailCourseResponse.getStatus().equalsIgnoreCase("success")) {
            storeRetrieveDetails.storeIntegerProgress("email_course_mail_left", storeRetrieveDetails.getIntegerProgress("email_course_mail_left", 0) - 1);
            storeRetrieveDetails.storeSetCompleted(PremiumFeatureInfoClass.getPremiumSetID(3));

            SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
            alertDialog.setCancelable(false);
            alertDialog.showCancelButton(false);
            alertDialog.setTitleText((String) getResources().getText(R.string.email_uploaded))
                    .setContentText((String) getResources().getText(R.string.email_uploaded_desc))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(sweetAlertDialog -> {
                        alertDialog.dismissWithAnimation();
                        // Confirming the dialog closes the screen, but only when the host is a
                        // HomePageActivity.
                        if (currentActivity instanceof HomePageActivity) {
                            currentActivity.findViewById(R.id.container_email).setVisibility(View.GONE);
                        }
                    });
            // Any exception from showing the dialog is only printed; the cleanup below still runs.
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-success status closes the screen immediately and shows no dialog.
            Toast.makeText(ApplicationClass.getContext(), "Email upload failed. Please try again later", Toast.LENGTH_SHORT).show();
            if (currentActivity instanceof HomePageActivity) {
                currentActivity.findViewById(R.id.container_email).setVisibility(View.GONE);
            }
        }
        // The premium title views are null-checked because they are restored here only if they
        // were set.
        if (premiumTitleIcon != null) {
            premiumTitleIcon.setVisibility(View.VISIBLE);
        }
        if (premiumTitle != null) {
            premiumTitle.setVisibility(View.VISIBLE);
        }
        if (premiumTitleSub != null) {
            premiumTitleSub.setVisibility(View.VISIBLE);
        }
        // Both outcomes hide the edit layout and the overlay and re-enable back.
        emailEditLayout.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        backPressEnabled = true;
    }

    /**
     * state is the result of the status check. A send needs at least one mail left. The text item
     * is built only for a non-blank body, so an upload with an empty body sends just the file.
     * S3 is used only from the upload tab with an accepted file, so a file picked earlier is not
     * uploaded from the compose tab.
     */
    public void uploadMail(boolean state) {
        if (state) {
            // A send needs a stored count above 0; with no stored value the default 0 leads to the
            // "No emails left" path, which closes the screen.
            if (storeRetrieveDetails.getIntegerProgress("email_course_mail_left", 0) > 0) {
                if (!emailBody.getText().toString().replace(" ", "").equals("")) {
                    emailCourseRequestTextsItem = new EmailCourseRequestTextsItem();
                    emailCourseRequestTextsItem.setSubject(emailSubject.getText().toString());
                    emailCourseRequestTextsItem.setText(emailBody.getText().toString());
                } else{
                    emailCourseRequestTextsItem = null;
                }
                if (!isCompose && canSubmit && selectedFile != null) {
                    submitToS3();
                } else {
                    // The compose tab, or an upload tab without an accepted file, sends only the
                    // text item and no file item.
                    ServerHelper.getInstance().sendEmail(emailCourseRequestTextsItem,null,this);
                }
            } else {
                loadingScreen.setVisibility(View.GONE);
                Toast.makeText(ApplicationClass.getContext(), "No emails left!", Toast.LENGTH_LONG).show();
                redirect();
            }
        } else {
            // A false status shows a retry message, hides the overlay, closes the screen and
            // re-enables back.
            Toast.makeText(ApplicationClass.getContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
            loadingScreen.setVisibility(View.GONE);
            redirect();
            backPressEnabled = true;
        }
    }
    /**
     * Opens the library picker limited to one doc, docx or pdf file. If starting it throws, it
     * falls back to FilePicker with REQUEST_PICK_FILE and clears normalFlow so the result is read
     * from "file_path".
     */
    public void browseFiles() {
        try {
            Intent intent = new Intent(getActivity(), NormalFilePickActivity.class);
            intent.putExtra("MaxNumber", 1);
            intent.putExtra("Suffix", new String[]{"doc", "docx", "pdf"});
            startActivityForResult(intent, 1024);
            normalFlow = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            normalFlow = false;
            startActivityForResult(new Intent(getActivity(), FilePicker.class), REQUEST_PICK_FILE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Opens the picker only when the first permission in the result was granted; a
                // denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    browseFiles();
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so the previous selectedFile, canSubmit and
        // isSizeOver stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_FILE:
                case 1024: {
                    // The library picker returns a list under "ResultPickFILE"; the loop keeps the
                    // last entry, which is the only one because MaxNumber is 1.
                    ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (!normalFlow && data.hasExtra("file_path")) {
                        this.selectedFile = new File(data.getStringExtra("file_path"));
                    } else {
                        for (NormalFile normalFile : list) {
                            this.selectedFile = new File(normalFile.getPath());
                        }
                    }
                    if (this.selectedFile != null) {
                        // The limit is 1024 * 1024 = 1,048,576 bytes: a 1,048,577-byte file is
                        // rejected and a file of exactly 1,048,576 bytes is accepted.
                        if (this.selectedFile.exists() && this.selectedFile.length() > (1024 * 1024)) {
                            Toast.makeText(ApplicationClass.getContext(), "File size > 1 Mb", Toast.LENGTH_LONG).show();
                            canSubmit = false;
                            isSizeOver = true;
                        } else {
                            isSizeOver = false;
                            canSubmit = true;
                        }
                        // The path is shown even for a rejected file, and the submit handler's
                        // toast explains the rejection.
                        filePath.setText(this.selectedFile.getPath());
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a view there are no fields to wire up, so nothing else runs.
        if (getView() == null) {
            return;
        }
        emailBody.setOnKeyListener(editTextKeyListener);
        emailSubject.setOnKeyListener(editTextKeyListener);
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        // Back is handled on key up and always consumed. The first press clears backPressEnabled
        // before closing, so repeated presses cannot close the screen twice.
        this.getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (backPressEnabled) {
                    backPressEnabled = false;
                    redirect();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * On back key down inside an input field, it hides the soft keyboard and moves focus to the
     * root view, which holds the back listener set in onResume. It returns false, so the event is
     * not consumed.
     */
    private View.OnKeyListener editTextKeyListener = (v, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (getView() != null)
                getView().requestFocus();
            return false;
        } else return false;
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Closing works by hiding the host's container_email view; other hosts are left untouched.
     */
    private void redirect() {
        if (currentActivity instanceof HomePageActivity) {
            currentActivity.findViewById(R.id.container_email).setVisibility(View.GONE);
        }
    }

}
