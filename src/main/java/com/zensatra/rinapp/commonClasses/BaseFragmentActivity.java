/*
 * Base activity shared by the app's screens. Creating it tags the screen with the subclass name
 * and gives Adobe Config the application context. Resume and pause start and pause Adobe lifecycle
 * collection and adjust SessionManager's activity count. Activity results go to EasyLogin. As the
 * TTSManager listener, it records whether text-to-speech started; on failure it shows a blocking
 * dialog that offers to exit the app or continue without audio.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.LocaleManager;
import com.zensatra.rinapp.supportClasses.SessionManager;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.easylogin.EasyLogin;

import timber.log.Timber;

public class BaseFragmentActivity extends FragmentActivity implements TTSManager.InitListener {

    /**
     * Fetched in onCreate; onActivityResult depends on it being set by then.
     */
    private EasyLogin easyLogin;

    /**
     * Static, so it is shared across all activities, and the latest TTS callback from any of them
     * decides its value.
     */
    public static boolean ttsInitializeSuccess = false;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        easyLogin = EasyLogin.getInstance();
        // getClass().getSimpleName() resolves to the subclass, so each screen tags itself under
        // its own name.
        Constants.tagScreenWolfe(getClass().getSimpleName());
        Config.setContext(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
        // Paired with the increment in onResume; both use the same class-name key.
        SessionManager.getInstance().decrementActivityCount(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
        SessionManager.getInstance().incrementActivityCount(getClass().getSimpleName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {


        // EasyLogin receives the result before super passes it on to the activity's fragments.
        easyLogin.onActivityResult(requestCode,resultCode,data);

        super.onActivityResult(requestCode,resultCode,data);


    }

    @Override
    public void onSuccess() {
        ttsInitializeSuccess = true;
    }

    @Override
    public void onFailed() {
        ttsInitializeSuccess = false;
        // Showing a dialog on a finishing or destroyed activity throws a window-token error, so
        // the dialog is skipped in those states.
        if(!isFinishing()&&(!isDestroyed())) {
            View dialogView = getLayoutInflater().inflate(R.layout.check_tts, null);
            dialog = new AlertDialog.Builder(BaseFragmentActivity.this).create();
            // Neither an outside touch nor back closes the dialog, so the user must choose exit or
            // continue.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setView(dialogView);
            dialog.show();
            if (Constants.isLowVolume()) {
                Toast.makeText(this, getResources().getText(R.string.increase_volume), Toast.LENGTH_LONG).show();
            }
            dialogView.findViewById(R.id.tts_loading_layout).setVisibility(View.VISIBLE);
            TextView exitTextView = dialogView.findViewById(R.id.exit_app);
            TextView msgTextView = dialogView.findViewById(R.id.tts_not_working);
            // The message text auto-sizes between 13dp and 18dp in 3dp steps; the sizes are
            // converted to pixels first, which is why COMPLEX_UNIT_PX is passed.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(msgTextView, CircularTextView.convertDptoPixels(getApplicationContext(), 13), CircularTextView.convertDptoPixels(getApplicationContext(), 18), CircularTextView.convertDptoPixels(getApplicationContext(), 3), TypedValue.COMPLEX_UNIT_PX);
            // Exit sends the user to the home screen, finishes this activity, then kills the whole
            // process.
            exitTextView.setOnClickListener((View v) -> {
                try {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    Timber.e(e);
                }
            });
            TextView ignoreTextView = dialogView.findViewById(R.id.continue_without_audio_button);
            ignoreTextView.setOnClickListener((View v) -> {
                // Only closes the dialog; ttsInitializeSuccess stays false, so the app continues
                // without speech.
                dialog.dismiss();
                dialog.cancel();
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

}
