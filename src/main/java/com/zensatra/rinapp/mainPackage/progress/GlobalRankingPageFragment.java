/*
 * Builds the global ranking tab from global_ranking: it labels the tab, binds the ring chart, its
 * surrounding layouts, the rank text and the rank list, and hides the list dividers. onCreateView
 * then adds a grey background series and a hidden orange data series to the DecoView, resets the
 * chart and queues one event that fills the background track. onResume sends a "Global Ranking"
 * screen view to the analytics tracker each time the fragment resumes.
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
import android.widget.RelativeLayout;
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

public class GlobalRankingPageFragment extends BaseFragment {

    RelativeLayout trailingTextLayout;
    TextView trailingText;
    RelativeLayout circleViewLayout;
    ListView rankListView;
    TextView tabName;
    LinearLayout globalDotsLayout;
    TextView rank;
    int myGlobalRank;
    private DecoView mDecoView;
    private int mBackIndex;
    private int mSeries1Index;
    Boolean mShowUnit = true;

    @Override
    public void onResume(){
        super.onResume();

        // Get tracker.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();

        // The cast above requires the Application to be an ApplicationClass; otherwise a
        // ClassCastException is thrown before any hit is sent.
        Tracker mTracker = application.getDefaultTracker();

        // Setting the screen name first makes the screen-view hit built next report it.
        mTracker.setScreenName("Global Ranking");
        mTracker.send (new HitBuilders.ScreenViewBuilder().build() );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.global_ranking, container, false);

        Constants.tagScreen("Global Ranking Page");

        tabName = (TextView) rootView.findViewById(R.id.tabname);
        tabName.setText("GLOBAL");
        mDecoView = (DecoView) rootView.findViewById(R.id.circleView);
        circleViewLayout=(RelativeLayout)rootView.findViewById(R.id.circle_view_layout);
        trailingTextLayout=(RelativeLayout)rootView.findViewById(R.id.trailing_text_layout);
        trailingText = (TextView) rootView.findViewById(R.id.trailing_text);
        rank = (TextView) rootView.findViewById(R.id.rank);
        rankListView = (ListView) rootView.findViewById(R.id.rank_list_view);

        // A null divider with zero height leaves the rows touching, with no separator line.
        rankListView.setDivider(null);
        rankListView.setDividerHeight(0);

        // Called only after every findViewById above, so the views it may touch are already bound.
        setUserRanking();

        // Create background track
        createBackSeries();

        // Create data series track
        createDataSeries(0);

        mDecoView.executeReset();

        // Animates series mBackIndex to 100, the top of its 0 to 100 range, after a 100 ms delay;
        // createBackSeries sets that index, so it must run before this event is built.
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

    /**
     * Built with a range of 0 to 100 starting at 0 and hidden at first; mSeries1Index records
     * where addSeries placed it.
     */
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
            // getActivity() is read on the worker thread, so the task needs the fragment attached
            // while it runs, or this line throws NullPointerException.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            // Blocks the worker for 2000 ms; on interrupt the stack trace is printed and params[0]
            // is still returned.
            try {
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
    }
}
