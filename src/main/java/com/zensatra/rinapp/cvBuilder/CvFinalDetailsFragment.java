/*
 * Collects up to four entries each for certifications, skills, hobbies, interests and languages,
 * then hands the five lists on and opens the PDF step of the CV builder. Each category has four
 * text slots, four delete icons and an add-another view, and its ArrayList holds the committed
 * entries, with index i paired to slot i+1. The NextClick methods commit the highest visible slot
 * of a category and can reveal the next slot. Each delete handler removes an entry and calls
 * resetLayouts, which rebuilds every slot from the lists. The continue handler commits whatever is
 * still typed, stores the lists in CVBuilderInfo and adds CvPdfFragment, and all of these handlers
 * need the CVBuilderActivity that onAttach or onCreateView stores.
 */
package com.zensatra.rinapp.cvBuilder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance keeps its five lists across onCreateView calls, because the lists are fields
 * created once while every view reference is looked up again from the newly inflated layout;
 * resetLayouts then repaints the new views from the kept lists.
 */
public class CvFinalDetailsFragment extends Fragment {
    /**
     * Each add-another view calls its category's NextClick with showNext true. It is hidden when
     * slot 4 is revealed or when a repaint finds four entries, and shown when a repaint finds one
     * to three entries; for an empty list resetLayouts leaves its visibility untouched.
     */
    private TextView addAnotherCertification, addAnotherSkill, addAnotherHobby, addAnotherInterest, addAnotherLanguage;
    /**
     * Four input slots per category, numbered 1 to 4, where slot n shows list index n-1. No code
     * in this class hides slot 1, while slots 2 to 4 are hidden by resetLayouts and revealed one
     * at a time by the NextClick methods or by a repaint.
     */
    private EditText certificateEdit1, certificateEdit2, certificateEdit3, certificateEdit4, skillEdit1, skillEdit2, skillEdit3,
            skillEdit4, hobbyEdit1, hobbyEdit2, hobbyEdit3, hobbyEdit4, interestEdit1, interestEdit2,
            interestEdit3, interestEdit4, languageEdit1, languageEdit2, languageEdit3, languageEdit4;
    /**
     * One delete icon per slot; icon n removes list index n-1, and ArrayList.remove throws
     * IndexOutOfBoundsException if the list has no entry there. resetLayouts hides them all and
     * reshows icon n only when the list reaches index n-1, and NextClick also shows the icon of
     * the slot it commits.
     */
    private ImageView deleteCertification1, deleteCertification2, deleteCertification3, deleteCertification4, deleteSkill1, deleteSkill2, deleteSkill3,
            deleteSkill4, deleteHobby1, deleteHobby2, deleteHobby3, deleteHobby4, deleteInterest1, deleteInterest2,
            deleteInterest3, deleteInterest4, deleteLanguage1, deleteLanguage2, deleteLanguage3, deleteLanguage4;
    /**
     * Obtained from CVBuilderInfo.getInstance(); this class never reads from it and only passes it
     * the five lists when continue is pressed.
     */
    private CVBuilderInfo cvBuilderInfo;
    /**
     * Committed certifications. Entries are appended or overwritten by position, so index i must
     * stay paired with slot i+1; a removal shifts later entries down by one, and resetLayouts then
     * moves their text up one slot to match. The slot logic never writes more than four entries.
     */
    private ArrayList<String> certificationsList = new ArrayList<>();
    /**
     * Committed skills, with the same index-to-slot pairing as certificationsList.
     */
    private ArrayList<String> skillList = new ArrayList<>();
    /**
     * Committed hobbies, with the same index-to-slot pairing as certificationsList.
     */
    private ArrayList<String> hobbyList = new ArrayList<>();
    /**
     * Committed interests, with the same index-to-slot pairing as certificationsList.
     */
    private ArrayList<String> interestList = new ArrayList<>();
    /**
     * Committed languages, with the same index-to-slot pairing as certificationsList.
     */
    private ArrayList<String> languageList = new ArrayList<>();
    /**
     * Host activity, set by onAttach or, failing that, in onCreateView. It supplies the toast
     * context in recordEvent, and it supplies the views and fragment manager that the continue
     * handler uses to switch to the PDF step.
     */
    private CVBuilderActivity activity;

    public CvFinalDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored and no Bundle is attached, so the result is the same as calling
     * the no-argument constructor.
     */
    public static CvFinalDetailsFragment newInstance(String param1, String param2) {
        CvFinalDetailsFragment fragment = new CvFinalDetailsFragment();
        return fragment;
    }

