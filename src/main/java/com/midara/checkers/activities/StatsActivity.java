/*
 * Reads win, draw and loss counts for four difficulty levels from PrefUtils and draws them as
 * three bar series, each with its own colour, plus a legend and fixed axes. initViews builds each
 * series through makeSeries and tracks the highest bar to size the Y axis. When nothing has been
 * recorded, it swaps the graph for an empty-state text. Leaving the screen reports the Statistics
 * menu button as completed.
 */
package com.midara.checkers.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.Outcome;
import com.midara.checkers.util.ButtonMenu;
import com.midara.checkers.util.PrefUtils;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

/**
 * Shows statistics bar chart created with GraphView library
 */
public class StatsActivity extends BaseActivity {

    /**
     * Created in onCreate before initViews, which reads every count through it.
     */
    private PrefUtils prefUtils;


    private void initViews(GraphView graphView, TextView emptyTextView) {

        //////////////// SERIES ////////////////

        // Losses
        BarGraphSeries<DataPoint> series = makeSeries(ContextCompat.getColor(this, R.color.statsLossesColor), "Losses", prefUtils.getOutcomeCount(1, Outcome.LOSE), prefUtils.getOutcomeCount(2, Outcome.LOSE), prefUtils.getOutcomeCount(3, Outcome.LOSE), prefUtils.getOutcomeCount(4, Outcome.LOSE));
        // The counts for levels 1 to 4 become the points at x = 1 to 4 inside makeSeries.
        graphView.addSeries(series);
        // Clamped at 0 so maxY never goes negative; it then becomes the running maximum across all
        // three series.
        double maxY = Math.max(0, series.getHighestValueY());

        // Draws
        series = makeSeries(ContextCompat.getColor(this, R.color.statsDrawsColor), "Draws", prefUtils.getOutcomeCount(1, Outcome.DRAW), prefUtils.getOutcomeCount(2, Outcome.DRAW), prefUtils.getOutcomeCount(3, Outcome.DRAW), prefUtils.getOutcomeCount(4, Outcome.DRAW));
        graphView.addSeries(series);
        maxY = Math.max(maxY, series.getHighestValueY());

        // Wins
        series = makeSeries(ContextCompat.getColor(this, R.color.statsWinsColor), "Wins",
                prefUtils.getOutcomeCount(1, Outcome.WIN), prefUtils.getOutcomeCount(2, Outcome.WIN), prefUtils.getOutcomeCount(3, Outcome.WIN), prefUtils.getOutcomeCount(4, Outcome.WIN));
        graphView.addSeries(series);
        maxY = Math.max(maxY, series.getHighestValueY());


        //////////////// VIEWPORT ////////////////

        Viewport viewport = graphView.getViewport();
        viewport.setXAxisBoundsManual(true);
        // Half a unit on either side of x = 1..4 keeps the first and last bar groups fully inside
        // the plot.
        viewport.setMinX(0.5);
        viewport.setMaxX(4.5);

        viewport.setYAxisBoundsManual(true);
        viewport.setMinY(0.0);
        // 1.5 of headroom above the tallest bar leaves room for the value drawn on top; a highest
        // count of 7 gives a Y range of 0 to 8.5.
        viewport.setMaxY(maxY + 1.5);


        //////////////// LABELS ////////////////

        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
        // The nine labels are spread evenly over 0.5..4.5, one every 0.5, so the named ones land
        // on x = 1, 2, 3 and 4 and the blanks fall between groups.
        staticLabelsFormatter.setHorizontalLabels(new String[]{"", "Easy", "", "Medium", "", "Hard", "", "Expert", ""});
        GridLabelRenderer gridLabelRenderer = graphView.getGridLabelRenderer();
        gridLabelRenderer.setLabelFormatter(staticLabelsFormatter);
        gridLabelRenderer.setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        gridLabelRenderer.setLabelsSpace(3);

        //////////////// LEGEND ////////////////

        graphView.getLegendRenderer().setVisible(true);
        graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);


        //////////////// EMPTY CASE ////////////////

        if (maxY == 0) {
            graphView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one series with a point per level at x = 1 to 4, the given colour and legend title,
     * and values drawn above the bars.
     */
    private static BarGraphSeries<DataPoint> makeSeries(int color, String name,
                                                        int easy, int medium, int hard, int expert) {
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(new DataPoint[]{
                new DataPoint(1, easy),
                new DataPoint(2, medium),
                new DataPoint(3, hard),
                new DataPoint(4, expert)
        });
        series.setSpacing(30);
        series.setDrawValuesOnTop(true);
        series.setColor(color);
        series.setTitle(name);
        return series;
    }

    @Override
    protected String getInitialTitle() {
        return getString(R.string.title_statistics);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stats;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefUtils = new PrefUtils(this);
        initViews(findViewById(R.id.graph), findViewById(R.id.tv_empty_stats));
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy; HbiEventSender maps Statistics to a back_clicked menu
        // completion.
        HbiStatistics.Events.getSender().menuButtonCompleted(ButtonMenu.Statistics);
        super.onDestroy();
    }
}
