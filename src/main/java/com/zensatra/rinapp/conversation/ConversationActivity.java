/*
 * Runs one conversation exercise screen. onCreate reads the set id and road-map extras from the
 * launching intent, picks a random counterpart character (a female pool for a fixed list of set
 * ids, a male pool otherwise), and picks the user's avatar from the set id's prefix and the stored
 * gender. It loads both images with Picasso, places the buttons and slanting view once the first
 * layout is done, then hands the conversation to an IntroFragment. Fragments call back through
 * ConvoInterface to show or hide either player and to read the chosen character and avatar. Back
 * press confirms the exit and returns to HomePageActivity. The permission overlay is driven from
 * the permission callback and onResume.
 */
package com.zensatra.rinapp.conversation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SlantingView;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class ConversationActivity extends BaseFragmentActivity implements ConvoInterface {

    /**
     * The default is replaced in onCreate by the set id plus "CO", and the result is the value
     * passed to IntroFragment.
     */
    private String convoQId = "GEBL03CO";
    /**
     * Read from the intent extras and sent back to the home screen when the user leaves a
     * conversation that came from the road map.
     */
    private int badgePosition;

    public static final String CLICKCOUNT = "click_count";
    public static final String CONVOPATH = "convo_path";
    /**
     * Bundle key under which the conversation question id reaches IntroFragment.
     */
    public static final String CONVO_STRING = "convo_string";
    private String roadMapSetId;
    /**
     * Hidden as soon as the fragment transaction starts.
     */
    private FrameLayout convoLoadingContainer;

    /**
     * Handles microphone and storage requests only on API 23 and above. When both are granted, it
     * stores a flag in the "userShown" store and sets the overlay's dismiss listener. Otherwise
     * only the first result is inspected: a denial with rationale, or a grant, re-runs the overlay
     * check for both permissions, and a permanent denial shows the required-permission alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // checkSelfPermission and shouldShowRequestPermissionRationale exist only from API 23, so
        // older devices skip this handling entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] PERMISSIONS_ALL = {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_microphone_overlay_permission", true);
                } else {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                }
                permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
            } else if (grantResults.length >= 1) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Returns false after the user picks "don't ask again", which is why that
                    // branch falls through to the alert instead of asking again.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        permissionOverLay.checkParticularPermission(this, PERMISSIONS_ALL);
                    } else {
                        permissionOverLay.showAlertDialog(getResources().getText(R.string.this_permission_is_required).toString(), this);
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionOverLay.checkParticularPermission(this, PERMISSIONS_ALL);
                }
            }
        }
    }

    /**
     * Created in onCreate and used by the permission callback and onResume, so both rely on
     * onCreate having run first.
     */
    PermissionOverLay permissionOverLay;

    /**
     * Replaces the default back action with a confirmation dialog, and only the Exit button
     * actually leaves the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            // With cancelling disabled, tapping outside the dialog or pressing back again cannot
            // close it, so the user has to pick one of the two buttons.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.showCancelButton(true);
            sweetAlertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                    .setContentText((String) getResources().getText(R.string.animal_instr))
                    .setConfirmText((String) getResources().getText(R.string.exit))
                    .setCancelText((String) getResources().getText(R.string.cance));

            // Cancel plays the click sound and closes the dialog, and the conversation continues.
            sweetAlertDialog.setCancelClickListener(sweetAlertDialog1 -> {
                Constants.playRawFile(R.raw.button);
                sweetAlertDialog1.dismissWithAnimation();
            })
                    .setConfirmClickListener(sweetAlertDialog12 -> {
                        Constants.playRawFile(R.raw.button);
                        sweetAlertDialog12.dismissWithAnimation();
                        Intent intent1 = new Intent(ConversationActivity.this, HomePageActivity.class);

                        // A road-map launch returns to tab 2 with the road-map position, badge
                        // position and set id so the home screen can restore its place. Any other
                        // launch, including one with no extras, only asks for the tabs.
                        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                            intent1.putExtra("tabno", 2);
                            intent1.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                            intent1.putExtra("badgePosition", badgePosition);
                            intent1.putExtra("roadMapSetId", roadMapSetId);
                            intent1.putExtra("fromRoadMap", true);
                        } else {
                            intent1.putExtra("showTabs", true);
                        }

                        // Set on both paths, so leaving partway through is always reported to the
                        // home screen as a failed attempt.
                        intent1.putExtra("hasFailed", true);

                        try {

                            startActivity(intent1);
                            // finish follows startActivity so this screen drops off the back
                            // stack. If startActivity throws, finish is skipped and the
                            // conversation stays open.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
            sweetAlertDialog.show();


        } catch (Exception e) {
            // A failure while building the dialog is only logged, and the back press then has no
            // effect.
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with collectLifecycleData in onResume, so lifecycle tracking is paused only while
        // the screen is in the background.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);

        final String[] PERMISSIONS_ALL = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };


        // The permission check runs again only when both stored flags are set. call_resume is
        // cleared first, so later resumes do not repeat the check until that flag is stored as
        // true again.
        if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "ok_clicked") && StoreRetrieveDetails.getInstance().getBoolean("userShown", "call_resume")) {
            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "call_resume", false);
            permissionOverLay.checkParticularPermission(this, PERMISSIONS_ALL);
        }
    }

    /**
     * Optional, and forwarded to IntroFragment only when the intent carries it.
     */
    String originalSetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Uses a no-op animation for both enter and exit, so the screen appears without a
        // transition.
        overridePendingTransition(R.anim.noanim, R.anim.noanim);

        setContentView(R.layout.activity_conversation);

        // The analytics context is set before the screen tag below is recorded.
        Config.setContext(getApplicationContext());
        Constants.tagScreen("conversation activity page");

        permissionOverLay = PermissionOverLay.newInstance();

        ttsManager = TTSManager.getInstance(this);

        // The launching intent must carry extras. setId drives the question id, the counterpart
        // pool and the user avatar.
        String convo = (String) getIntent().getExtras().get("setId");
        originalSetId = (String) getIntent().getExtras().get("original_setId");

        startTime = Constants.getCurrentTime();
        // For example, setId "GEBL03" gives the question id "GEBL03CO".
        convoQId = convo + "CO";
        playerOne = findViewById(R.id.playerone);

        fromRoadMapPosition = getIntent().getExtras() != null ? getIntent().getExtras().getInt("fromRoadMapPosition") : 0;
        // getInt returns 0 for a missing key, so badgePosition is -1 only when the intent has no
        // extras at all.
        badgePosition = getIntent().getExtras() != null ? getIntent().getExtras().getInt("badgePosition") : -1;
        roadMapSetId = getIntent().getExtras().getString("roadMapSetId");

        playerTwo = findViewById(R.id.playertwo);

        ImageView imageViewOne = findViewById(R.id.maleplayer);
        ImageView imageViewTwo = findViewById(R.id.femaleplayer);
        convoSlanting = findViewById(R.id.convo_slant);

        mainActivity = findViewById(R.id.main_activity);

        reviewButton = findViewById(R.id.reviewButton);
        proceedButton = findViewById(R.id.proceedButton);
        convoLoadingContainer = findViewById(R.id.convo_loading_container);

        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        // The gender comes from the full user model, with the separately stored gender used when
        // the model has none.
        String gender = storeRetrieveDetails.userModelComplete.getGender();

        if (gender == null)
            gender = storeRetrieveDetails.getUserGender();

        // These conversations use a female counterpart, all others a male one
        if (convo != null) {
            switch (convo) {
                case "HOIL03":
                case "HOIL04":
                case "REEL01":
                case "REEL02":
                case "REEL05":
                case "REEL06":
                case "REPL01":
                case "REPL02":
                case "REPL04":
                case "REPL16":
                case "GEBL03":
                case "BPIL05":
                case "BPIL06":
                case "BPIL18":
                case "BPIL11":
                case "REIL03":
                case "REIL18":
                case "REIL12":
                case "REIL14":
                case "GEEL09":
                case "GEPL21":
                case "HOEL02":
                case "HOEL07":
                case "HOEL12":
                case "HOPL02":
                case "HOPL09":
                case "HOPL14":
                case "HOPL20":
                case "HOPL10":
                    // nextInt(3) picks index 0 to 2 from the three female characters. isMale is a
                    // static field, so this value is visible to every instance and to other
                    // classes.
                    ArrayList<CharacterConvo> temp = setFemaleImages();
                    currentCharacter = temp.get(new Random().nextInt(temp.size()));
                    isMale = false;
                    break;
                default:
                    // Uses the same random pick over the five male characters.
                    temp = setMaleImages();
                    currentCharacter = temp.get(new Random().nextInt(temp.size()));
                    isMale = true;
                    break;
            }
        }


        if (convo != null) {
            // Only the first two characters of the set id are used. "HO" maps to the hz1 images,
            // "RE" maps to the customer images, and anything else maps to player1 or player2. For
            // example, "REEL01" with gender "female" selects cust_1a1. Any gender other than
            // exactly "female" gets the male image.
            switch (convo.substring(0, 2)) {
                case "HO":
                    if (gender.equals("female"))
                        userCharacterID = R.drawable.hz1_female;
                    else
                        userCharacterID = R.drawable.hz1_male;

                    break;
                case "RE":
                    if (gender.equals("female"))
                        userCharacterID = R.drawable.cust_1a1;
                    else
                        userCharacterID = R.drawable.cust_1c1;

                    break;
                default:
                    if (gender.equals("female"))
                        userCharacterID = R.drawable.player2;
                    else
                        userCharacterID = R.drawable.player1;
                    break;
            }
        }

        // imageViewTwo shows the user's avatar and imageViewOne shows the counterpart's neutral
        // face.
        Picasso.get().load(userCharacterID).into(imageViewTwo);
        Picasso.get().load(currentCharacter.getmIdNeutral()).into(imageViewOne);

        // The root height is only known after layout, so the margins are set in the first
        // global-layout callback. The listener then removes itself so they are applied only once.
        // For example, a height of 2000 px puts the button tops at 1680 px.
        mainActivity.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mainActivity.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) reviewButton.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin,
                                (int) ((mainActivity.getHeight() * 0.84)), layoutParams.rightMargin,
                                layoutParams.bottomMargin);

                        reviewButton.setLayoutParams(layoutParams);
                        // Each button keeps its own LayoutParams and gets the same top margin.
                        ViewGroup.MarginLayoutParams proceedParams = (ViewGroup.MarginLayoutParams) proceedButton.getLayoutParams();
                        proceedParams.setMargins(proceedParams.leftMargin, layoutParams.topMargin,
                                proceedParams.rightMargin, proceedParams.bottomMargin);
                        proceedButton.setLayoutParams(proceedParams);

                    }
                });

        // Runs once, like the listener above, and places the slanting view at 85% of the root
        // height, just below the buttons' 84%. For example, a height of 2000 px gives a top margin
        // of 1700 px.
        convoSlanting.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        convoSlanting.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) convoSlanting.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin,
                                (int) ((mainActivity.getHeight() * 0.85)), layoutParams.rightMargin,
                                layoutParams.bottomMargin);

                        convoSlanting.setLayoutParams(layoutParams);

                    }
                });

        replaceConvoFragment();
    }

    /**
     * Shows IntroFragment in the container, passing the question id and the original set id when
     * there is one. commitAllowingStateLoss lets the commit go through even after the activity
     * state has been saved, instead of throwing.
     */
    private void replaceConvoFragment() {
        convoLoadingContainer.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The container is hidden before this check, so an activity that is finishing skips the
        // transaction but still has no loading view.
        if (isFinishing() || isDestroyed())
            return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        IntroFragment introFragment = new IntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONVO_STRING, convoQId);

        if (originalSetId != null) {
            bundle.putString("original_setId", originalSetId);
        }

        introFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container, introFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Obtained in onCreate and stopped in onDestroy.
     */
    TTSManager ttsManager;

    /**
     * Builds a new list of three female counterparts on every call. Each one is made from a single
     * customer image set's angry and happy drawables.
     */
    private ArrayList<CharacterConvo> setFemaleImages() {
        ArrayList<CharacterConvo> characterIdCollection = new ArrayList<>();
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.cust_0a1_angry, R.drawable.cust_0a1_happy, R.drawable.cust_0a1_happy));
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.cust_4a1_angry, R.drawable.cust_4a1_happy, R.drawable.cust_4a1_happy));
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.cust_6b2_angry, R.drawable.cust_6b2_happy, R.drawable.cust_6b2_happy));

        return characterIdCollection;
    }

    /**
     * Builds a new list of five counterparts from the male customer image sets.
     */
    private ArrayList<CharacterConvo> setMaleImages() {
        ArrayList<CharacterConvo> characterIdCollection = new ArrayList<>();
        characterIdCollection.add(CharacterConvo.newInstance(false, R.drawable.cust_1a3_angry, R.drawable.cust_1a3_happy, R.drawable.cust_1a3_happy));
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.cust_2b3_angry, R.drawable.cust_2b3_happy, R.drawable.cust_2b3_happy));
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.cust_3c1_angry, R.drawable.cust_3c1_happy, R.drawable.cust_3c1_happy));
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.hz5l1c1_customer_angry, R.drawable.hz5l1c1_customer_happy, R.drawable.hz5l1c1_customer_happy));
        characterIdCollection.add(CharacterConvo.newInstance(true, R.drawable.hz5l3c1_customer_angry, R.drawable.hz5l3c1_customer_happy, R.drawable.hz5l3c1_customer_happy));
        return characterIdCollection;
    }


    /**
     * Set in onCreate's switch only when a set id is present, so otherwise it keeps its previous
     * value.
     */
    public static boolean isMale;
    private int fromRoadMapPosition;
    private int userCharacterID;
    private CharacterConvo currentCharacter;
    RelativeLayout playerOne;
    RelativeLayout playerTwo;
    RelativeLayout mainActivity;
    SlantingView convoSlanting;
    ImageButton reviewButton;
    ImageButton proceedButton;
    /**
     * Captured with Constants.getCurrentTime when the screen is created.
     */
    String startTime;


    /**
     * Toggles the counterpart's side, which holds the character image in maleplayer whatever the
     * character's gender is.
     */
    @Override
    public void setPlayer1Visibility(int visibility) {
        findViewById(R.id.maleplayer1).setVisibility(visibility);
        findViewById(R.id.maleplayer).setVisibility(visibility);
        playerOne.setVisibility(visibility);
    }

    /**
     * Toggles the user's side, where femaleplayer shows the user avatar whatever the stored gender
     * is.
     */
    @Override
    public void setPlayer2Visibility(int visibility) {
        findViewById(R.id.femaleplayer1).setVisibility(visibility);
        findViewById(R.id.femaleplayer).setVisibility(visibility);
        playerTwo.setVisibility(visibility);
    }

    /**
     * Returns the character picked in onCreate, which stays null when the intent had no set id.
     */
    @Override
    public CharacterConvo getCharacter() {
        return currentCharacter;
    }

    @Override
    public int getUserCharacterID() {
        return userCharacterID;
    }

    /**
     * Stops text-to-speech before the activity is torn down, so speech does not keep playing after
     * the screen is gone.
     */
    @Override
    public void onDestroy() {
        if (ttsManager != null)
            ttsManager.stop();
        super.onDestroy();
    }
}
