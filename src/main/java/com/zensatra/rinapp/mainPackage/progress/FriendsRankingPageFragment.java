/*
 * Builds the friends ranking tab: it inflates friends_ranking, labels the tab, removes the list
 * dividers and draws a two-track ring chart. onCreateView adds a grey background series and a
 * hidden orange data series to the DecoView, resets it and queues one event that animates the
 * background track to its maximum. onResume reports a screen view to the analytics tracker each
 * time the fragment comes back to the foreground.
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

import at.grabner.circleprogress.CircleProgressView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

public class FriendsRankingPageFragment extends BaseFragment {

    ListView rankListView;
    TextView tabName;
    LinearLayout friendsDotsLayout;
    TextView rank;
    private DecoView mDecoView;
    /**
     * Index returned by addSeries for the background track; the DecoEvent in onCreateView targets
     * it.
     */
    private int mBackIndex;
    private int mSeries1Index;
    int myFriendsRank;
    Boolean mShowUnit = true;
    private CircleProgressView mCircleView;
    private TextView trailingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friends_ranking, container, false);

        Constants.tagScreen("Friends Ranking Page");

        mDecoView = (DecoView) rootView.findViewById(R.id.circleView);
        tabName = (TextView) rootView.findViewById(R.id.tabname);
        tabName.setText("FRIENDS");
        rank = (TextView) rootView.findViewById(R.id.rank);
        trailingText = (TextView) rootView.findViewById(R.id.trailing_text);
        rankListView = (ListView) rootView.findViewById(R.id.rank_list_view);
        friendsDotsLayout = (LinearLayout) rootView.findViewById(R.id.friends_dots_layout);

        rankListView.setDivider(null);
        rankListView.setDividerHeight(0);

        // Runs after every view lookup, so ranking code here can use the bound views.
        setUserRanking();

        // Create background track
        createBackSeries();

        // Create data series track
        createDataSeries(0);

        // createBackSeries must run before this block, because the event below uses mBackIndex,
        // which is only set there.
        mDecoView.executeReset();

        // Moves the background series to 100 of its 0 to 100 range, a full grey ring, starting 100
        // ms later.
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
     * The range is 0 to 100 starting at 0, and the series starts hidden, so no orange arc shows
     * until an event moves it.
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

    @Override
    public void onResume() {
        super.onResume();

        ApplicationClass application = (ApplicationClass) getActivity().getApplication();

        Tracker mTracker = application.getDefaultTracker();

        // The screen name is set on the tracker first so the screen-view hit sent next carries it.
        mTracker.setScreenName("Friends Ranking");
        mTracker.send (new HitBuilders.ScreenViewBuilder().build() );
    }

    private class LongOperation extends AsyncTask<Float, Void, Float> {
        @Override
        protected Float doInBackground(Float... params) {
            // On a background thread this waits 2000 ms, then returns the first argument; an
            // interrupt is printed and the value is still returned. Calling execute with no
            // arguments makes params[0] throw ArrayIndexOutOfBoundsException.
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
