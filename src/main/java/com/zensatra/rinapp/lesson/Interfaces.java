/*
 * Groups four callback interfaces as nested types. Answer outcomes go to a fragment-side interface
 * and a theme listener, the theme listener also supplies lesson details, and separate interfaces
 * cover bubble events and pause or destroy notices.
 */
package com.zensatra.rinapp.lesson;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

public class Interfaces {


    public interface FragmentInterface {
        void correct(String answer);

        void wrong(String answer);

        void endGame(boolean retry);
    }

    public interface ThemeListener {

        /**
         * Both answer callbacks receive the calling fragment and the answer text and return a
         * boolean result.
         */
        boolean wrong(Fragment callerFragment, String answer);

        boolean right(Fragment callerFragment, String answer);

        String getName();

        String getKeywords();

        Boolean isPlacement();

        void startGame(Fragment callerFragment);


        String getLessonContext();
    }

    public interface BubbleShootInterface {
        void onBubbleFall(boolean isAllBursted);

        /**
         * Reports a selected position, whether it was correct, a question count and the answer
         * text.
         */
        void onSelect(int position, boolean iscorrect, int qCount, String answer);

        Bitmap getSVGCanvas(String color);

    }

    public interface FragmentLifeCycleInterface {
        void onPause();

        void onDestroy();
    }
}
