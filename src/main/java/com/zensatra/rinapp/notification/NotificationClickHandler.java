/*
 * Trampoline activity that a custom URI action button on a rebuilt reminder notification opens. It
 * reads the launching extras, cancels the notification with id R.id.notification_id, collapses the
 * system dialogs, then starts the real destination and finishes itself. In callIntent a uriString
 * containing "lesson" goes to LessonLinkingActivity, any other uriString not containing
 * "android:resource" is opened with ACTION_VIEW, and everything else opens SplashScreen.
 */
package com.zensatra.rinapp.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.notification.deeplinking.LessonLinkingActivity;

public class NotificationClickHandler extends BaseFragmentActivity {
    /**
     * Filled only when the launching intent has extras; otherwise all four stay null and
     * callIntent falls through to a plain SplashScreen.
     */
    String uri;
    String title;
    String answer;
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // No default is given here, so a missing uriString stays null, while the other three
            // default to "".
            uri = getIntent().getStringExtra("uriString");
            title = getIntent().getExtras().getString("title", "");
            answer = getIntent().getExtras().getString("data", "");
            type = getIntent().getExtras().getString("type", "");
        }

        //dismiss notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ApplicationClass.getContext());
        notificationManager.cancel(R.id.notification_id);

        // Closes the notification shade so the started screen is not hidden behind it.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ApplicationClass.getContext().sendBroadcast(it);

        callIntent();
    }

    private void callIntent() {
        Boolean isSendExtras = false;
        Intent intent = new Intent(this, SplashScreen.class);
        if (uri != null && !uri.contains("android:resource")) {

            if (this.uri.contains("lesson")) {
                intent = new Intent(ApplicationClass.getContext(), LessonLinkingActivity.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.uri));
            }
            intent.setData(Uri.parse(this.uri));
            isSendExtras = true;
        } else if (title != null && !title.equals("") && answer != null && type != null && !answer.equals("") && !type.equals("")) {
            isSendExtras = true;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are forwarded only for a usable URI or a complete title/data/type set.
        if (isSendExtras && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing leaves this trampoline out of the back stack.
        finish();
    }

}
