/*
 * Holds one game item and builds sorted lists of items from database cursors for three kinds of
 * game: interview, hot seat and flash card. Each static factory asks the shared DatabaseHelper
 * instance for a cursor for a set id and throws if the cursor has no rows. Otherwise it copies
 * each row's columns into a new GameModel, closes the cursor and sorts the list. Sorting goes
 * through compareTo, which reads fixed character ranges of setId as a level code, a set number or
 * a question number. The nested Level enum maps two-letter level codes and the ints 0–5 to ordered
 * levels.
 */
package com.zensatra.rinapp.game;

import android.database.Cursor;

import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Fields are shared by all game kinds; each factory fills only the fields its game uses and leaves
 * the others null.
 */
public class GameModel implements Comparable<GameModel> {
    /**
     * Two-letter level codes that Level.getLevel matches against characters 2–3 of setId after
     * upper-casing them.
     */
    private static final String ADVANCED_LEVEL = "AL";
    private static final String BEGINNER_LEVEL = "BL";
    private static final String ELEMENTARY_LEVEL = "EL";
    private static final String INTERMEDIATE_LEVEL = "IL";
    private static final String PRE_INT_LEVEL = "PL";
    private static final String UPPER_INT_LEVEL = "UL";
    /**
     * setId holds whichever id column the factory reads, and compareTo derives all of its ordering
     * from it.
     */
    private String qId, question, correctOption, wrongOption, mHint, mWrongReview, mCorrectReview, setId,img,keyword;

    /**
     * interviewType is set only by interviewGameModel, and compareTo uses it on the other model to
     * choose question-number ordering.
     */
    private String questionType, answer, wrongOption2, interviewType;
    private String cardType, definition;
    /**
     * hotSeatModel adds five entries in column order, Hint_1 at index 0 through Hint_5 at index 4,
     * keeping null column values as null entries. The getter returns this same list, so callers'
     * changes show here.
     */
    ArrayList<String> hotSeatHints = new ArrayList<>();

    public String getQId() {
        return qId;
    }

    public void setQId(String qId) {
        this.qId = qId;
    }

    /**
     * Builds interview items for one set, with fields that depend on the "game" column, and
     * returns them in question-number order.
     */
    public static ArrayList<GameModel> interviewGameModel(String setID) throws Exception {
        GameModel question;
        ArrayList<GameModel> modelList;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        Cursor cursorReset = databaseHelper.getInterviewGameSet(setID);
        // An empty result is an error; the cursor is closed before throwing so it is not left
        // open.
        if (cursorReset.getCount() == 0) {
            cursorReset.close();
            throw new Exception("Question does not exist");
        }
        modelList = new ArrayList<>(cursorReset.getCount());
        if (cursorReset.moveToFirst()) {
            do {
                question = new GameModel();
                question.setSetId(cursorReset.getString(cursorReset.getColumnIndex("set_id")));
                question.interviewType = cursorReset.getString(cursorReset.getColumnIndex("game"));
                question.setQuestion(cursorReset.getString(cursorReset.getColumnIndex("QUESTION".toLowerCase(Locale.ENGLISH))));
                // A game value containing "record" keeps only set id, type and question. Any other
                // value also gets the correct option, then either the wrong option and both
                // reviews (values containing "text") or the hint.
                if (!question.interviewType.contains("record")) {
                    question.setCorrectOption(cursorReset.getString(cursorReset.getColumnIndex("correct_option")));

                    if (question.interviewType.contains("text")) {
                        question.wrongOption = cursorReset.getString(cursorReset.getColumnIndex("wrong_option"));
                        question.mWrongReview = cursorReset.getString(cursorReset.getColumnIndex("wrong_review"));
                        question.mCorrectReview = cursorReset.getString(cursorReset.getColumnIndex("correct_review"));
                    } else {
                        question.mHint = cursorReset.getString(cursorReset.getColumnIndex("hint"));
                    }
                }
                modelList.add(question);
            }
            while (cursorReset.moveToNext());
        }
        cursorReset.close();
        // Every element here has interviewType set from the row. When that value is non-null,
        // compareTo orders by the number after character 8 of setId.
        Collections.sort(modelList);
        return modelList;
    }

