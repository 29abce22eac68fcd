/*
 * Builds quiz questions either from a database cursor or from a '#'-separated daily question
 * string, and grades typed or chosen answers against them. createQuestionFromCursor reads the
 * question id at fixed character positions to get the type, whether the question is adaptive, and
 * its section. It then fills in the options and two wrong-answer explanations, falling back step
 * by step to more general columns. Answer checks first normalise the text with the
 * removeSpecialChars helpers. checkWrong then forgives near misses, either by Levenshtein distance
 * or by swapping in alternative words from the database. The explanations, the database helper and
 * the typo flag are static and shared: each cursor-built question overwrites the explanations, and
 * each checkWrong call resets the flag.
 */
package com.zensatra.rinapp.lesson;

import android.database.Cursor;

import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;

public class QuestionsModel {
    private String mQuestion, mQuestionLocal, mQuestionType, mCorrectOption, mWrongOption1, mWrongOption2, mImageTag,mExtendedQuestionId;
    private boolean mIsAdaptive;
    /**
     * Static and set only in createQuestionFromCursor, so substitute can use it only after at
     * least one question has been built from a cursor.
     */
    private static DatabaseHelper DBHelper;
    /**
     * Shared by every instance: building a new question from a cursor replaces these, so the
     * getters return the explanations of the latest cursor-built question.
     */
    private static String mWrongAns1Explanation,mWrongAns2Explanation;
    private String language="HINDI";
    private String keyWord="";
    /**
     * Set by checkWrong and isTypo, and read by getIfTypo after a check to tell a near-miss from a
     * correct answer.
     */
    private static boolean typo;

    /**
     * Requires at least one row, otherwise it throws. question_number must be at least 13
     * characters long: index 8 marks a non-adaptive question with 'S', indices 11–12 pick the
     * section, and the rest is the question type.
     */
    public static QuestionsModel createQuestionFromCursor(Cursor cursor, String question_number) throws Exception {
        if (cursor.getCount() == 0) {
            throw new Exception("Question does not exist");
        }
        DBHelper = DatabaseHelper.getInstance();

        QuestionsModel question = new QuestionsModel();
        cursor.moveToFirst();
        // The localised question text is always taken from the first row, even when the second row
        // is used for everything else.
        question.mQuestionLocal = cursor.getString(cursor.getColumnIndex(StoreRetrieveDetails.getInstance().getLangDB()));
        // When column 3 of the first row is T9 or T10, the reads below switch to the second row if
        // the app language is "en" or the first row has no localised text.
        boolean isLangEn =cursor.getString(3).equals("T9") || cursor.getString(3).equals("T10");
        if (isLangEn && (StoreRetrieveDetails.getInstance().getLang().equals("en") || question.mQuestionLocal.isEmpty()))
      cursor.moveToNext();


        question.mExtendedQuestionId = question_number;

        question.mQuestion = cursor.getString(cursor.getColumnIndex("QUESTION")).trim();
        question.mImageTag = cursor.getString(cursor.getColumnIndex("IMG_TAG"));


        question.mQuestionType = question.mExtendedQuestionId.substring(13).trim();
        question.mIsAdaptive = (question.mExtendedQuestionId.charAt(8) != 'S');
        question.keyWord = cursor.getString(cursor.getColumnIndex("KEYWORD"));

        // Cleared first, so a question whose section matches no case does not inherit the previous
        // question's explanations before the final EXPLANATION fallback.
        mWrongAns1Explanation = null;
        mWrongAns2Explanation = null;
        // If the section is none of G1, G2 or V1, the options stay null and only the generic
        // explanation is filled.
        switch (question.mExtendedQuestionId.substring(11, 13)) {
            case "G1":
                question.mCorrectOption = cursor.getString(cursor.getColumnIndex("GRAMMAR_PART1"));
                question.mWrongOption1 = cursor.getString(cursor.getColumnIndex("GRAMMAR_PART1_WO1"));
                question.mWrongOption2 = cursor.getString(cursor.getColumnIndex("GRAMMAR_PART1_WO2"));



                // A value counts as missing when it is null, empty or the literal text "null" in
                // any case. In Hindi the order is the Hindi per-option column, then the plain
                // per-option column; the block further down then tries the Hindi and plain G1_EXP.
                if (StoreRetrieveDetails.getInstance().getLang().equalsIgnoreCase("hi")) {
                    mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G1_WO1_EXP_hi"));
                    if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null"))
                    {
                        mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G1_WO1_EXP"));
                    }
                } else {
                    mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G1_WO1_EXP"));
                }


                if (StoreRetrieveDetails.getInstance().getLang().equalsIgnoreCase("hi")) {
                    mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G1_WO2_EXP_hi"));
                    if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null"))
                    {
                        mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G1_WO2_EXP"));
                    }
                } else {
                    mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G1_WO2_EXP"));
                }



                if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null")) {
                    if (StoreRetrieveDetails.getInstance().getLang().equalsIgnoreCase("hi")) {
                        mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G1_EXP_hi"));
                        if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null"))
                        {
                            mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G1_EXP"));

                        }
                    } else {
                        mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G1_EXP"));
                    }

                }
                if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null")) {
                    if (StoreRetrieveDetails.getInstance().getLang().equalsIgnoreCase("hi")) {
                        mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G1_EXP_hi"));
                        if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null"))
                        {
                            mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G1_EXP"));
                        }
                    } else {
                        mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G1_EXP"));
                    }
                }
                break;
            case "G2":
                question.mCorrectOption = cursor.getString(cursor.getColumnIndex("GRAMMAR_PART2"));
                question.mWrongOption1 = cursor.getString(cursor.getColumnIndex("GRAMMAR_PART2_WO1"));
                question.mWrongOption2 = cursor.getString(cursor.getColumnIndex("GRAMMAR_PART2_WO2"));


