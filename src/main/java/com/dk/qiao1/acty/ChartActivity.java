/*
 * Shows the user's statistics: two animated totals, a trend line for one chosen habit and a trend
 * line for exp. Three separate requests (basic, habit, exp) go out on create and again on
 * pull-to-refresh, and each answer comes back through Success or Failed, keyed by api path, to
 * fill its own view. The habit chart follows currentHabitId, which starts at the first habit in
 * the widget list and changes through a picker dialog. A non-VIP user also sees a guide view that
 * opens the VIP screen.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.db.chart.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.view.LineChartView;
import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiBasicChart;
import com.dk.qiao1.api.ApiExpChart;
import com.dk.qiao1.api.ApiHabitChart;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.BasicChart;
import com.dk.qiao1.model.ChartPoint;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.AnimNumberText;
import com.dk.qiao1.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ChartActivity extends Activity implements OnApiListener {
    private LineChartView chartHabit, chartExp;
    private FontTextView expText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AnimNumberText okTotalText, signTotalText;
    private View habitSelect;
    private FontTextView habitSelectText;
    private AVLoadingIndicatorView loadingHabit, loadingExp;
    /**
     * Stays 0 when there are no habits, which makes getHabitChart send nothing.
     */
    private int currentHabitId;
    private String currentHabitName;
    private View basicView;
    private View guideVipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_chart);
        Util.setStatusBarColor(this);

        basicView = findViewById(R.id.basic_view);
        okTotalText = findViewById(R.id.ok_total);
        signTotalText = findViewById(R.id.sign_total);
        chartHabit = findViewById(R.id.chart_habit);
        chartExp = findViewById(R.id.chart_exp);

        habitSelect = findViewById(R.id.habit_select);
        habitSelectText = findViewById(R.id.habit_select_text);
        loadingHabit = findViewById(R.id.loading_habit);
        loadingExp = findViewById(R.id.loading_exp);
        expText = findViewById(R.id.exp_text);
        guideVipView=findViewById(R.id.vip_guide_view);

        swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Three requests start together; the first answer to arrive, success or failure,
                // turns the refresh spinner off, so it can stop before the others land.
                getBasicChart();
                getHabitChart();
                getExpChart();
            }
        });


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartActivity.this.finish();
            }
        });
        // The exp figure in the label is read once here; a refresh redraws the chart but does not
        // update this text.
        expText.setText("番茄趋势 （" + HabitSharedPre.instance().getInt("exp") + "）");
        // Fetched once and shared by the picker and the initial selection, which is why it is
        // final.
        final ArrayList<Habit> habitList = WidgetHabitUtil.getHabitList();
        habitSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no habits, tapping does nothing.
                if (habitList.size() == 0) return;
                // Item i holds the name of habitList entry i, so the chosen position maps straight
                // back to a habit.
                String[] items = new String[habitList.size()];

                for (int i = 0; i < habitList.size(); i++) {
                    items[i] = habitList.get(i).getName();
                }

                new NDialog(ChartActivity.this).setItems(items)
                        .setItemGravity(Gravity.CENTER)
                        .setItemColor(Color.parseColor("#0d6557"))
                        .setItemHeigh(50)
                        .setItemSize(16)
                        .setDividerHeigh(1)
                        .setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1")).setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() {
                            @Override
                            public void onClick(String text, int position) {
                                TCAgent.onEvent(ChartActivity.this, "Chart_图表统计  切换目标");

                                // Every branch reads the habit at the chosen position; for
                                // example, position 2 selects the third habit in the list.
                                if (position == 0) {
                                    currentHabitId = habitList.get(0).getHabitId();
                                    currentHabitName = habitList.get(0).getName();
                                } else if (position == 1) {
                                    currentHabitId = habitList.get(1).getHabitId();
                                    currentHabitName = habitList.get(1).getName();
                                } else {
                                    currentHabitId = habitList.get(position).getHabitId();
                                    currentHabitName = habitList.get(position).getName();
                                }
                                habitSelectText.setText("目标统计：" + currentHabitName);
                                // The old line is cleared and the loader shown before the request,
                                // so the previous habit's data is not left on screen; Success or
                                // Failed hides the loader.
                                chartHabit.reset();
                                loadingHabit.show();
                                getHabitChart();

                            }
                        }).create(300).show();
            }
        });
        if(HabitSharedPre.instance().getBoolean("isVip")) {
            guideVipView.setVisibility(View.GONE);
        }else {
            guideVipView.setVisibility(View.VISIBLE);
            guideVipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(ChartActivity.this,GetVipActivity.class);
                    // The screen finishes after starting the VIP screen, so going back from there
                    // skips this one.
                    intent.putExtra("rechargeFrom",2);
                    startActivity(intent);
                    ChartActivity.this.finish();
                }
            });
        }
        // Defaults to the first habit so the first load has an id to request.
        if (habitList.size() > 0) {
            currentHabitId = habitList.get(0).getHabitId();
            currentHabitName = habitList.get(0).getName();
            habitSelectText.setText("目标统计：" + currentHabitName);
        } else {
            habitSelectText.setText("未创建目标");
        }
        getBasicChart();
        getHabitChart();
        getExpChart();

    }

    private void getBasicChart() {
        HttpRestClient.api(new ApiBasicChart(), this);
    }

    private void getHabitChart() {
        // Ids of 0 or below are skipped, which covers the no-habit case.
        if (currentHabitId > 0)
            HttpRestClient.api(new ApiHabitChart(currentHabitId), this);
    }

    private void getExpChart() {
        HttpRestClient.api(new ApiExpChart(), this);
    }


    private void loadHabitChart(ArrayList<ChartPoint> list) {
        // An empty or missing list returns early and leaves whatever chart was drawn before;
        // Success still hides the loader.
        if (list == null || list.size() == 0) {
            return;
        }
        // Labels and values go into parallel arrays by index; points ("a",1) and ("b",3) give
        // labels {"a","b"} and values {1f,3f}.
        String[] points = new String[list.size()];
        float[] pointValues = new float[list.size()];

        for (int i = 0; i < list.size(); i++) {
            points[i] = list.get(i).getLabel();
            pointValues[i] = list.get(i).getValue();
        }

        LineSet dataset = new LineSet(points, pointValues);
        // Clearing first keeps earlier datasets from piling up on a refresh.
        chartHabit.reset();
        loadChartView(chartHabit);
        loadHabitChartDataSet(dataset);

        chartHabit.addData(dataset);
        chartHabit.show(new Animation());
    }


    private void loadExpChart(ArrayList<ChartPoint> list) {
        // Same early return as the habit chart: no data keeps the previous exp chart.
        if (list == null || list.size() == 0) {
            return;
        }

        String[] points = new String[list.size()];
        float[] pointValues = new float[list.size()];

        for (int i = 0; i < list.size(); i++) {
            points[i] = list.get(i).getLabel();
            pointValues[i] = list.get(i).getValue();
        }

        // Labels and values go into parallel arrays by index in the same way as the habit chart.
        LineSet dataset = new LineSet(points, pointValues);
        // Clearing first keeps earlier datasets from piling up on a refresh.
        chartExp.reset();
        loadChartView(chartExp);
        loadExpChartDataSet(dataset);

        chartExp.addData(dataset);
        chartExp.show(new Animation());
    }

    /**
     * Both axes and both label rows are switched off, so only the line itself is drawn.
     */
    private void loadChartView(LineChartView chart){
        chart.setAxisColor(ViewUtil.getAttrColor(this, R.attr.color_5));
        chart.setAxisThickness(0);
        chart.setYAxis(false);
        chart.setXAxis(false);
        chart.setLabelsColor(ViewUtil.getAttrColor(this, R.attr.color_5));
        chart.setYLabels(AxisRenderer.LabelPosition.NONE);
        chart.setXLabels(AxisRenderer.LabelPosition.NONE);
    }


    /**
     * The habit line uses larger dots (radius 8, stroke 5) than the exp line (radius 4, stroke 4);
     * the other styling matches.
     */
    private void loadHabitChartDataSet(LineSet dataset) {
        dataset.setDotsColor(ViewUtil.getColor(this, R.color.white));
        dataset.setDotsRadius(8.f);
        dataset.setDotsStrokeThickness(5.f);
        dataset.setDotsStrokeColor(ViewUtil.getAttrColor(this, R.attr.color_4));

        dataset.setThickness(6.f);
        dataset.setColor(ViewUtil.getAttrColor(this, R.attr.color_4));
        dataset.setFill(ViewUtil.getAttrColor(this, R.attr.color_1));
        dataset.setSmooth(true);
    }

    private void loadExpChartDataSet(LineSet dataset) {
        dataset.setDotsColor(ContextCompat.getColor(this, R.color.white));
        dataset.setDotsRadius(4.f);
        dataset.setDotsStrokeThickness(4.f);
        dataset.setDotsStrokeColor(ViewUtil.getAttrColor(this, R.attr.color_4));
        dataset.setThickness(6.f);
        dataset.setColor(ViewUtil.getAttrColor(this, R.attr.color_4));
        dataset.setFill(ViewUtil.getAttrColor(this, R.attr.color_1));
        dataset.setSmooth(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object result) {
        // Any answer, even one for a different chart, ends the pull-to-refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
        if (api.equals("habit/getHabitChart")) {
            // Unchecked cast: the chart requests are expected to return a list of ChartPoint.
            ArrayList<ChartPoint> list = (ArrayList<ChartPoint>) result;
            loadHabitChart(list);
            loadingHabit.hide();
        } else if (api.equals("habit/getExpChart")) {
            ArrayList<ChartPoint> list = (ArrayList<ChartPoint>) result;
            loadExpChart(list);
            loadingExp.hide();
        } else if (api.equals("habit/getBasicChart")) {
            BasicChart basicChart = (BasicChart) result;
            // The totals area shows only once a basic chart request has succeeded.
            basicView.setVisibility(View.VISIBLE);
            // The format prints the value with no decimals, so 12.0 shows as "12".
            okTotalText.showNumberWithAnimation(basicChart.getOkHabitNum(), "%1$01.0f");
            signTotalText.showNumberWithAnimation(basicChart.getSignTotal(), "%1$01.0f");

        }
    }

    @Override
    public void Failed(String api, String error) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, error);
        // The basic chart has no loader, so a failed basic request only shows the toast and leaves
        // that area as it was.
        if (api.equals("habit/getHabitChart")) {
            loadingHabit.hide();
        } else if (api.equals("habit/getExpChart")) {
            loadingExp.hide();
        }
    }
}