    /**
     * Adds nothing beyond the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the form, binds every slot, icon and button, and repaints them from the lists.
     * Listeners are attached only when a host activity is known; otherwise the view is returned
     * with no listeners at all.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cv_final_details, container, false);
        // Covers the case where onAttach did not store a CVBuilderActivity; the cast throws
        // ClassCastException if the host is some other activity type.
        if (activity == null)
            if (getActivity() != null)
                activity = (CVBuilderActivity) getActivity();
        // Each id must exist in fragment_cv_final_details. findViewById returns null for a missing
        // id, so the first later call on that field, at the latest in resetLayouts, would throw
        // NullPointerException.
        addAnotherCertification = v.findViewById(R.id.add_another_certificate);
        addAnotherSkill = v.findViewById(R.id.add_another_skill);
        addAnotherHobby = v.findViewById(R.id.add_another_hobby);
        addAnotherInterest = v.findViewById(R.id.add_another_interest);
        addAnotherLanguage = v.findViewById(R.id.add_another_language);
        certificateEdit1 = v.findViewById(R.id.edit_certification_1);
        certificateEdit2 = v.findViewById(R.id.edit_certification_2);
        certificateEdit3 = v.findViewById(R.id.edit_certification_3);
        certificateEdit4 = v.findViewById(R.id.edit_certification_4);
        skillEdit1 = v.findViewById(R.id.edit_skill_1);
        skillEdit2 = v.findViewById(R.id.edit_skill_2);
        skillEdit3 = v.findViewById(R.id.edit_skill_3);
        skillEdit4 = v.findViewById(R.id.edit_skill_4);
        hobbyEdit1 = v.findViewById(R.id.edit_hobby_1);
        hobbyEdit2 = v.findViewById(R.id.edit_hobby_2);
        hobbyEdit3 = v.findViewById(R.id.edit_hobby_3);
        hobbyEdit4 = v.findViewById(R.id.edit_hobby_4);
        interestEdit1 = v.findViewById(R.id.edit_interest_1);
        interestEdit2 = v.findViewById(R.id.edit_interest_2);
        interestEdit3 = v.findViewById(R.id.edit_interest_3);
        interestEdit4 = v.findViewById(R.id.edit_interest_4);
        languageEdit1 = v.findViewById(R.id.edit_language_1);
        languageEdit2 = v.findViewById(R.id.edit_language_2);
        languageEdit3 = v.findViewById(R.id.edit_language_3);
        languageEdit4 = v.findViewById(R.id.edit_language_4);
        deleteCertification1 = v.findViewById(R.id.delete_certificate_1);
        deleteCertification2 = v.findViewById(R.id.delete_certificate_2);
        deleteCertification3 = v.findViewById(R.id.delete_certificate_3);
        deleteCertification4 = v.findViewById(R.id.delete_certificate_4);
        deleteSkill1 = v.findViewById(R.id.delete_skill_1);
        deleteSkill2 = v.findViewById(R.id.delete_skill_2);
        deleteSkill3 = v.findViewById(R.id.delete_skill_3);
        deleteSkill4 = v.findViewById(R.id.delete_skill_4);
        deleteHobby1 = v.findViewById(R.id.delete_hobby_1);
        deleteHobby2 = v.findViewById(R.id.delete_hobby_2);
        deleteHobby3 = v.findViewById(R.id.delete_hobby_3);
        deleteHobby4 = v.findViewById(R.id.delete_hobby_4);
        deleteInterest1 = v.findViewById(R.id.delete_interest_1);
        deleteInterest2 = v.findViewById(R.id.delete_interest_2);
        deleteInterest3 = v.findViewById(R.id.delete_interest_3);
        deleteInterest4 = v.findViewById(R.id.delete_interest_4);
        deleteLanguage1 = v.findViewById(R.id.delete_language_1);
        deleteLanguage2 = v.findViewById(R.id.delete_language_2);
        deleteLanguage3 = v.findViewById(R.id.delete_language_3);
        deleteLanguage4 = v.findViewById(R.id.delete_language_4);
        // Kept as a local, because the listener attached below is its only user.
        TextView continueButton = v.findViewById(R.id.continue_button);
        // Fetched before any listener is attached, so the continue handler finds it already set.
        cvBuilderInfo = CVBuilderInfo.getInstance();
        // Must run after all the lookups above, since it touches every slot and icon. On a
        // recreated view it restores the entries committed earlier, because the lists outlive the
        // view.
        resetLayouts();
        // Listeners are attached only inside this block, so without a host activity the form does
        // nothing. The continue handler then uses activity directly, with no null check.
        if (activity != null) {
            // The four slots of a category share one listener, which ignores which slot fired and
            // acts on the category's highest visible slot. The listener fields are set when the
            // fragment is constructed, so they are already non-null here even though they are
            // declared further down.
            certificateEdit1.setOnEditorActionListener(certificateKeyListener);
            certificateEdit2.setOnEditorActionListener(certificateKeyListener);
            certificateEdit3.setOnEditorActionListener(certificateKeyListener);
            certificateEdit4.setOnEditorActionListener(certificateKeyListener);
            skillEdit1.setOnEditorActionListener(skillKeyListener);
            skillEdit2.setOnEditorActionListener(skillKeyListener);
            skillEdit3.setOnEditorActionListener(skillKeyListener);
            skillEdit4.setOnEditorActionListener(skillKeyListener);
            hobbyEdit1.setOnEditorActionListener(hobbyKeyListener);
            hobbyEdit2.setOnEditorActionListener(hobbyKeyListener);
            hobbyEdit3.setOnEditorActionListener(hobbyKeyListener);
            hobbyEdit4.setOnEditorActionListener(hobbyKeyListener);
            interestEdit1.setOnEditorActionListener(interestKeyListener);
            interestEdit2.setOnEditorActionListener(interestKeyListener);
            interestEdit3.setOnEditorActionListener(interestKeyListener);
            interestEdit4.setOnEditorActionListener(interestKeyListener);
            languageEdit1.setOnEditorActionListener(languageKeyListener);
            languageEdit2.setOnEditorActionListener(languageKeyListener);
            languageEdit3.setOnEditorActionListener(languageKeyListener);
            languageEdit4.setOnEditorActionListener(languageKeyListener);
            // Add-another passes showNext true, so committing a slot also reveals the next one;
            // the IME listeners pass false and only commit.
            addAnotherCertification.setOnClickListener(v14 -> CertificateNextClick(true));

            addAnotherSkill.setOnClickListener(v13 -> SkillNextClick(true));

            addAnotherHobby.setOnClickListener(v12 -> HobbyNextClick(true));

            addAnotherInterest.setOnClickListener(v1 -> InterestNextClick(true));

            addAnotherLanguage.setOnClickListener(v1 -> LanguageNextClick(true));
            // Removes index 0 and repaints. Example: with [A, B, C] the list becomes [B, C], and
            // resetLayouts writes B into slot 1 and C into slot 2 and hides slot 3 and its icon.
            // Because resetLayouts clears every slot in all five categories, any text typed but
            // not yet committed anywhere on the form is discarded by a delete.
            deleteCertification1.setOnClickListener(v11 -> {
                certificateEdit1.setText("");
                certificationsList.remove(0);
                resetLayouts();
            });

            // Same pattern for index 1: the certifications after it move up one slot on repaint.
            deleteCertification2.setOnClickListener(v1 -> {
                certificateEdit2.setText("");
                certificationsList.remove(1);
                resetLayouts();
            });

            // Same pattern for index 2; a fourth certification, if present, moves into slot 3.
            deleteCertification3.setOnClickListener(v1 -> {
                certificateEdit3.setText("");
                certificationsList.remove(2);
                resetLayouts();
            });

            // Index 3 is the last position, so nothing shifts; the repaint hides slot 4 and, with
            // three entries left, shows add-another again.
            deleteCertification4.setOnClickListener(v1 -> {
                certificateEdit4.setText("");
                certificationsList.remove(3);
                resetLayouts();
            });
            // Skill deletes follow the certification pattern: clear the slot, remove index n-1
            // from skillList, then repaint every category.
            deleteSkill1.setOnClickListener(v1 -> {
                skillEdit1.setText("");
                skillList.remove(0);
                resetLayouts();
            });

            deleteSkill2.setOnClickListener(v1 -> {
                skillEdit2.setText("");
                skillList.remove(1);
                resetLayouts();
            });

            deleteSkill3.setOnClickListener(v1 -> {
                skillEdit3.setText("");
                skillList.remove(2);
                resetLayouts();
            });

            deleteSkill4.setOnClickListener(v1 -> {
                skillEdit4.setText("");
                skillList.remove(3);
                resetLayouts();
            });
            // Hobby deletes follow the same pattern on hobbyList.
            deleteHobby1.setOnClickListener(v1 -> {
                hobbyEdit1.setText("");
                hobbyList.remove(0);
                resetLayouts();
            });

            deleteHobby2.setOnClickListener(v1 -> {
                hobbyEdit2.setText("");
                hobbyList.remove(1);
                resetLayouts();
            });

            deleteHobby3.setOnClickListener(v1 -> {
                hobbyEdit3.setText("");
                hobbyList.remove(2);
                resetLayouts();
            });

            deleteHobby4.setOnClickListener(v1 -> {
                hobbyEdit4.setText("");
                hobbyList.remove(3);
                resetLayouts();
            });
            // Interest deletes follow the same pattern on interestList.
            deleteInterest1.setOnClickListener(v1 -> {
                interestEdit1.setText("");
                interestList.remove(0);
                resetLayouts();
            });

            deleteInterest2.setOnClickListener(v1 -> {
                interestEdit2.setText("");
                interestList.remove(1);
                resetLayouts();
            });

            deleteInterest3.setOnClickListener(v1 -> {
                interestEdit3.setText("");
                interestList.remove(2);
                resetLayouts();
            });

            deleteInterest4.setOnClickListener(v1 -> {
                interestEdit4.setText("");
                interestList.remove(3);
                resetLayouts();
            });
            // Language deletes follow the same pattern on languageList.
            deleteLanguage1.setOnClickListener(v1 -> {
                languageEdit1.setText("");
                languageList.remove(0);
                resetLayouts();
            });

            deleteLanguage2.setOnClickListener(v1 -> {
                languageEdit2.setText("");
                languageList.remove(1);
                resetLayouts();
            });

            deleteLanguage3.setOnClickListener(v1 -> {
                languageEdit3.setText("");
                languageList.remove(2);
                resetLayouts();
            });

            // The fourth language slot removes index 3, the last position, so the repaint only
            // hides slot 4 and restores add-another.
            deleteLanguage4.setOnClickListener(v1 -> {
                languageEdit4.setText("");
                languageList.remove(3);
                resetLayouts();
            });

            // Runs in five phases: log an analytics event, commit slot 1 where its list is still
            // empty, commit visible non-empty slots 2 to 4, overwrite each list entry with its
            // slot's current text, then store the lists and show CvPdfFragment.
            continueButton.setOnClickListener(v1 -> {
                Map<String, Object> params = new HashMap<>();
                params.put("form", "CV Builder");
                params.put("field", "Generate CV");
                // The event is logged before anything else, and the handler continues even when
                // every list is empty.
                Constants.tagEvent("SubmitCV", params);
                // Slot 1 is committed here only while its list is empty; a list that already has
                // index 0 gets it refreshed by the sync loop further down. Empty text adds
                // nothing.
                if (certificateEdit1.getVisibility() == View.VISIBLE && certificationsList.size() == 0 && !certificateEdit1.getText().toString().equals("")) {
                    {
                        // The size is 0 at this point, so this always takes the add branch.
                        if (certificationsList.size() < 1)
                            certificationsList.add(certificateEdit1.getText().toString());
                        else
                            certificationsList.set(0, certificateEdit1.getText().toString());
                    }
                }
                // The same slot-1 commit for hobbies, and below for skills, interests and
                // languages; the order across categories does not matter because each list is
                // independent.
                if (hobbyEdit1.getVisibility() == View.VISIBLE && hobbyList.size() == 0 && !hobbyEdit1.getText().toString().equals("")) {
                    {
                        if (hobbyList.size() < 1)
                            hobbyList.add(hobbyEdit1.getText().toString());
                        else
                            hobbyList.set(0, hobbyEdit1.getText().toString());
                    }
                }
                if (skillEdit1.getVisibility() == View.VISIBLE && skillList.size() == 0 && !skillEdit1.getText().toString().equals("")) {
                    {
                        if (skillList.size() < 1)
                            skillList.add(skillEdit1.getText().toString());
                        else
                            skillList.set(0, skillEdit1.getText().toString());
                    }
                }
                if (interestEdit1.getVisibility() == View.VISIBLE && interestList.size() == 0 && !interestEdit1.getText().toString().equals("")) {
                    {
                        if (interestList.size() < 1)
                            interestList.add(interestEdit1.getText().toString());
                        else
                            interestList.set(0, interestEdit1.getText().toString());
                    }
                }
                if (languageEdit1.getVisibility() == View.VISIBLE && languageList.size() == 0 && !languageEdit1.getText().toString().equals("")) {
                    {
                        if (languageList.size() < 1)
                            languageList.add(languageEdit1.getText().toString());
                        else
                            languageList.set(0, languageEdit1.getText().toString());
                    }
                }

                // Within each category, slots 2 to 4 are committed in ascending order so that each
                // append lands at index n-1. Example: certifications [A], slot 2 visible with B,
                // slot 3 visible but empty: size 1 < 2, so B is appended to give [A, B], and slot
                // 3 is skipped because its text is empty.
                if (certificateEdit2.getVisibility() == View.VISIBLE &&
                        !certificateEdit2.getText().toString().equals("")) {
                    if (certificationsList.size() < 2)
                        certificationsList.add(certificateEdit2.getText().toString());
                    else
                        certificationsList.set(1, certificateEdit2.getText().toString());
                }
                // The same slot-2 commit for hobbies; an existing index 1 is overwritten rather
                // than duplicated.
                if (hobbyEdit2.getVisibility() == View.VISIBLE &&
                        !hobbyEdit2.getText().toString().equals("")) {
                    if (hobbyList.size() < 2)
                        hobbyList.add(hobbyEdit2.getText().toString());
                    else
                        hobbyList.set(1, hobbyEdit2.getText().toString());
                }
                if (skillEdit2.getVisibility() == View.VISIBLE &&
                        !skillEdit2.getText().toString().equals("")) {
                    if (skillList.size() < 2)
                        skillList.add(skillEdit2.getText().toString());
                    else
                        skillList.set(1, skillEdit2.getText().toString());
                }
                if (interestEdit2.getVisibility() == View.VISIBLE &&
                        !interestEdit2.getText().toString().equals("")) {
                    if (interestList.size() < 2)
                        interestList.add(interestEdit2.getText().toString());
                    else
                        interestList.set(1, interestEdit2.getText().toString());
                }
                if (languageEdit2.getVisibility() == View.VISIBLE &&
                        !languageEdit2.getText().toString().equals("")) {
                    if (languageList.size() < 2)
                        languageList.add(languageEdit2.getText().toString());
                    else
                        languageList.set(1, languageEdit2.getText().toString());
                }
                // Third slots: append when the list holds fewer than three entries, otherwise
                // overwrite index 2.
                if (certificateEdit3.getVisibility() == View.VISIBLE &&
                        !certificateEdit3.getText().toString().equals("")) {
                    if (certificationsList.size() < 3)
                        certificationsList.add(certificateEdit3.getText().toString());
                    else
                        certificationsList.set(2, certificateEdit3.getText().toString());
                }
                if (hobbyEdit3.getVisibility() == View.VISIBLE &&
                        !hobbyEdit3.getText().toString().equals("")) {
                    if (hobbyList.size() < 3)
                        hobbyList.add(hobbyEdit3.getText().toString());
                    else
                        hobbyList.set(2, hobbyEdit3.getText().toString());
                }
                if (skillEdit3.getVisibility() == View.VISIBLE &&
                        !skillEdit3.getText().toString().equals("")) {
                    if (skillList.size() < 3)
                        skillList.add(skillEdit3.getText().toString());
                    else
                        skillList.set(2, skillEdit3.getText().toString());
                }
                if (interestEdit3.getVisibility() == View.VISIBLE &&
                        !interestEdit3.getText().toString().equals("")) {
                    if (interestList.size() < 3)
                        interestList.add(interestEdit3.getText().toString());
                    else
                        interestList.set(2, interestEdit3.getText().toString());
                }
                if (languageEdit3.getVisibility() == View.VISIBLE &&
                        !languageEdit3.getText().toString().equals("")) {
                    if (languageList.size() < 3)
                        languageList.add(languageEdit3.getText().toString());
                    else
                        languageList.set(2, languageEdit3.getText().toString());
                }
                // Fourth slots: append when the list holds fewer than four entries, otherwise
                // overwrite index 3, so no list grows past four here.
                if (certificateEdit4.getVisibility() == View.VISIBLE &&
                        !certificateEdit4.getText().toString().equals("")) {
                    if (certificationsList.size() < 4)
                        certificationsList.add(certificateEdit4.getText().toString());
                    else
                        certificationsList.set(3, certificateEdit4.getText().toString());
                }
                if (hobbyEdit4.getVisibility() == View.VISIBLE &&
                        !hobbyEdit4.getText().toString().equals("")) {
                    if (hobbyList.size() < 4)
                        hobbyList.add(hobbyEdit4.getText().toString());
                    else
                        hobbyList.set(3, hobbyEdit4.getText().toString());
                }
                if (skillEdit4.getVisibility() == View.VISIBLE &&
                        !skillEdit4.getText().toString().equals("")) {
                    if (skillList.size() < 4)
                        skillList.add(skillEdit4.getText().toString());
                    else
                        skillList.set(3, skillEdit4.getText().toString());
                }
                if (interestEdit4.getVisibility() == View.VISIBLE &&
                        !interestEdit4.getText().toString().equals("")) {
                    if (interestList.size() < 4)
                        interestList.add(interestEdit4.getText().toString());
                    else
                        interestList.set(3, interestEdit4.getText().toString());
                }
                if (languageEdit4.getVisibility() == View.VISIBLE &&
                        !languageEdit4.getText().toString().equals("")) {
                    if (languageList.size() < 4)
                        languageList.add(languageEdit4.getText().toString());
                    else
                        languageList.set(3, languageEdit4.getText().toString());
                }
                // Overwrites each committed hobby with its slot's current text, so edits made
                // after a commit are kept without pressing next again. Example: hobbyList [Chess]
                // with slot 1 now reading Go becomes [Go]. A committed slot whose text was erased
                // becomes an empty-string entry.
                for (int i = 0; i < hobbyList.size(); i++) {
                    // Only indices 0 to 3 have a case, which matches the four-slot maximum.
                    switch (i) {
                        case 0:
                            hobbyList.set(0, hobbyEdit1.getText().toString());
                            break;
                        case 1:
                            hobbyList.set(1, hobbyEdit2.getText().toString());
                            break;
                        case 2:
                            hobbyList.set(2, hobbyEdit3.getText().toString());
                            break;
                        case 3:
                            hobbyList.set(3, hobbyEdit4.getText().toString());
                            break;
                    }
                }
                // The same refresh for certifications, copying slots 1 to 4 into indices 0 to 3.
                for (int i = 0; i < certificationsList.size(); i++) {
                    switch (i) {
                        case 0:
                            certificationsList.set(0, certificateEdit1.getText().toString());
                            break;
                        case 1:
                            certificationsList.set(1, certificateEdit2.getText().toString());
                            break;
                        case 2:
                            certificationsList.set(2, certificateEdit3.getText().toString());
                            break;
                        case 3:
                            certificationsList.set(3, certificateEdit4.getText().toString());
                            break;
                    }
                }
                // The same refresh for interests.
                for (int i = 0; i < interestList.size(); i++) {
                    switch (i) {
                        case 0:
                            interestList.set(0, interestEdit1.getText().toString());
                            break;
                        case 1:
                            interestList.set(1, interestEdit2.getText().toString());
                            break;
                        case 2:
                            interestList.set(2, interestEdit3.getText().toString());
                            break;
                        case 3:
                            interestList.set(3, interestEdit4.getText().toString());
                            break;
                    }
                }
                // The same refresh for languages.
                for (int i = 0; i < languageList.size(); i++) {
                    switch (i) {
                        case 0:
                            languageList.set(0, languageEdit1.getText().toString());
                            break;
                        case 1:
                            languageList.set(1, languageEdit2.getText().toString());
                            break;
                        case 2:
                            languageList.set(2, languageEdit3.getText().toString());
                            break;
                        case 3:
                            languageList.set(3, languageEdit4.getText().toString());
                            break;
                    }
                }
                // The same refresh for skills.
                for (int i = 0; i < skillList.size(); i++) {
                    switch (i) {
                        case 0:
                            skillList.set(0, skillEdit1.getText().toString());
                            break;
                        case 1:
                            skillList.set(1, skillEdit2.getText().toString());
                            break;
                        case 2:
                            skillList.set(2, skillEdit3.getText().toString());
                            break;
                        case 3:
                            skillList.set(3, skillEdit4.getText().toString());
                            break;
                    }
                }
                // Stored only after every list has been committed and refreshed, so CVBuilderInfo
                // receives the text as it stands on screen for the committed slots.
                cvBuilderInfo.setCertifications(certificationsList);
                cvBuilderInfo.setSkills(skillList);
                cvBuilderInfo.setHobbies(hobbyList);
                cvBuilderInfo.setInterests(interestList);
                cvBuilderInfo.setLanguages(languageList);
                // Hides the activity's title, progress bar and form container, then shows the PDF
                // container that the transaction below fills.
                activity.titleText.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                activity.findViewById(R.id.container).setVisibility(View.GONE);
                activity.findViewById(R.id.container_pdf_layout).setVisibility(View.VISIBLE);
                activity.textCvBuilder.setText("CV Generated");
                // A new CvPdfFragment is created on every continue press.
                CvPdfFragment cvPdfFragment = new CvPdfFragment();
                activity.setTopBanner(true);
                // The transaction adds rather than replaces, so this fragment stays in the manager
                // with its lists intact. The back-stack entry lets Back pop the PDF fragment.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("pdfFragment");
                fragmentTransaction.add(R.id.container_pdf_layout, cvPdfFragment, "pdfFragment");
                // commit() schedules the transaction, and the PDF fragment is attached on a later
                // pass of the main thread rather than inside this click.
                fragmentTransaction.commit();

            });
        }
        // The view is returned with or without listeners, depending on whether a host activity was
        // found.
        return v;
    }

    /**
     * Rebuilds all five categories from the lists. It clears every slot, hides slots 2 to 4 and
     * all delete icons, and then, for each list index i, shows slot i+1 with its icon and text.
     * Text not yet committed to a list is lost on every call.
     */
    private void resetLayouts() {
        // Clearing first ensures a slot beyond the end of its list, such as slot 4 after a
        // removal, does not keep stale text.
        certificateEdit1.setText("");
        certificateEdit2.setText("");
        certificateEdit3.setText("");
        certificateEdit4.setText("");
        skillEdit1.setText("");
        skillEdit2.setText("");
        skillEdit3.setText("");
        skillEdit4.setText("");
        hobbyEdit1.setText("");
        hobbyEdit2.setText("");
        hobbyEdit3.setText("");
        hobbyEdit4.setText("");
        interestEdit1.setText("");
        interestEdit2.setText("");
        interestEdit3.setText("");
        interestEdit4.setText("");
        languageEdit1.setText("");
        languageEdit2.setText("");
        languageEdit3.setText("");
        languageEdit4.setText("");
        // Slot 1 is left as it is; only the extra slots are hidden before the repaint reveals the
        // ones the lists need.
        certificateEdit2.setVisibility(View.GONE);
        certificateEdit3.setVisibility(View.GONE);
        certificateEdit4.setVisibility(View.GONE);
        skillEdit2.setVisibility(View.GONE);
        skillEdit3.setVisibility(View.GONE);
        skillEdit4.setVisibility(View.GONE);
        hobbyEdit2.setVisibility(View.GONE);
        hobbyEdit3.setVisibility(View.GONE);
        hobbyEdit4.setVisibility(View.GONE);
        interestEdit2.setVisibility(View.GONE);
        interestEdit3.setVisibility(View.GONE);
        interestEdit4.setVisibility(View.GONE);
        languageEdit2.setVisibility(View.GONE);
        languageEdit3.setVisibility(View.GONE);
        languageEdit4.setVisibility(View.GONE);

        // Every icon is hidden, slot 1's included, so a category with an empty list shows no
        // delete icon.
        deleteCertification1.setVisibility(View.GONE);
        deleteCertification2.setVisibility(View.GONE);
        deleteCertification3.setVisibility(View.GONE);
        deleteCertification4.setVisibility(View.GONE);
        deleteSkill1.setVisibility(View.GONE);
        deleteSkill2.setVisibility(View.GONE);
        deleteSkill3.setVisibility(View.GONE);
        deleteSkill4.setVisibility(View.GONE);
        deleteHobby1.setVisibility(View.GONE);
        deleteHobby2.setVisibility(View.GONE);
        deleteHobby3.setVisibility(View.GONE);
        deleteHobby4.setVisibility(View.GONE);
        deleteInterest1.setVisibility(View.GONE);
        deleteInterest2.setVisibility(View.GONE);
        deleteInterest3.setVisibility(View.GONE);
        deleteInterest4.setVisibility(View.GONE);
        deleteLanguage1.setVisibility(View.GONE);
        deleteLanguage2.setVisibility(View.GONE);
        deleteLanguage3.setVisibility(View.GONE);
        deleteLanguage4.setVisibility(View.GONE);
        // Walks the list by index. Indices 0 to 2 keep add-another visible so one more slot can be
        // opened, and index 3 hides it because all four slots are filled. Example: [A, B] shows
        // slots 1 and 2 with their icons, leaves slots 3 and 4 hidden, and shows add-another.
        for (int i = 0; i < certificationsList.size(); i++) {
            switch (i) {
                // Slot 1 needs no visibility change because nothing in this class hides it.
                case 0:
                    deleteCertification1.setVisibility(View.VISIBLE);
                    certificateEdit1.setText(certificationsList.get(i));
                    addAnotherCertification.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    certificateEdit2.setVisibility(View.VISIBLE);
                    deleteCertification2.setVisibility(View.VISIBLE);
                    certificateEdit2.setText(certificationsList.get(i));
                    addAnotherCertification.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    certificateEdit3.setVisibility(View.VISIBLE);
                    deleteCertification3.setVisibility(View.VISIBLE);
                    certificateEdit3.setText(certificationsList.get(i));
                    addAnotherCertification.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    certificateEdit4.setVisibility(View.VISIBLE);
                    deleteCertification4.setVisibility(View.VISIBLE);
                    certificateEdit4.setText(certificationsList.get(i));
                    // Reached only for a full list, so add-another ends hidden.
                    addAnotherCertification.setVisibility(View.GONE);
                    break;
            }
        }
        // The same repaint for skills.
        for (int i = 0; i < skillList.size(); i++) {
            switch (i) {
                case 0:
                    deleteSkill1.setVisibility(View.VISIBLE);
                    skillEdit1.setText(skillList.get(i));
                    addAnotherSkill.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    skillEdit2.setVisibility(View.VISIBLE);
                    deleteSkill2.setVisibility(View.VISIBLE);
                    skillEdit2.setText(skillList.get(i));
                    addAnotherSkill.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    skillEdit3.setVisibility(View.VISIBLE);
                    deleteSkill3.setVisibility(View.VISIBLE);
                    skillEdit3.setText(skillList.get(i));
                    addAnotherSkill.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    skillEdit4.setVisibility(View.VISIBLE);
                    deleteSkill4.setVisibility(View.VISIBLE);
                    skillEdit4.setText(skillList.get(i));
                    addAnotherSkill.setVisibility(View.GONE);
                    break;
            }
        }
        // The same repaint for hobbies.
        for (int i = 0; i < hobbyList.size(); i++) {
            switch (i) {
                case 0:
                    deleteHobby1.setVisibility(View.VISIBLE);
                    hobbyEdit1.setText(hobbyList.get(i));
                    addAnotherHobby.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    hobbyEdit2.setVisibility(View.VISIBLE);
                    deleteHobby2.setVisibility(View.VISIBLE);
                    hobbyEdit2.setText(hobbyList.get(i));
                    addAnotherHobby.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hobbyEdit3.setVisibility(View.VISIBLE);
                    deleteHobby3.setVisibility(View.VISIBLE);
                    hobbyEdit3.setText(hobbyList.get(i));
                    addAnotherHobby.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    hobbyEdit4.setVisibility(View.VISIBLE);
                    deleteHobby4.setVisibility(View.VISIBLE);
                    hobbyEdit4.setText(hobbyList.get(i));
                    addAnotherHobby.setVisibility(View.GONE);
                    break;
            }
        }
        // The same repaint for interests.
        for (int i = 0; i < interestList.size(); i++) {
            switch (i) {
                case 0:
                    deleteInterest1.setVisibility(View.VISIBLE);
                    interestEdit1.setText(interestList.get(i));
                    addAnotherInterest.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    interestEdit2.setVisibility(View.VISIBLE);
                    deleteInterest2.setVisibility(View.VISIBLE);
                    interestEdit2.setText(interestList.get(i));
                    addAnotherInterest.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    interestEdit3.setVisibility(View.VISIBLE);
                    deleteInterest3.setVisibility(View.VISIBLE);
                    interestEdit3.setText(interestList.get(i));
                    addAnotherInterest.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    interestEdit4.setVisibility(View.VISIBLE);
                    deleteInterest4.setVisibility(View.VISIBLE);
                    interestEdit4.setText(interestList.get(i));
                    addAnotherInterest.setVisibility(View.GONE);
                    break;
            }
        }
        // The same repaint for languages.
        for (int i = 0; i < languageList.size(); i++) {
            switch (i) {
                case 0:
                    deleteLanguage1.setVisibility(View.VISIBLE);
                    languageEdit1.setText(languageList.get(i));
                    addAnotherLanguage.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    languageEdit2.setVisibility(View.VISIBLE);
                    deleteLanguage2.setVisibility(View.VISIBLE);
                    languageEdit2.setText(languageList.get(i));
                    addAnotherLanguage.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    languageEdit3.setVisibility(View.VISIBLE);
                    deleteLanguage3.setVisibility(View.VISIBLE);
                    languageEdit3.setText(languageList.get(i));
                    addAnotherLanguage.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    languageEdit4.setVisibility(View.VISIBLE);
                    deleteLanguage4.setVisibility(View.VISIBLE);
                    languageEdit4.setText(languageList.get(i));
                    addAnotherLanguage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    // Reacts to the "next"/"done" IME actions and to an action id equal to the Enter key code
    private TextView.OnEditorActionListener certificateKeyListener = (v, actionId, event) -> {
        // Commits the highest visible certification slot without revealing another. The view that
        // fired is ignored, so Done pressed in slot 1 while slot 2 is visible commits slot 2.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
            CertificateNextClick(false);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling, such as
        // moving focus or closing the keyboard, still runs.
        return false;
    };
    /**
     * Skill counterpart: commits the highest visible skill slot without opening a new one.
     */
    private TextView.OnEditorActionListener skillKeyListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
            SkillNextClick(false);
        }
        return false;
    };
    /**
     * Hobby counterpart of the listener above.
     */
    private TextView.OnEditorActionListener hobbyKeyListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
            HobbyNextClick(false);
        }
        return false;
    };
    /**
     * Interest counterpart of the listener above.
     */
    private TextView.OnEditorActionListener interestKeyListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
            InterestNextClick(false);
        }
        return false;
    };
    /**
     * Language counterpart of the listener above.
     */
    private TextView.OnEditorActionListener languageKeyListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
            LanguageNextClick(false);
        }
        return false;
    };

    /**
     * Reports a validation failure. It logs an InputError event carrying the field name and the
     * form, then shows the message as a short toast with the host activity as context. Its only
     * callers are the NextClick methods, when the slot they act on is empty.
     */
    private void recordEvent(String toastString, String fieldName) {
        Map<String, Object> params = new HashMap<>();
        params.put("field", fieldName);
        params.put("form", "CV Builder");
        Constants.tagEvent("InputError", params);
        Toast.makeText(activity, toastString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts on at most one slot per call: the highest visible slot, checked from 4 down to 1. Empty
     * text reports an error and changes nothing. Otherwise the text is committed, the slot's
     * delete icon is shown and, when showNext is true, the next slot is revealed.
     */
    private void CertificateNextClick(boolean showNext) {
        // Slot 4 has no next slot, so showNext has no effect in this branch.
        if (certificateEdit4.getVisibility() == View.VISIBLE) {
            if (certificateEdit4.getText().toString().equals("")) {
                recordEvent("Enter certification before proceeding", "Certification");
            } else {
                deleteCertification4.setVisibility(View.VISIBLE);
                // Appends when the list is shorter than the slot number, otherwise overwrites
                // index 3; the append lands at index 3 only if three entries are already
                // committed. Example: size 3 appends and size 4 replaces the fourth entry.
                if (certificationsList.size() < 4)
                    certificationsList.add(certificateEdit4.getText().toString());
                else
                    certificationsList.set(3, certificateEdit4.getText().toString());
            }
        } else if (certificateEdit3.getVisibility() == View.VISIBLE) {
            if (certificateEdit3.getText().toString().equals("")) {
                recordEvent("Enter certification before proceeding", "Certification");
            } else {
                deleteCertification3.setVisibility(View.VISIBLE);
                // Example: committing C from slot 3 with [A, B] appends to give [A, B, C];
                // committing slot 3 again finds size 3 and overwrites index 2.
                if (certificationsList.size() < 3)
                    certificationsList.add(certificateEdit3.getText().toString());
                else
                    certificationsList.set(2, certificateEdit3.getText().toString());
                // Revealing slot 4 also hides add-another, since there is no fifth slot to open.
                if (showNext) {
                    certificateEdit4.setVisibility(View.VISIBLE);
                    addAnotherCertification.setVisibility(View.GONE);
                }

            }
        } else if (certificateEdit2.getVisibility() == View.VISIBLE) {
            if (certificateEdit2.getText().toString().equals("")) {
                recordEvent("Enter certification before proceeding", "Certification");
            } else {
                deleteCertification2.setVisibility(View.VISIBLE);
                // Example: [A] plus B from slot 2 gives [A, B]; pressing Done again on slot 2
                // overwrites index 1 instead of appending.
                if (certificationsList.size() < 2)
                    certificationsList.add(certificateEdit2.getText().toString());
                else
                    certificationsList.set(1, certificateEdit2.getText().toString());
                // Reveals slot 3 without a repaint, so add-another keeps its current visibility.
                if (showNext)
                    certificateEdit3.setVisibility(View.VISIBLE);
            }
        } else if (certificateEdit1.getVisibility() == View.VISIBLE) {
            if (certificateEdit1.getText().toString().equals("")) {
                recordEvent("Enter certification before proceeding", "Certification");
            } else {
                deleteCertification1.setVisibility(View.VISIBLE);
                // The first commit of slot 1 appends; later ones overwrite index 0.
                if (certificationsList.size() < 1)
                    certificationsList.add(certificateEdit1.getText().toString());
                else
                    certificationsList.set(0, certificateEdit1.getText().toString());
                if (showNext)
                    certificateEdit2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same algorithm as CertificateNextClick, applied to the skill slots, skillList and the skill
     * error message, with Skill as the logged field name.
     */
    private void SkillNextClick(boolean showNext) {
        if (skillEdit4.getVisibility() == View.VISIBLE) {
            if (skillEdit4.getText().toString().equals("")) {
                recordEvent("Enter a skill before proceeding", "Skill");
            } else {
                deleteSkill4.setVisibility(View.VISIBLE);
                if (skillList.size() < 4)
                    skillList.add(skillEdit4.getText().toString());
                else
                    skillList.set(3, skillEdit4.getText().toString());
            }
        } else if (skillEdit3.getVisibility() == View.VISIBLE) {
            if (skillEdit3.getText().toString().equals("")) {
                recordEvent("Enter a skill before proceeding", "Skill");
            } else {
                deleteSkill3.setVisibility(View.VISIBLE);
                if (skillList.size() < 3)
                    skillList.add(skillEdit3.getText().toString());
                else
                    skillList.set(2, skillEdit3.getText().toString());
                if (showNext) {
                    // Opening the fourth skill slot also hides add-another, as in the
                    // certification version.
                    skillEdit4.setVisibility(View.VISIBLE);
                    addAnotherSkill.setVisibility(View.GONE);
                }
            }
        } else if (skillEdit2.getVisibility() == View.VISIBLE) {
            if (skillEdit2.getText().toString().equals("")) {
                recordEvent("Enter a skill before proceeding", "Skill");
            } else {
                deleteSkill2.setVisibility(View.VISIBLE);
                if (skillList.size() < 2)
                    skillList.add(skillEdit2.getText().toString());
                else
                    skillList.set(1, skillEdit2.getText().toString());
                if (showNext)
                    skillEdit3.setVisibility(View.VISIBLE);
            }
        } else if (skillEdit1.getVisibility() == View.VISIBLE) {
            if (skillEdit1.getText().toString().equals("")) {
                recordEvent("Enter a skill before proceeding", "Skill");
            } else {
                deleteSkill1.setVisibility(View.VISIBLE);
                if (skillList.size() < 1)
                    skillList.add(skillEdit1.getText().toString());
                else
                    skillList.set(0, skillEdit1.getText().toString());
                if (showNext)
                    skillEdit2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same algorithm as CertificateNextClick, applied to the hobby slots and hobbyList, with Hobby
     * as the logged field name.
     */
    private void HobbyNextClick(boolean showNext) {
        if (hobbyEdit4.getVisibility() == View.VISIBLE) {
            if (hobbyEdit4.getText().toString().equals("")) {
                recordEvent("Enter a hobby before proceeding", "Hobby");
            } else {
                deleteHobby4.setVisibility(View.VISIBLE);
                if (hobbyList.size() < 4)
                    hobbyList.add(hobbyEdit4.getText().toString());
                else
                    hobbyList.set(3, hobbyEdit4.getText().toString());
            }
        } else if (hobbyEdit3.getVisibility() == View.VISIBLE) {
            if (hobbyEdit3.getText().toString().equals("")) {
                recordEvent("Enter a hobby before proceeding", "Hobby");
            } else {
                deleteHobby3.setVisibility(View.VISIBLE);
                if (hobbyList.size() < 3)
                    hobbyList.add(hobbyEdit3.getText().toString());
                else
                    hobbyList.set(2, hobbyEdit3.getText().toString());
                if (showNext) {
                    // Opening the fourth hobby slot also hides add-another.
                    hobbyEdit4.setVisibility(View.VISIBLE);
                    addAnotherHobby.setVisibility(View.GONE);
                }
            }
        } else if (hobbyEdit2.getVisibility() == View.VISIBLE) {
            if (hobbyEdit2.getText().toString().equals("")) {
                recordEvent("Enter a hobby before proceeding", "Hobby");
            } else {
                deleteHobby2.setVisibility(View.VISIBLE);
                if (hobbyList.size() < 2)
                    hobbyList.add(hobbyEdit2.getText().toString());
                else
                    hobbyList.set(1, hobbyEdit2.getText().toString());
                if (showNext)
                    hobbyEdit3.setVisibility(View.VISIBLE);
            }
        } else if (hobbyEdit1.getVisibility() == View.VISIBLE) {
            if (hobbyEdit1.getText().toString().equals("")) {
                recordEvent("Enter a hobby before proceeding", "Hobby");
            } else {
                deleteHobby1.setVisibility(View.VISIBLE);
                if (hobbyList.size() < 1)
                    hobbyList.add(hobbyEdit1.getText().toString());
                else
                    hobbyList.set(0, hobbyEdit1.getText().toString());
                if (showNext)
                    hobbyEdit2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same algorithm as CertificateNextClick, applied to the interest slots and interestList; the
     * logged field name here is Interests, in the plural.
     */
    private void InterestNextClick(boolean showNext) {
        if (interestEdit4.getVisibility() == View.VISIBLE) {
            if (interestEdit4.getText().toString().equals("")) {
                recordEvent("Enter an interest before proceeding", "Interests");
            } else {
                deleteInterest4.setVisibility(View.VISIBLE);
                if (interestList.size() < 4)
                    interestList.add(interestEdit4.getText().toString());
                else
                    interestList.set(3, interestEdit4.getText().toString());
            }
        } else if (interestEdit3.getVisibility() == View.VISIBLE) {
            if (interestEdit3.getText().toString().equals("")) {
                recordEvent("Enter an interest before proceeding", "Interests");
            } else {
                deleteInterest3.setVisibility(View.VISIBLE);
                if (interestList.size() < 3)
                    interestList.add(interestEdit3.getText().toString());
                else
                    interestList.set(2, interestEdit3.getText().toString());
                if (showNext) {
                    // Opening the fourth interest slot also hides add-another.
                    interestEdit4.setVisibility(View.VISIBLE);
                    addAnotherInterest.setVisibility(View.GONE);
                }
            }
        } else if (interestEdit2.getVisibility() == View.VISIBLE) {
            if (interestEdit2.getText().toString().equals("")) {
                recordEvent("Enter an interest before proceeding", "Interests");
            } else {
                deleteInterest2.setVisibility(View.VISIBLE);
                if (interestList.size() < 2)
                    interestList.add(interestEdit2.getText().toString());
                else
                    interestList.set(1, interestEdit2.getText().toString());
                if (showNext)
                    interestEdit3.setVisibility(View.VISIBLE);
            }
        } else if (interestEdit1.getVisibility() == View.VISIBLE) {
            if (interestEdit1.getText().toString().equals("")) {
                recordEvent("Enter an interest before proceeding", "Interests");
            } else {
                deleteInterest1.setVisibility(View.VISIBLE);
                if (interestList.size() < 1)
                    interestList.add(interestEdit1.getText().toString());
                else
                    interestList.set(0, interestEdit1.getText().toString());
                if (showNext)
                    interestEdit2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same algorithm as CertificateNextClick, applied to the language slots and languageList, with
     * Language as the logged field name.
     */
    private void LanguageNextClick(boolean showNext) {
        if (languageEdit4.getVisibility() == View.VISIBLE) {
            if (languageEdit4.getText().toString().equals("")) {
                recordEvent("Enter a language before proceeding", "Language");
            } else {
                deleteLanguage4.setVisibility(View.VISIBLE);
                if (languageList.size() < 4)
                    languageList.add(languageEdit4.getText().toString());
                else
                    languageList.set(3, languageEdit4.getText().toString());
            }
        } else if (languageEdit3.getVisibility() == View.VISIBLE) {
            if (languageEdit3.getText().toString().equals("")) {
                recordEvent("Enter a language before proceeding", "Language");
            } else {
                deleteLanguage3.setVisibility(View.VISIBLE);
                if (languageList.size() < 3)
                    languageList.add(languageEdit3.getText().toString());
                else
                    languageList.set(2, languageEdit3.getText().toString());
                if (showNext) {
                    // Opening the fourth language slot also hides add-another.
                    languageEdit4.setVisibility(View.VISIBLE);
                    addAnotherLanguage.setVisibility(View.GONE);
                }
            }
        } else if (languageEdit2.getVisibility() == View.VISIBLE) {
            if (languageEdit2.getText().toString().equals("")) {
                recordEvent("Enter a language before proceeding", "Language");
            } else {
                deleteLanguage2.setVisibility(View.VISIBLE);
                if (languageList.size() < 2)
                    languageList.add(languageEdit2.getText().toString());
                else
                    languageList.set(1, languageEdit2.getText().toString());
                if (showNext)
                    languageEdit3.setVisibility(View.VISIBLE);
            }
        } else if (languageEdit1.getVisibility() == View.VISIBLE) {
            if (languageEdit1.getText().toString().equals("")) {
                recordEvent("Enter a language before proceeding", "Language");
            } else {
                deleteLanguage1.setVisibility(View.VISIBLE);
                if (languageList.size() < 1)
                    languageList.add(languageEdit1.getText().toString());
                else
                    languageList.set(0, languageEdit1.getText().toString());
                if (showNext)
                    languageEdit2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Activity overload: it casts the host unconditionally, so a host that is not a
     * CVBuilderActivity throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        // In AndroidX, super.onAttach(context) in the Context overload calls this Activity
        // overload whenever the host is an activity, so this cast runs before the check there.
        super.onAttach(activity);
        this.activity = (CVBuilderActivity) activity;
    }

    /**
     * Context overload: it stores the context when it is a CVBuilderActivity, sets the field to
     * null for any other activity, and leaves the field unchanged for a context that is not an
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            if (context instanceof CVBuilderActivity)
                this.activity = (CVBuilderActivity) context;
            else
                this.activity = null;
        }
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