    /**
     * Builds hot seat items for one set, with the same empty-check, close and sort steps as the
     * other factories.
     */
    public static ArrayList<GameModel> hotSeatModel(String setID) throws Exception {
        GameModel hotseatGame;
        ArrayList<GameModel> modelList;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        Cursor cursorReset = databaseHelper.getHotSeatDetails(setID);
        if (cursorReset.getCount() == 0) {
            cursorReset.close();
            throw new Exception("Question does not exist");
        }
        modelList = new ArrayList<>(cursorReset.getCount());
        if (cursorReset.moveToFirst()) {
            do {
                hotseatGame = new GameModel();
                // The hot seat question id goes into setId, so compareTo sorts by it: by level
                // code and set number, since interviewType stays null.
                hotseatGame.setSetId(cursorReset.getString(cursorReset.getColumnIndex("Hotseat_QID")));
                hotseatGame.setKeyword(cursorReset.getString(cursorReset.getColumnIndex("Keyword")));
                hotseatGame.setDefinition(cursorReset.getString(cursorReset.getColumnIndex("Definition")));
                // Adds to the list the field starts with, so each new item gets exactly these five
                // hints.
                hotseatGame.gethotSeatHints().add(cursorReset.getString(cursorReset.getColumnIndex("Hint_1")));
                hotseatGame.gethotSeatHints().add(cursorReset.getString(cursorReset.getColumnIndex("Hint_2")));
                hotseatGame.gethotSeatHints().add(cursorReset.getString(cursorReset.getColumnIndex("Hint_3")));
                hotseatGame.gethotSeatHints().add(cursorReset.getString(cursorReset.getColumnIndex("Hint_4")));
                hotseatGame.gethotSeatHints().add(cursorReset.getString(cursorReset.getColumnIndex("Hint_5")));
                hotseatGame.setQuestion(cursorReset.getString(cursorReset.getColumnIndex("Question")));
                hotseatGame.setCorrectOption(cursorReset.getString(cursorReset.getColumnIndex("Correct_answer")));
                // The answer explanation column is kept in the wrong-review field.
                hotseatGame.setWrongReview(cursorReset.getString(cursorReset.getColumnIndex("anw_exp")));

                modelList.add(hotseatGame);
            }
            while (cursorReset.moveToNext());
        }
        cursorReset.close();
        Collections.sort(modelList);
        return modelList;
    }

