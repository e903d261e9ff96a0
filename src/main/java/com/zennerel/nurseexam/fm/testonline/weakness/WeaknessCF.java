/*
 * Loads the user's weak knowledge points from the server and shows them as tabs, one per category,
 * above a single shared list. onCreateView inflates the layout and calls initView to find views,
 * initEvent to wire listeners, initData to build the progress dialog, and then send. send must
 * come after initData because it shows that dialog. A reply with status "1" goes to setNetData,
 * which adds the tabs and fills the list with the first category. Selecting a tab swaps the list
 * to that category, and tapping a row opens WeaknessQuestionActivity for that point.
 */
package com.zennerel.nurseexam.fm.testonline.weakness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.FakeFragment;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.chart.BarChart;
import com.smart.view.chart.CategorySeries;
import com.smart.view.chart.ChartFactory;
import com.smart.view.chart.PointStyle;
import com.smart.view.chart.XYMultipleSeriesDataset;
import com.smart.view.chart.XYMultipleSeriesRenderer;
import com.smart.view.chart.XYSeriesRenderer;
import com.smart.view.sliding.SmartSlidingTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeaknessCF extends Fragment implements IInit{

	private View myView;
	private SmartSlidingTabView mAbSlidingTabView;
	private Activity mActivity = null;
	private AsyncHttpUtil mAbHttpUtil = null;
	private ProgressDialog progressDialog;
	private ListView listview;
	private WeakAdapter madapter;

	/**
	 * Holds one entry per category, in response order, so tab position i selects entry i.
	 */
	private ArrayList<weakKnowledgePageEntity> listEntitys;
	/**
	 * Holds the rows currently in the list view, and row click positions index into it. It is
	 * replaced together with the adapter whenever the shown category changes, which keeps the two
	 * aligned.
	 */
	private ArrayList<weakKnowledgeDataEntity> listKnowledgeDataEntitys;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		myView = inflater.inflate(R.layout.cf_weakness_test, null);
		initView();
		initEvent();
		initData();
		send();
		return myView;
	}

	@Override
	public void initView() {
		mAbSlidingTabView = (SmartSlidingTabView) myView
				.findViewById(R.id.slideTabView);
		mAbSlidingTabView.setTabTextColor(android.graphics.Color.rgb(156, 156,
				156));
		mAbSlidingTabView.setTabSelectColor(Color.rgb(231, 90, 49));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);

		listview = (ListView) myView.findViewById(R.id.listview);
	}

	@Override
	public void initEvent() {
		mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Tabs were added in the same loop order as listEntitys, so the page position is
				// also the category index.
				listKnowledgeDataEntitys = listEntitys.get(position).type_dataArray;
				initTestListData(listKnowledgeDataEntitys);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter was built from this same list, so the clicked row position selects
				// the matching point.
				weakKnowledgeDataEntity me = listKnowledgeDataEntitys
						.get(position);
				Intent i = new Intent();
				i.setClass(mActivity, WeaknessQuestionActivity.class);
				// Passes the point's category name, id and percentage string, plus "class" naming
				// this fragment as the caller.
				i.putExtra("type_name", me.type_name);
				i.putExtra("point_id", me.point_id);
				i.putExtra("percentage", me.percentage);
				i.putExtra("class", "WeaknessCF");
				startActivity(i);
			}
		});
	}

	@Override
	public void initData() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("请稍候...");
		// The dialog cannot be closed by an outside touch; only the callback in send dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Rebuilds both lists from scratch on each call. "data" is read as an array of categories,
	 * each with "type_name" and a "type_data" array of points holding "point", "point_id",
	 * "percentage" and "advice" strings. A missing key throws JSONException and stops parsing
	 * there, but tabs and entries added before it stay. For example, two categories with 3 and 2
	 * points give two tabs and a 3-row list.
	 */
	private void setNetData(JSONObject response) {
		listEntitys = new ArrayList<weakKnowledgePageEntity>();
		listKnowledgeDataEntitys = new ArrayList<weakKnowledgeDataEntity>();
		try {
			String status = response.getString("status");
			String msg = response.getString("msg");
			JSONArray jarray = response.getJSONArray("data");
			for (int i = 0; i < jarray.length(); i++) {
				weakKnowledgePageEntity kpe = new weakKnowledgePageEntity();
				kpe.type_name = jarray.getJSONObject(i).getString("type_name");

				kpe.type_dataArray = new ArrayList<weakKnowledgeDataEntity>();
				JSONArray typeDataArray = jarray.getJSONObject(i).getJSONArray(
						"type_data");
				for (int j = 0; j < typeDataArray.length(); j++) {
					weakKnowledgeDataEntity klde = new weakKnowledgeDataEntity();
					// Copies the category name into each point, so the click handler can pass it
					// without looking up the parent entry.
					klde.type_name = kpe.type_name;
					klde.point = typeDataArray.getJSONObject(j)
							.getString("point");
					klde.point_id = typeDataArray.getJSONObject(j).getString(
							"point_id");
					klde.percentage = typeDataArray.getJSONObject(j).getString(
							"percentage");
					klde.advice = typeDataArray.getJSONObject(j).getString(
							"advice");

					kpe.type_dataArray.add(klde);
					listKnowledgeDataEntitys.add(klde);
				}
				listEntitys.add(kpe);
				// Each tab gets only a placeholder fragment; the points are shown in the shared
				// listview, not inside the tab pages.
				mAbSlidingTabView.addItemView(kpe.type_name, new FakeFragment());
			}
			// 无数据时不显示列表
			if (!listEntitys.isEmpty()) {
				// Replaces the flat list of every point built above with the first category's
				// points, so row positions match the first tab.
				listKnowledgeDataEntitys = listEntitys.get(0).type_dataArray;
				initTestListData(listKnowledgeDataEntitys);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a new adapter for the given points first, then turns each percentage string into a
	 * number by removing every "%", so "35%" becomes 35.0, and pairs it with the point text. A
	 * non-numeric percentage throws NumberFormatException, which the empty catch absorbs. Because
	 * the adapter was set before the loop, the list still shows in that case.
	 */
	private void initTestListData(List<weakKnowledgeDataEntity> listEntity) {
		try {
			madapter = new WeakAdapter(getActivity(), listEntity);
			listview.setAdapter(madapter);

			List<double[]> values = new ArrayList<double[]>();
			List<String[]> explains = new ArrayList<String[]>();
			double[] doubles = new double[listEntity.size()];
			String[] strings = new String[listEntity.size()];

			for (int i = 0; i < listEntity.size(); i++) {
				weakKnowledgeDataEntity kde = listEntity
						.get(i);
				String s = kde.percentage.replace("%", "");
				doubles[i] = Double.valueOf(s);
				System.out.println("doubles[i]:" + doubles[i]);
				strings[i] = kde.point;
			}

			// The two arrays always have the same length, and they are added only when listEntity
			// is non-empty.
			if (doubles.length > 0 && strings.length > 0) {
				values.add(doubles);
				explains.add(strings);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Posts userUID as a form body field to the weak-knowledge endpoint under Tools.getServerUrl()
	 * and parses the reply as JSON. The callback dismisses the dialog before anything else. If
	 * there is a result, a status of "1" passes it on to setNetData, and any other status shows
	 * the server's "msg" in a toast. A null result shows a fixed network-failure toast instead.
	 */
	private void send() {
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl()
						+ "/phoneweakknolodge/queryWeakKnolodge.do")
				.setBodyParameter("userUID", Tools.getUserId(mActivity))
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						progressDialog.dismiss();
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("status")
										.getAsString();
								if ("1".equals(status)) {
									// 成功读取数据
									JSONObject obj = new JSONObject(
											result.toString());
									setNetData(obj);
								} else {
									Toast.makeText(mActivity,
											result.get("msg").getAsString(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else {
							Toast.makeText(mActivity, "网络连接失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Sets up one bar-series renderer for each entry in mSeriescolors, of which there is one here.
	 * The chart has fixed axes, x from 0 to 8.5 and y from 0 to 110, panning on X only, zoom
	 * without buttons, and no grid. It fills a dataset from values and explains, then asks
	 * ChartFactory for a bar chart view built from that dataset and renderer.
	 */
	private void iniChart(List<double[]> values, List<String[]> explains) {
		String[] titles = new String[] { "11", "第二组" };
		List<PointStyle> styles = new ArrayList<PointStyle>();
		int[] mSeriescolors = new int[] { // 折线的颜色
		Color.rgb(194, 79, 75) };

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = mSeriescolors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(mSeriescolors[i]);
			r.setFillPoints(true);
			r.setPointStyle(PointStyle.CIRCLE);
			r.setLineWidth(1);// 折点与折点之间的线宽
			r.setChartValuesTextSize(16);// 字体大小
			renderer.addSeriesRenderer(r);
		}
		renderer.setPointSize(2);// 点的大小
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(25);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setChartTitle("答错率");
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(8.5);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(110);
		renderer.setAxesColor(android.graphics.Color.rgb(181, 181, 181));
		renderer.setXLabelsColor(android.graphics.Color.rgb(181, 181, 181));
		renderer.setYLabelsColor(0,
				android.graphics.Color.rgb(51, 181, 181));
		renderer.setLabelsColor(android.graphics.Color.GRAY);
		renderer.setTextTypeface("sans_serif", Typeface.BOLD);
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);// 是否显示折点上的值
		renderer.setXLabels(8);// X轴除0点外的刻度线数目
		renderer.setYLabels(10);// Y轴除0点外的刻度线数目
		renderer.setXLabelsAlign(Paint.Align.CENTER);// X轴的值，居中显示
		renderer.setYLabelsAlign(Paint.Align.LEFT);//以刻度为中心居中，Y轴的值居左显示
		renderer.setPanEnabled(true, false);// 设置X轴上可移动
		renderer.setZoomEnabled(true);
		renderer.setZoomButtonsVisible(false);// 设置放大（＋）缩小（-）按钮，默认为ture可见
		renderer.setZoomRate(1.1F);
		renderer.setBarSpacing(0.5);
		renderer.setScaleLineEnabled(true);// 设置显示测量单位，默认为false即不显示
		renderer.setScaleRectHeight(60);// 缩放窗口中矩形边框的高度
		renderer.setScaleRectWidth(150);// 缩放窗口中矩形边框的宽度
		renderer.setScaleCircleRadius(35);// 缩放窗口中圆的半径
		renderer.setExplainTextSize1(20);// 图例显示字大小
		renderer.setExplainTextSize2(20);// 图例值显示字大小
		double[] ds = { 100, 75, 50, 25 };
		int[] is = { Color.rgb(100, 255, 255), Color.rgb(100, 255, 255),
				Color.rgb(0, 255, 255), Color.rgb(0, 255, 255) };
		renderer.setShowGrid(false);// 是否显示网格线
		renderer.setDisplayValue0(true);

		XYMultipleSeriesDataset mXYMultipleSeriesDataset = new XYMultipleSeriesDataset();
		// The loop bound is the colour count, so values and explains must each hold at least that
		// many entries, and each values array must be no longer than its explains array, because
		// e[k] is read for every v[k].
		for (int i = 0; i < length; i++) {
			double[] v = values.get(i);
			String[] e = explains.get(i);
			CategorySeries series = new CategorySeries(e[i]);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				// Every bar is added in red, labelled with the point text at the same index as its
				// value.
				series.add(v[k], Color.RED, e[k]);
			}
			mXYMultipleSeriesDataset.addSeries(series.toXYSeries());
		}
		renderer.setApplyBackgroundColor(false);// 背景是否应用颜色
		renderer.setBackgroundColor(Color.rgb(222, 222, 200)); // 背景颜色
		renderer.setMarginsColor(Color.rgb(255, 255, 255));// 边际与屏幕的颜色
		ChartFactory.getBarChartView(mActivity,
				mXYMultipleSeriesDataset, renderer, BarChart.Type.DEFAULT);
	}

	/**
	 * Binds each point to a row that shows the point text after a fixed prefix, the percentage
	 * string as received, and the advice.
	 */
	private class WeakAdapter extends BaseListAdapter<weakKnowledgeDataEntity> {

		public WeakAdapter(Context context,
				List<weakKnowledgeDataEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its three TextViews are looked up once and stored in the
			// tag. Recycled rows reuse that holder instead of searching the views again.
			if (convertView == null) {
				convertView = getmInflater().inflate(
						R.layout.view_weakness_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.errorRate = (TextView) convertView.findViewById(R.id.errorRate);
				holder.suggestion= (TextView) convertView.findViewById(R.id.suggestion);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			weakKnowledgeDataEntity e = getList().get(position);

			holder.title.setText("薄弱点：" + e.point);

			// Shows the unparsed percentage string, unlike the numbers derived in
			// initTestListData.
			holder.errorRate.setText(e.percentage);
			holder.suggestion.setText(e.advice);

			return convertView;
		}

		private class ViewHolder {
			private TextView title;
			private TextView errorRate;
			private TextView suggestion;
		}
	}

	/**
	 * One category: its name and its points, both in response order.
	 */
	private class weakKnowledgePageEntity {
		public String type_name;
		public ArrayList<weakKnowledgeDataEntity> type_dataArray;
	}

	/**
	 * One weak point, with every field kept as the string read from the response.
	 */
	private class weakKnowledgeDataEntity {
		public String type_name;
		public String point;
		public String point_id;
		public String percentage;
		public String advice;
	}
}
