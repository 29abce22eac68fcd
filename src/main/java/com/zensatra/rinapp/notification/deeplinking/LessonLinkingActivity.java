/*
 * Routes a lesson deep link to the right first screen. If no placed level is stored, it opens the
 * splash screen. Otherwise it opens the home page with extras asking it to open a lesson. The
 * target starts in a fresh task and this activity then closes.
 */
package com.zensatra.rinapp.notification.deeplinking;

import android.content.Intent;
import android.os.Bundle;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;

public class LessonLinkingActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_linking2);

        Intent myIntent;
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        if (storeRetrieveDetails.getPlacedLevel("").equals("")) {
            // No placed level yet, start from the splash screen
            myIntent = new Intent(LessonLinkingActivity.this, SplashScreen.class);
        } else {
            // Otherwise open home page and then open lesson
            myIntent = new Intent(LessonLinkingActivity.this, HomePageActivity.class);
            // These two extras are the only signal that a lesson should open after the home page
            // starts, so their keys must match what HomePageActivity reads.
            myIntent.putExtra("openLesson", true);
            myIntent.putExtra("deepLinkedCertName", "lesson");
        }

        // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so the target
        // becomes the root and Back does not return to earlier screens.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
        // Finishing right away keeps this routing activity out of the back stack.
        finish();
    }
}
