/*
 * Shows a blurred permission guide that can't be cancelled. Tapping its button records that the
 * guide was acknowledged, closes it and starts requesting missing runtime permissions one at a
 * time. It can also show a warning dialog that leads to this app's system settings page.
 * BlurDialogFragmentHelper follows the fragment lifecycle through onCreate, onActivityCreated,
 * onStart and onDismiss, and the click handler tears it down. Flags under the "userShown" group
 * record the button tap, each granted permission and a started settings trip. permissionAllow must
 * be set before the tap, and its order decides which permission is requested first.
 */
package com.zensatra.rinapp.supportClasses;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.blurView.BlurDialogFragmentHelper;
import com.squareup.picasso.Picasso;

/**
 * Non-cancelable, blurred dialog that shows a permission guide while any of record audio, external
 * storage write or camera is not granted. When the button is tapped, it requests the first missing
 * one of the permissions listed in permissionAllow.
 */
public class PermissionOverLay extends DialogFragment {

    /**
     * Forwarded from onDismiss, but only while the fragment is still attached to a live activity.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    private RelativeLayout permissionOverlayLayout;
    private TextView okGotIt;
    /**
     * Root of the inflated layout, kept from onCreateView.
     */
    View view;
    /**
     * Blurs what lies behind the dialog; each lifecycle override forwards to it, so it must exist
     * from onCreate on.
     */
    private BlurDialogFragmentHelper mHelper;
    /**
     * The settings warning from showAlertDialog, kept so that a later call can close the one
     * already showing.
     */
    private SweetAlertDialog dialogue;
    /**
     * Permissions to request on the button tap, in order; null or a null first entry makes the tap
     * request nothing.
     */
    public String[] permissionAllow;
    /**
     * Each array holds one permission, so each requestPermissions call asks the user for exactly
     * one.
     */
    private static String[] permissionsWriteExternal = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] permissionsRecordAudio = {Manifest.permission.RECORD_AUDIO};
    private static String[] permissionsCamera = {Manifest.permission.CAMERA};

    /**
     * Not cancelable, so back or an outside tap can't close it; the button is the way out.
     */
    public static PermissionOverLay newInstance() {
        PermissionOverLay dialog = new PermissionOverLay();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The listener is only called from onDismiss, after its attachment checks.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so that the later onActivityCreated, onStart and
        // onDismiss calls have a helper to reach.
        mHelper = new BlurDialogFragmentHelper(this);
        mHelper.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle arguments) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        view = layoutInflater.inflate(R.layout.permission_overlay, viewGroup, false);
        StoreRetrieveDetails.getInstance();
        permissionOverlayLayout = view.findViewById(R.id.show_permission_overlay);

        ImageView img1 = view.findViewById(R.id.permission_image);
        ImageView img2 = view.findViewById(R.id.arrow_perm);
        // Picasso loads both drawables into the image views off the calling path, so the view is
        // returned before they appear.
        Picasso.get().load(R.drawable.permition_guide_screen_image).into(img1);
        Picasso.get().load(R.drawable.permition_guide_screenarrow_up).into(img2);
      // Show the guide overlay only while any of the required permissions is missing
      if (Build.VERSION.SDK_INT >= 23
              && (ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                  || ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                  || ApplicationClass.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            // Fades the overlay in: alpha starts at 0 and rises to 1 over 400 ms, drawn on a
            // hardware layer while it runs.
            permissionOverlayLayout.setAlpha(0F);
            permissionOverlayLayout.setVisibility(View.VISIBLE);
            permissionOverlayLayout.animate().alpha(1F).setDuration(400).withLayer().start();
            // The button gets its listener only in this branch; when all three permissions are
            // granted the overlay is hidden and tapping does nothing.
            okGotIt = view.findViewById(R.id.ok_got);
            okGotIt.setOnClickListener(gotIt);
        }  else {
          // Runtime permissions exist only from API 23, and below that, or with all three granted,
          // the overlay stays hidden.
          permissionOverlayLayout.setVisibility(View.GONE);

        }

        return view;
    }
    /**
     * Order matters: the listener is cleared, the dialog dismissed, the tap flag stored, the
     * overlay hidden, permissions requested and the blur helper closed. Any exception is printed
     * and swallowed, so the steps after the failing one don't run.
     */
    private View.OnClickListener gotIt = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            try {
                // Clearing the listener first turns a second quick tap into a no-op.
                okGotIt.setOnClickListener(null);

                com.zensatra.rinapp.commonClasses.Constants.playRawFile(R.raw.button);
                dismiss();
                // Stored before any request starts, so the flag is set even if the user later
                // denies every permission.
                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "ok_clicked", true);
                permissionOverlayLayout.setVisibility(View.GONE);
                // Requests at most one permission now; the others follow when the activity calls
                // checkParticularPermission again from its result.
                checkParticularPermission(getActivity(), permissionAllow);
                // The helper hears of the dismissal here as well as in onDismiss.
                mHelper.onDismiss();
                mHelper.onDestroy();
            } catch (Exception e){e.printStackTrace();

            }}
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHelper.onActivityCreated();
    }

    /**
     * Does nothing below API 23. A granted permission stores its "show_*_overlay_permission" flag
     * under "userShown". The first missing one is requested alone with code 200 (audio), 29
     * (storage) or 1 (camera) and the rest wait: the system runs one request at a time, and the
     * activity calls this again from its result. Both rationale branches issue the same request.
     */
    public void checkParticularPermission(FragmentActivity activity, String[] permissions) {

        if (Build.VERSION.SDK_INT >= 23) {
            // Only the first entry is checked for null; a null array or a null first entry skips
            // every check.
            if (permissions != null && permissions[0] != null) {

                for (String permission : permissions) {

                    // Starts as granted, so an entry matching no case counts as granted and the
                    // loop moves on. With {CAMERA, RECORD_AUDIO}, camera granted and audio
                    // missing, the camera flag is stored, audio is requested with code 200 and the
                    // loop returns.
                    int permissionCheck = PackageManager.PERMISSION_GRANTED;
                    switch (permission) {
                        case Manifest.permission.RECORD_AUDIO:
                            permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                            if(permissionCheck == PackageManager.PERMISSION_GRANTED)
                                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_microphone_overlay_permission", true);
                            else {
                                // This is the fragment's own rationale check; its answer changes
                                // nothing, because both branches request the same permission.
                                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                                    // Checked again just before requesting; the request runs only
                                    // if the permission is still missing.
                                    permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        int REQUEST_RECORD_AUDIO = 200;
                                        ActivityCompat.requestPermissions(activity, permissionsRecordAudio, REQUEST_RECORD_AUDIO);
                                    }
                                } else {
                                    permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        int REQUEST_RECORD_AUDIO = 200;
                                        ActivityCompat.requestPermissions(activity, permissionsRecordAudio, REQUEST_RECORD_AUDIO);
                                    }
                                }
                            }
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            // Same pattern as audio: store the storage flag if granted, otherwise
                            // request only this permission.
                            permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if(permissionCheck == PackageManager.PERMISSION_GRANTED)
                                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                            else {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        int REQUEST_WRITE_EXTERNAL_STORAGE = 29;
                                        ActivityCompat.requestPermissions(activity, permissionsWriteExternal, REQUEST_WRITE_EXTERNAL_STORAGE);
                                    }
                                } else {
                                    permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        int REQUEST_WRITE_EXTERNAL_STORAGE = 29;
                                        ActivityCompat.requestPermissions(activity, permissionsWriteExternal, REQUEST_WRITE_EXTERNAL_STORAGE);
                                    }
                                }
                            }
                            break;
                        case Manifest.permission.CAMERA:
                            // Same pattern for camera, with its own flag and request code.
                            permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.CAMERA);
                            if(permissionCheck == PackageManager.PERMISSION_GRANTED)
                                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_camera_overlay_permission", true);
                            else {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                    permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.CAMERA);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        int REQUEST_CAMERA = 1;
                                        ActivityCompat.requestPermissions(activity, permissionsCamera, REQUEST_CAMERA);
                                    }
                                } else {
                                    permissionCheck = ApplicationClass.getContext().checkSelfPermission(Manifest.permission.CAMERA);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        int REQUEST_CAMERA = 1;
                                        ActivityCompat.requestPermissions(activity, permissionsCamera, REQUEST_CAMERA);
                                    }
                                }
                            }
                            break;
                    }
                    // A request is open; the later permissions wait for its result.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) return;
                }
            }
        }
    }

    /**
     * Replaces any showing warning with a new one that can't be cancelled and whose only button
     * opens this package's app details screen in system settings.
     */
    public void showAlertDialog(final String message, final FragmentActivity activity){

        if(dialogue!=null){
            if(dialogue.isShowing()){
                // Both dismiss and cancel are called on the old dialog before it is replaced.
                dialogue.dismiss();
                dialogue.cancel();
            }
        }

        dialogue = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        dialogue.setTitleText(activity.getString(R.string.permission_required)).setContentText(message);
        // Not cancelable and without a cancel button, so the settings button is the only way to
        // close it.
        dialogue.setCancelable(false);
        dialogue.showCancelButton(false);
        dialogue.setConfirmText(activity.getResources().getText(R.string.go_to_settings).toString());
        dialogue.setConfirmClickListener(sweetAlertDialog -> {

            dialogue.dismissWithAnimation();
            com.zensatra.rinapp.commonClasses.Constants.playRawFile(R.raw.button);
            // Written before the settings screen opens, so the flag is already set when the app
            // comes back.
            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "call_resume", true);
            // The same message shows again as a long toast, so it stays visible briefly over the
            // settings screen.
            Toast.makeText(ApplicationClass.getContext(), message, Toast.LENGTH_LONG).show();

            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package name is a fixed string, not read from the context, so the URI is
            // "package:com.zensatra.rinapp".
            i.setData(Uri.fromParts("package", "com.zensatra.rinapp", null));
            activity.startActivity(i);

        });
        // Showing can throw when the activity window is gone; the exception is printed and no
        // dialog appears.
        try {
            dialogue.show();
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The blur helper is always told; the listener runs only when the activity is present, not
        // finishing and not destroyed.
        mHelper.onDismiss();
        if (mOnDismissListener != null) {
            if(isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()){
                mOnDismissListener.onDismiss(dialog);
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, where commit would throw; the addition may then be lost on restore. A null manager
     * shows nothing, and other exceptions are printed.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if(manager != null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception e){e.printStackTrace();}
        }
    }

}