                // G2 has no Hindi columns: each explanation goes from the per-option column to
                // G2_EXP, then to EXPLANATION below.
                mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G2_WO1_EXP"));
                mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G2_WO2_EXP"));


                if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null")) {
                    mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("G2_EXP"));
                }
                if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null")) {
                    mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("G2_EXP"));
                }
                break;
            case "V1":
                question.mCorrectOption = cursor.getString(cursor.getColumnIndex("VOCAB_PART1"));
                question.mWrongOption1 = cursor.getString(cursor.getColumnIndex("VOCAB_PART1_O1_WO1"));
                question.mWrongOption2 = cursor.getString(cursor.getColumnIndex("VOCAB_PART1_O1_WO2"));
                // V1 follows the G1 order, except that its shared fallback V_EXP has no Hindi
                // variant.
                if (StoreRetrieveDetails.getInstance().getLang().equalsIgnoreCase("hi")) {
                    mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("V_WO1_EXP_hi"));
                    if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null")) {
                        mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("V_WO1_EXP"));
                    }
                } else {
                    mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("V_WO1_EXP"));
                }

                if (StoreRetrieveDetails.getInstance().getLang().equalsIgnoreCase("hi")) {
                    mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("V_WO2_EXP_hi"));
                    if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null")) {
                        mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("V_WO2_EXP"));
                    }
                } else {
                    mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("V_WO2_EXP"));
                }

                if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null")) {
                    mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("V_EXP"));
                }
                if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null")) {
                    mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("V_EXP"));
                }
                break;
        }



        // For type T2, the first explanation is replaced whatever the section gave:
        // ADAPTIVE_T2_EXP, or EXPLANATION if that is missing.
        if (question.getQuestionType().equalsIgnoreCase("T2")) {
            mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("ADAPTIVE_T2_EXP"));
            if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null")) {
                mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("EXPLANATION"));
            }
        }
        if (mWrongAns1Explanation == null || mWrongAns1Explanation.equalsIgnoreCase("") || mWrongAns1Explanation.equalsIgnoreCase("null")) {
            mWrongAns1Explanation = cursor.getString(cursor.getColumnIndex("EXPLANATION"));
        }
        if (mWrongAns2Explanation == null || mWrongAns2Explanation.equalsIgnoreCase("") || mWrongAns2Explanation.equalsIgnoreCase("null")) {
            mWrongAns2Explanation = cursor.getString(cursor.getColumnIndex("EXPLANATION"));
        }

        return question;
    }

    /**
     * The question type comes from the number of '#' parts. For example, "a" gives T2, "a#b" gives
     * T5, "a#b#c" gives T1, and "a#b#c#d" gives T6 with correct "a#b" and wrong "c#d". Five or
     * more parts give T1 with only the first wrong option. split drops trailing empty parts, so
     * "a##" counts as one part.
     */
    public static QuestionsModel getDailyQuestion(String question, String options){
        QuestionsModel questionsModel = new QuestionsModel();
        questionsModel.mQuestion = question;;
        String[] ansArray = options.split("#");
        questionsModel.mCorrectOption = ansArray[0];
        switch (ansArray.length){
            case 1 : questionsModel.mQuestionType = "T2";
            break;
            case 2 : questionsModel.mQuestionType = "T5";
                questionsModel.mWrongOption1=ansArray[1];
            break;
            case 3: questionsModel.mQuestionType = "T1";
                questionsModel.mWrongOption1=ansArray[1];
                questionsModel.mWrongOption2=ansArray[2];
            break;
            case 4 : questionsModel.mQuestionType = "T6";
                questionsModel.mCorrectOption = ansArray[0] + "#" + ansArray[1];
                questionsModel.mWrongOption1 = ansArray[2] + "#" + ansArray[3];
            break;
            default : questionsModel.mQuestionType = "T1";
                questionsModel.mWrongOption1=ansArray[1];

        }
        return questionsModel;
    }

    /**
     * Collapses runs of spaces to one, trims, lowercases, then keeps only letters, digits and
     * space characters. For example, "Hello,  World!" becomes "hello world". Punctuation is
     * removed after the collapse, so "a - b" ends up as "a  b" with two spaces. Null or blank
     * input gives "".
     */
    public static String removeSpecialChars(String str) {
    	if (str == null || str.trim().equals("")) {
			return "";
		}		
		
		while (str.contains("  ")) {
			str = str.replaceAll(" {2}", " ");
		}
		
		str = str.trim().toLowerCase(Locale.ENGLISH);		
		
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (Character.isLetterOrDigit(ch) || Character.isSpaceChar(ch)) {
				temp.append(ch);
			}
		}
		return temp.toString();
	}

    /**
     * Same as removeSpecialChars but also drops spaces, so "Hello,  World!" becomes "helloworld".
     * This lets answers match regardless of word splitting.
     */
    public static String removeSpecialCharsAndSpace(String str) {
        if (str == null || str.trim().equals("")) {
            return "";
        }

        while (str.contains("  ")) {
            str = str.replaceAll(" {2}", " ");
        }

        str = str.trim().toLowerCase(Locale.ENGLISH);

        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isLetterOrDigit(ch) ) {
                temp.append(ch);
            }
        }
        return temp.toString();
    }

	/* Compute Levenshtein distance */
	private static int LVDistance(String s1, String s2) {
		// Lowercasing here makes every distance case-insensitive, which callers rely on when they
		// pass mixed-case text.
		s1 = s1.toLowerCase(Locale.ENGLISH);
		s2 = s2.toLowerCase(Locale.ENGLISH);
		// Keeps a single row of the edit table. costs[j] is the distance from the first i
		// characters of s1 to the first j of s2, and nw holds the previous row's diagonal value.
		// For example, "cat" and "cut" give 1.
		int[] costs = new int[s2.length() + 1];
		for (int i = 0; i < costs.length; i++)
			costs[i] = i;
		for (int i = 1; i <= s1.length(); i++) {
			costs[0] = i;
			int nw = i - 1;
			for (int j = 1; j <= s2.length(); j++) {
				int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), s1
						.charAt(i - 1) == s2.charAt(j - 1) ? nw : nw + 1);
				nw = costs[j];
				costs[j] = cj;
			}
		}
		return costs[s2.length()];
	}
    public static boolean getIfTypo(){
        return typo;
    }

    public static void resetAnswerChecks(){
        typo = false;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getQuestionLocal() {
        return mQuestionLocal;
    }

    public static String getWrongAns1Explanation() {

        // Returns "" rather than null so callers can display the text directly.
        return mWrongAns1Explanation == null ? "" : mWrongAns1Explanation;
    }

    public static String getWrongAns2Explanation() {
        return mWrongAns2Explanation == null ? "" : mWrongAns2Explanation;
    }

    public String getQuestionType() {
        return mQuestionType;
    }

    public String getCorrectOption() {
        return mCorrectOption;
    }

    public String getWrongOption1() {
        return mWrongOption1;
    }

    public String getWrongOption2() {
        return mWrongOption2;
    }

    public String[] getImageTags() {
        // Image tags are stored as one '#'-joined string.
        return mImageTag.split("#");
    }

    public boolean isAdaptive() {
        return mIsAdaptive;
    }

    public boolean checkAnswer(String ans) {

		if(ans==null)
			return false;
		
		// "0" and "1" are treated as chosen option values and compared directly with
		// mCorrectOption. Any other input is graded as typed text.
		if (ans.equals("0") || ans.equals("1")) {
            if(ans.equalsIgnoreCase(mCorrectOption)) {
                return true;
            }else {
                return false;
            }
        }else {

            // A3 answers must reproduce the question text. A8 does the same only when the question
            // is adaptive. All other types accept either the correct option or the question text.
            if (mQuestionType.equals("A3")) {
                return removeSpecialChars(ans).equalsIgnoreCase(
                        removeSpecialChars(mQuestion));
            }

            if (mQuestionType.equals("A8")) {
                if (isAdaptive()) {
                    return removeSpecialChars(ans).equalsIgnoreCase(
                            removeSpecialChars(mQuestion));
                } else {
                    return removeSpecialChars(ans).equalsIgnoreCase(
                            removeSpecialChars(mCorrectOption));
                }
            }

            return removeSpecialChars(ans).equalsIgnoreCase(
                    removeSpecialChars(mCorrectOption))
                    || removeSpecialChars(ans).equalsIgnoreCase(
                    removeSpecialChars(mQuestion));
        }
	}
    
    /**
     * Returns true only for a real mistake. An exact match after normalising gives false. A near
     * miss gives false with the typo flag set. An answer made equal by alternative-word
     * substitution gives false with the flag clear. Null input is treated as "".
     */
    public boolean checkWrong(String strInput) {
        typo=false;
        String strInputClean=removeSpecialChars(strInput).toUpperCase(Locale.ENGLISH);

        // Like checkAnswer, A3 grades against the question text instead of the correct option.
        String strAns = mQuestionType.equals("A3") ? mQuestion.toUpperCase(Locale.ENGLISH)
                : mCorrectOption.toUpperCase(Locale.ENGLISH);
        String strAnsClean = removeSpecialChars(strAns);

        // Both cleaned strings end up compared in lowercase inside LVDistance, so the mixed upper
        // and lower casing above does not affect the result.
        if (LVDistance(strAnsClean.trim(), strInputClean.trim().toUpperCase(Locale.ENGLISH)) > 0
                ) {

            if (isTypo(strAnsClean,strInputClean)) {
                typo = true;
                return false;
            }
            else if(ifAlternativeAccepted(strAns.trim().toUpperCase(Locale.ENGLISH) , strInput!=null? strInput.trim().toUpperCase(Locale.ENGLISH) : "")){
                return false;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception thrown during substitution or lookup counts as "not accepted". When substitute
     * changes nothing it returns "", which then fails to match any non-empty answer.
     */
    private boolean ifAlternativeAccepted(String strAns, String strInput) {

        try {
            strInput = removeSpecialCharsAndSpace(substitute(strAns, strInput));

            strAns = removeSpecialCharsAndSpace(strAns);

            return strInput.equalsIgnoreCase(strAns);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private boolean isTypo(String strAns, String strInput)
    {
        typo=false;
        // l is the length of the expected answer, not the input. Answers shorter than 5 characters
        // are never forgiven: "apple" against "aple" is a typo (distance 1), but "cat" against
        // "cut" is not.
        int  l = strAns.trim().length();
        int Dist = LVDistance(removeSpecialChars(strInput), removeSpecialChars(strAns));
        // longer answers tolerate one more wrong letter
        boolean a = (l >= 5 && ((l < 10 && Dist <= 1) || (l >= 10 && Dist <= 2)));
        if (a) {
            typo=true;
        }
        return typo;
    }


    /**
     * At each position where the words differ, it first looks up alternatives for the two-word
     * phrase starting there, then for the single word. A candidate is kept only if it brings the
     * whole input closer to the answer. For example, with answer "DO NOT GO" and input "DONT GO",
     * an alternative "DO NOT" cuts the distance from 2 to 0.
     */
    private String substitute(String strAns, String strInput) {

        String[] answer = strAns.split(" ");
        String[] input = strInput.split(" ");
        String modified = strInput;
        int minLen = Math.min(answer.length, input.length);
        for(int i =0 ; i< minLen ; i++){
            if(! answer[i].equalsIgnoreCase(input[i])) {
                ArrayList<String> substitutes ;
                String condition = input[i];
                substitutes = new ArrayList<>();
                if(i <input.length-1)
                {
                    condition =input[i]+" "+ input[i+1];
                    substitutes = DBHelper.getAlternativeWordsList(condition);
                }

                if(substitutes.isEmpty()) {
                    condition = input[i];
                    substitutes = DBHelper.getAlternativeWordsList(condition);
                }


                if(!substitutes.isEmpty()){
                    for(String aVal: substitutes){

                        // String.replace changes every occurrence of the phrase, not just the one
                        // at position i.
                        String temp = modified.replace(condition, aVal);
                        if( (Math.abs(LVDistance(strAns, temp)) < Math.abs(LVDistance(strAns, modified)))   )
                        {
                           modified =temp;
                            // Re-splits after each kept replacement because a phrase substitute
                            // can change the word count. minLen only shrinks, so the loop never
                            // reads past the new array.
                            input=modified.split(" ");
                            minLen= Math.min(minLen, input.length);
                        }
                    }
                }

            }
        }

        // Returns "" when nothing changed, which tells ifAlternativeAccepted that no substitution
        // helped.
        if(modified.equalsIgnoreCase(strInput))
        {
            modified = "";
        }
        return modified;

    }
    /**
     * Starts as "HINDI" and is only read back through this getter. Question building uses
     * StoreRetrieveDetails for the language instead.
     */
    public String getLang() {
        return language;
    }

    public void setLang(String lang) {
        this.language = lang;
    }

    /**
     * Stricter about spacing than checkAnswer's A3 path in one way and looser in another: spaces
     * and punctuation are both ignored, so "ice cream" matches "icecream".
     */
    public boolean checkAnswerA3(String ans) {
        if(ans!=null){
        return removeSpecialCharsAndSpace(ans).equalsIgnoreCase(
                removeSpecialCharsAndSpace(mQuestion));
        }
        else
            return false;
    }

    /**
     * Filled from the KEYWORD column for cursor-built questions. Daily questions keep the default
     * "".
     */
    public String getKeyWord() {
        return keyWord;
    }
}