    /**
     * Builds flash card items for one set, mapping table columns onto the generic fields: PREF to
     * questionType, GRAMMAR_PART1 to answer, VOCAB_PART1 to correctOption, and its two
     * wrong-option columns to wrongOption and wrongOption2.
     */
    public static ArrayList<GameModel> flashCardModel(String setID) throws Exception {
        GameModel flashCard;
        ArrayList<GameModel> modelList;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        Cursor cursorReset = databaseHelper.getFlashCardDetails(setID);
        if (cursorReset.getCount() == 0) {
            cursorReset.close();
            throw new Exception("Question does not exist");
        }
        modelList = new ArrayList<>(cursorReset.getCount());
        if (cursorReset.moveToFirst()) {
            do {
                flashCard = new GameModel();
                flashCard.setSetId(cursorReset.getString(cursorReset.getColumnIndex("Flashcards_QID")));
                flashCard.setCardType(cursorReset.getString(cursorReset.getColumnIndex("Card_type")));
                flashCard.setDefinition(cursorReset.getString(cursorReset.getColumnIndex("Definition")));
                flashCard.setQuestion(cursorReset.getString(cursorReset.getColumnIndex("Question")));
                flashCard.setKeyword(cursorReset.getString(cursorReset.getColumnIndex("Keyword")));
                flashCard.setQuestionType(cursorReset.getString(cursorReset.getColumnIndex("PREF")));
                flashCard.setAnswer(cursorReset.getString(cursorReset.getColumnIndex("GRAMMAR_PART1")));
                flashCard.setCorrectOption(cursorReset.getString(cursorReset.getColumnIndex("VOCAB_PART1")));
                flashCard.setWrongOption(cursorReset.getString(cursorReset.getColumnIndex("VOCAB_PART1_O1_WO1")));
                flashCard.setWrongOption2(cursorReset.getString(cursorReset.getColumnIndex("VOCAB_PART1_O1_WO2")));
                flashCard.setImg(cursorReset.getString(cursorReset.getColumnIndex("IMG")));

                modelList.add(flashCard);
            }
            while (cursorReset.moveToNext());
        }
        cursorReset.close();
        Collections.sort(modelList);
        return modelList;
    }


    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String mHint) {
        this.mHint = mHint;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public String getWrongOption() {
        return wrongOption;
    }

    public void setWrongOption(String wrongOption) {
        this.wrongOption = wrongOption;
    }

    public String getCorrectReview() {
        return mCorrectReview;
    }

    public void setCorrectReview(String mCorrectReview) {
        this.mCorrectReview = mCorrectReview;
    }

    public String getWrongReview() {
        return mWrongReview;
    }

    public void setWrongReview(String mWrongReview) {
        this.mWrongReview = mWrongReview;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getWrongOption2() {
        return wrongOption2;
    }

    public void setWrongOption2(String wrongOption2) {
        this.wrongOption2 = wrongOption2;
    }

    public ArrayList<String> gethotSeatHints() {
        return hotSeatHints;
    }

    public void setHotSeatHints(ArrayList<String> hotSeatHints) {
        this.hotSeatHints = hotSeatHints;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * Declaration order matches mValue from 0 to 5, so the enum's natural compareTo, used in
     * sorting, ranks BEGINNER lowest and ADVANCED highest.
     */
    public enum Level {
        BEGINNER(BEGINNER_LEVEL, 0),
        ELEMENTARY(ELEMENTARY_LEVEL, 1),
        PRE_INTERMEDIATE(PRE_INT_LEVEL, 2),
        INTERMEDIATE(INTERMEDIATE_LEVEL, 3),
        UPPER_INTERMEDIATE(UPPER_INT_LEVEL, 4),
        ADVANCED(ADVANCED_LEVEL, 5);

        private String mStringValue;
        private int mValue;


        Level(String stringValue, int intValue) {
            mStringValue = stringValue;
            mValue = intValue;
        }

        /**
         * Maps a level code to its level; any unmatched code falls back to BEGINNER. Because Java
         * switches on the string, a null argument throws.
         */
        public static Level getLevel(String level) {
            switch (level) {
                case BEGINNER_LEVEL:
                    return BEGINNER;
                case ELEMENTARY_LEVEL:
                    return ELEMENTARY;
                case PRE_INT_LEVEL:
                    return PRE_INTERMEDIATE;
                case INTERMEDIATE_LEVEL:
                    return INTERMEDIATE;
                case UPPER_INT_LEVEL:
                    return UPPER_INTERMEDIATE;
                case ADVANCED_LEVEL:
                    return ADVANCED;
                default:
                    return BEGINNER;
            }
        }

        /**
         * Maps 0–5 to the levels in declaration order; any other int falls back to BEGINNER.
         */
        public static Level getLevel(int level) {
            switch (level) {
                case 0:
                    return BEGINNER;
                case 1:
                    return ELEMENTARY;
                case 2:
                    return PRE_INTERMEDIATE;
                case 3:
                    return INTERMEDIATE;
                case 4:
                    return UPPER_INTERMEDIATE;
                case 5:
                    return ADVANCED;
                default:
                    return BEGINNER;
            }
        }

        /**
         * Returns the 0–5 rank given in the constant's constructor.
         */
        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            // Returns the two-letter code, so string concatenation yields the code and not the
            // constant name.
            return mStringValue;
        }
    }

    /**
     * Ordering for Collections.sort in the factories. The branch depends only on the argument's
     * interviewType, not on this object's.
     */
    @Override
    public int compareTo(GameModel model) {
        // A null setId on either side makes the two items equal, so their relative order is left
        // to the stable sort.
        if (model.getSetId() == null || this.setId == null) {
            return 0;
        }
        // Interview items compare by question number. For example, a setId whose characters from
        // index 8 on are "12" ranks before one ending in "3".
        if (model.interviewType != null) {
            return Integer.compare(this.getQNo(), model.getQNo());
        } else {
            // Other items compare by level first: a "BL" code sorts before "AL" because BEGINNER
            // is declared first. Items with equal levels compare by the set number in characters
            // 4–5.
            if (!model.getGameLevel().equals(this.getGameLevel())) {
                return this.getGameLevel().compareTo(model.getGameLevel());
            } else {
                return Integer.compare(this.getSet(), model.getSet());
            }
        }
    }

    private String getCareer() {
        // First two characters of setId, or "" when it is null; setId shorter than two characters
        // makes substring throw.
        return setId == null ? "" : setId.substring(0, 2);
    }

    private Level getGameLevel() {
        // Characters 2–3 of setId, upper-cased, so "il" and "IL" both give INTERMEDIATE; a null
        // setId counts as BEGINNER.
        return setId == null ? Level.BEGINNER : Level.getLevel(setId.substring(2, 4).toUpperCase(Locale.ENGLISH));
    }

    private int getSet() {
        // Characters 4–5 of setId parsed as an int, so "07" gives 7. A non-digit pair throws
        // NumberFormatException.
        return setId == null ? 0 : Integer.parseInt(setId.substring(4, 6));
    }

    private int getQNo() {
        // Parses everything from index 8 to the end of setId. A null setId, or one shorter than 8
        // characters, gives 0.
        return (setId == null || setId.length() < 8) ? 0 : Integer.parseInt(setId.substring(8));
    }

}
