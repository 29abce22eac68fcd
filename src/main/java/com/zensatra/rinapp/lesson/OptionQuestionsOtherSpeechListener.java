/*
 * Re-enables an option question's speak button when speech for an utterance ends or fails. Speech
 * start changes nothing. The stored option question is kept with the button but is not read by
 * these callbacks.
 */
package com.zensatra.rinapp.lesson;

import android.widget.ImageView;

import com.zensatra.rinapp.supportClasses.TTSManager;

/**
 * Speech callback for an option question; speech end or error re-enables the speak button.
 */
class OptionQuestionsOtherSpeechListener implements TTSManager.MyUtteranceListener {
    final QuestionUpdates.OptionQuestions optionQuestions;
    final ImageView questionSpeak;

    OptionQuestionsOtherSpeechListener(QuestionUpdates.OptionQuestions optionQuestions, ImageView questionSpeak) {
        this.optionQuestions = optionQuestions;
        this.questionSpeak = questionSpeak;
    }

    @Override
    public void onStartOfSpeech(String utteranceId) {

    }

    @Override
    public void onEndOfSpeech(String utteranceId) {
        questionSpeak.setEnabled(true);
    }

    @Override
    public void onErrorInSpeech(String utteranceId) {
        // Failure is handled like normal completion, so a failed utterance still leaves the button
        // enabled.
        questionSpeak.setEnabled(true);
    }
}
