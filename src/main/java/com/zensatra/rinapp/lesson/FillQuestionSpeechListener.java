/*
 * Re-enables the question's speak button once text-to-speech finishes or fails for an utterance.
 * The button's enabled state is the only thing these callbacks change. The fill question passed in
 * is stored alongside the button.
 */
package com.zensatra.rinapp.lesson;

import android.widget.ImageView;

import com.zensatra.rinapp.supportClasses.TTSManager;

/**
 * Speech callback for a fill question; speech end or error re-enables the speak button.
 */
class FillQuestionSpeechListener implements TTSManager.MyUtteranceListener {
    final QuestionUpdates.FillQuestion fillQuestion;
    final ImageView questionSpeak;

    FillQuestionSpeechListener(QuestionUpdates.FillQuestion fillQuestion, ImageView questionSpeak) {
        this.fillQuestion = fillQuestion;
        this.questionSpeak = questionSpeak;
    }

    /**
     * Start of speech is ignored, so the button stays as it was while the utterance plays.
     */
    @Override
    public void onStartOfSpeech(String utteranceId) {

    }

    @Override
    public void onEndOfSpeech(String utteranceId) {
        questionSpeak.setEnabled(true);
    }

    @Override
    public void onErrorInSpeech(String utteranceId) {
        // The error path also re-enables the button, so it is usable again after a failed
        // utterance.
        questionSpeak.setEnabled(true);
    }
}
