/*
 * Wraps one TextToSpeech engine bound to Constants.ttsPackageName. getInstance builds it only if
 * that engine is installed. Otherwise it opens the engine's store page, using the market URI with
 * the web URL as fallback, and returns null. onInit tries English for the stored country, then UK,
 * US and plain English, reports the outcome to the static InitListener, and sets an offline voice.
 * speak sets the rate and voice, flushes the queue and forwards progress events to the latest
 * MyUtteranceListener. clearInstance shuts the engine down and resets the static state so the next
 * getInstance builds a fresh one.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.widget.Toast;

import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

public class TTSManager implements TextToSpeech.OnInitListener {

    /**
     * Stays null if the constructor's creation throws, since that exception is only printed.
     */
    private TextToSpeech tts;
    private static TTSManager ttsInstance;
    /**
     * Static and replaced on every getInstance call, so the no-argument overload sets it to null
     * and later init results are then not reported.
     */
    private static InitListener initListener;
    private StoreRetrieveDetails storeRetrieveDetails;

    public interface InitListener {
        void onSuccess();

        void onFailed();
    }

    private TTSManager() {
        try {

            tts = new TextToSpeech(ApplicationClass.getContext(), this, Constants.ttsPackageName);
            storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TTSManager getInstance(InitListener init) {
        // The reference is read back at once, so initListener holds the listener itself.
        initListener = new WeakReference<>(init).get();
        if (ttsInstance == null) {
            if (Constants.isGoogleTTSNotInstalled()) {
                try {
                    Intent tts_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.ttsPackageName));
                    tts_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationClass.getContext().startActivity(tts_intent);
                } catch (ActivityNotFoundException e) {
                    Intent tts_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.ttsPackageName));
                    tts_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationClass.getContext().startActivity(tts_intent);
                }
            } else
                ttsInstance = new TTSManager();
        }
        // Null when the engine was missing and the store page was opened instead.
        return ttsInstance;
    }

    public static TTSManager getInstance() {
        return TTSManager.getInstance(null);
    }

    /**
     * Stops speech first, then shuts the engine down and clears the singleton and both listeners.
     */
    public void clearInstance() {
        stop();
        if (tts != null)
            tts.shutdown();
        ttsInstance = null;
        myUtteranceListener = null;
        initListener = null;
        tts = null;
    }

    /**
     * Picks the first voice whose locale equals English with the stored country and that needs no
     * network, or any such voice when a network is available. Gender is not checked; the body
     * matches getFemaleVoice. If nothing matches, it returns the first voice in set iteration
     * order, or the engine default if that throws.
     */
    private Voice getMaleVoice(Locale inputLocal) {
        // returns the first usable voice for the locale
        if (inputLocal == null)
            inputLocal = new Locale("en",storeRetrieveDetails.getLocale());

        try {
            Set<Voice> voices = tts.getVoices();
            for (Voice v : voices) {
                if (v.getLocale().equals(inputLocal))
                    // Check for a network connection
                    if (Constants.isNetworkAvailable() || !v.isNetworkConnectionRequired())
                        return v;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return tts.getVoices().iterator().next();
        } catch (Exception e) {
            e.printStackTrace();
            return tts.getDefaultVoice();
        }
    }

    /**
     * Exact name match, with the same first-voice or default fallback as the locale pickers.
     */
    private Voice getVoice(String name) {
        // returns the voice with the given name
        try {
            Set<Voice> voices = tts.getVoices();
            for (Voice v : voices) {
                if (v.getName().equals(name))
                    return v;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return tts.getVoices().iterator().next();
        } catch (Exception e) {
            e.printStackTrace();
            return tts.getDefaultVoice();
        }
    }

    private Voice getFemaleVoice(Locale inputLocal) {
        // returns the first usable voice for the locale
        if (inputLocal == null)
            inputLocal = new Locale("en", storeRetrieveDetails.getLocale());

        try {
            Set<Voice> voices = tts.getVoices();
            for (Voice v : voices) {
                if (v.getLocale().equals(inputLocal))
                    // Check for a network connection
                    if (Constants.isNetworkAvailable() || !v.isNetworkConnectionRequired())
                        return v;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return tts.getVoices().iterator().next();
        } catch (Exception e) {
            e.printStackTrace();
            return tts.getDefaultVoice();
        }
    }

    /**
     * Unlike the male and female pickers, it ignores current connectivity and accepts only voices
     * that need no network.
     */
    private Voice getOfflineVoice(Locale inputLocal) {
        if (inputLocal == null)
            inputLocal = new Locale("en", storeRetrieveDetails.getLocale());

        try {
            Set<Voice> voices = tts.getVoices();
            for (Voice v : voices) {
                if (v.getLocale().equals(inputLocal))
                    if (!v.isNetworkConnectionRequired())
                        return v;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return tts.getVoices().iterator().next();
        } catch (Exception e) {
            e.printStackTrace();
            return tts.getDefaultVoice();
        }
    }

    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                // Tries en with the stored country code first. Each LANG_MISSING_DATA or
                // LANG_NOT_SUPPORTED result falls through to the next choice: UK, then US, then
                // plain en.
                int result = tts.setLanguage(new Locale("en", storeRetrieveDetails.getLocale()));

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = tts.setLanguage(Locale.UK);

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        result = tts.setLanguage(Locale.US);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            result = tts.setLanguage(new Locale("en"));
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                // All four locales failed. The static flag is cleared, the
                                // listener is told, and the engine's data installer opens; the
                                // new-task flag is needed because it starts from the application
                                // context.
                                Timber.e( "TTS This Language is not available, attempting download");
                                BaseFragmentActivity.ttsInitializeSuccess = false;
                                if (initListener != null)
                                    initListener.onFailed();
                                Intent installIntent = new Intent();
                                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Toast.makeText(ApplicationClass.getContext(), "Please download english language", Toast.LENGTH_LONG).show();
                                ApplicationClass.getContext().startActivity(installIntent);
                            } else {
                                languageSet();
                            }
                        } else {
                            languageSet();
                        }
                    } else {
                        languageSet();
                    }
                } else {
                    languageSet();
                }

                // setVoice exists only from API 21, and it runs even after the failure branch
                // above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    tts.setVoice(getOfflineVoice(null));
                }
                tts.setOnUtteranceProgressListener(utteranceListening);
            } else {
                Timber.e( "TTS Initialization Failed!");
                // Clearing the singleton lets the next getInstance create a new engine.
                ttsInstance = null;
                if (initListener != null)
                    initListener.onFailed();
                Toast.makeText(ApplicationClass.getContext(), "TTs Initialization failed," +
                        "Please close the app and restart it again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e( "TTS catch");
            ttsInstance = null;
        }
    }

    private void languageSet() {
        if (initListener != null) {
            initListener.onSuccess();
        }
    }


    private MyUtteranceListener myUtteranceListener;

    public interface MyUtteranceListener {
        void onStartOfSpeech(String utteranceId);

        void onEndOfSpeech(String utteranceId);

        void onErrorInSpeech(String utteranceId);
    }

    /**
     * Also stops and releases ServerHelper's media player when it is playing. Any exception is
     * only logged.
     */
    public void stop() {
        try {
            if (tts != null)
                tts.stop();
            if (ServerHelper.getInstance().mediaPlayer != null && ServerHelper.getInstance().mediaPlayer.isPlaying()) {
                ServerHelper.getInstance().mediaPlayer.stop();
                ServerHelper.getInstance().mediaPlayer.release();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public boolean isLangSupported(String language) {
        // Locale uses the ISO country code GB, so UK is mapped to it. language must not be null.
        if (language.equalsIgnoreCase("UK")) language = "GB";
        // Calling setLanguage changes the engine's active language, not just a query.
        int result = tts.setLanguage(new Locale("en", language));
        return result != TextToSpeech.LANG_MISSING_DATA
                && result != TextToSpeech.LANG_NOT_SUPPORTED;
    }

    /**
     * Forwards to whichever listener the latest speak call stored. The null checks cover
     * clearInstance and speak calls with no listener.
     */
    private UtteranceProgressListener utteranceListening = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            if (myUtteranceListener != null)
                myUtteranceListener.onStartOfSpeech(utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            if (myUtteranceListener != null)
                myUtteranceListener.onEndOfSpeech(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            if (myUtteranceListener != null)
                myUtteranceListener.onErrorInSpeech(utteranceId);
        }

    };

    public void speak(String text, String sex, float speed,
                      MyUtteranceListener listener) {
        try {
            // Low volume only shows a warning; speech still goes ahead.
            if (Constants.isLowVolume()) {
                Toast.makeText(ApplicationClass.getContext(),
                        "Please increase your volume to understand the sentence better",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any callback arriving after this line goes to the new listener, whichever utterance it
        // belongs to.
        myUtteranceListener = new WeakReference<>(listener).get();

        HashMap<String, String> myHashAlarm = new HashMap<>();
        // Every utterance uses the same id, so listeners cannot tell utterances apart by it. The
        // key matches TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, which lets progress events fire.
        myHashAlarm.put("utteranceId", "UniqueID");

        tts.setOnUtteranceProgressListener(utteranceListening);

        tts.setSpeechRate(speed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A gendered voice is picked only when a stored gender exists and a network is
            // available; otherwise an offline voice is used. A sex other than male or female
            // leaves the voice unchanged.
            if (!storeRetrieveDetails.getUserGenderWithoutDefault().equalsIgnoreCase("") && Constants.isNetworkAvailable()) {
                if (sex.equalsIgnoreCase("male")) {
                    tts.setVoice(getMaleVoice(null));
                } else if (sex.equalsIgnoreCase("female")) {
                    tts.setVoice(getFemaleVoice(null));
                }
            } else tts.setVoice(getOfflineVoice(null));
        }
        // If the chosen voice's locale is not English for the stored country (or before API 21, if
        // the language string lacks that country), the language falls back to plain English.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (tts.getVoice() != null && !tts.getVoice().getLocale().equals(new Locale("en", storeRetrieveDetails.getLocale()))) {
                tts.setLanguage(Locale.ENGLISH);
            }
        } else {
            if (tts.getLanguage() != null && !tts.getLanguage().toString().contains(storeRetrieveDetails.getLocale())) {
                tts.setLanguage(Locale.ENGLISH);
            }
        }
        // QUEUE_FLUSH drops any speech still queued or playing before this text starts.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
    }
}
