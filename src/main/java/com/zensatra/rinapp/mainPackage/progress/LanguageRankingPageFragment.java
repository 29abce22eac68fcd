/*
 * Builds the language ranking tab from language_ranking: it labels the tab, binds the ring chart,
 * rank text, dots row, trailing text and rank list, and hides the list dividers. setUserRanking
 * then shows or hides the dots and trailing text according to myLangRank. After that the ring gets
 * a grey background series and a hidden orange data series, and one event fills the background
 * track. onResume sends a screen-view hit to the analytics tracker.
 */
package com.zensatra.rinapp.mainPackage.progress;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

public class LanguageRankingPageFragment extends BaseFragment {

    ListView rankListView;
    TextView tabName;
    LinearLayout langDotsLayout;
    TextView rank;
    TextView trailingText;
    private DecoView mDecoView;
    private int mBackIndex;
    private int mSeries1Index;
    /**
     * Rank compared in setUserRanking; as an int field it starts at 0, which takes the first
     * branch there.
     */
    int myLangRank;

    Boolean mShowUnit = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.language_ranking, container, false);

        Constants.tagScreen("Language Ranking Page");

        tabName = (TextView) rootView.findViewById(R.id.tabname);
        tabName.setText("LANGUAGE");
        mDecoView = (DecoView) rootView.findViewById(R.id.circleView);
        rank = (TextView) rootView.findViewById(R.id.rank);
        langDotsLayout = (LinearLayout) rootView.findViewById(R.id.lang_dots_layout);
        trailingText = (TextView) rootView.findViewById(R.id.trailing_text);
        rankListView = (ListView) rootView.findViewById(R.id.rank_list_view);

        rankListView.setDivider(null);
        rankListView.setDividerHeight(0);

        // Must follow the lookups of langDotsLayout and trailingText above, since setUserRanking
        // changes both and would throw NullPointerException on unbound views.
        setUserRanking();

        // Create background track
        createBackSeries();

        // Create data series track
        createDataSeries(0);

        mDecoView.executeReset();

        // Moves the background series, found by the index createBackSeries stored, to 100 of 0 to
        // 100 after 100 ms, drawing a full grey ring.
        mDecoView.addEvent(new DecoEvent.Builder(100)
                .setIndex(mBackIndex)
                .setDelay(100)
                .build());

        return rootView;
    }

    private void createBackSeries() {
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFE2E2E2"))
                .setRange(0, 100, 0)
                .setInitialVisibility(true)
                .build();

        mBackIndex = mDecoView.addSeries(seriesItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        ApplicationClass application = (ApplicationClass) getActivity().getApplication();

        Tracker mTracker = application.getDefaultTracker();

        // The name is set before send so the hit carries this screen name.
        mTracker.setScreenName("Language Ranking Page");
        mTracker.send (new HitBuilders.ScreenViewBuilder().build() );
    }

    private void createDataSeries(final float arc) {
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#FFFF8800"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .build();

        seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }

            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
            }
        });

        mSeries1Index = mDecoView.addSeries(seriesItem1);
    }

    private class LongOperation extends AsyncTask<Float, Void, Float> {

        @Override
        protected Float doInBackground(Float... params) {
            // getActivity() runs on the worker thread and returns null once the fragment is
            // detached, which makes this call throw.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            try {
                // Waits 2000 ms; an interrupt only prints the trace, and params[0] is returned
                // either way.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Float result) {
        }
    }

    public void setUserRanking(){

        // Ranks of 10 or below, including 0 and negatives, hide both the dots row and the trailing
        // text; INVISIBLE keeps their space in the layout.
        if(myLangRank <= 10){
            langDotsLayout.setVisibility(View.INVISIBLE);
            trailingText.setVisibility(View.INVISIBLE);
        }
        else if(myLangRank <= 11){
            trailingText.setVisibility(View.INVISIBLE);
        }
        else {
            // Rank 12 and up keeps both views visible and sets this label; setText shows the
            // string exactly as written.
            trailingText.setText("Trailing By %d pts");
        }
    }
}
