/*
 * Plain stand-in for a chart class of the app's in-house framework (com.smart), which no registry
 * serves. Only WeaknessCF.iniChart uses the charts, and nothing calls it: these classes only let
 * that code compile, and draw nothing.
 */
package com.smart.view.chart;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setPointSize(float size) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setChartTitle(String title) {
	}

	public void setXAxisMin(double min) {
	}

	public void setXAxisMax(double max) {
	}

	public void setYAxisMin(double min) {
	}

	public void setYAxisMax(double max) {
	}

	public void setAxesColor(int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setTextTypeface(String typefaceName, int style) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomRate(float rate) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setScaleLineEnabled(boolean enabled) {
	}

	public void setScaleRectHeight(float height) {
	}

	public void setScaleRectWidth(float width) {
	}

	public void setScaleCircleRadius(float radius) {
	}

	public void setExplainTextSize1(float size) {
	}

	public void setExplainTextSize2(float size) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setDisplayValue0(boolean display) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setMarginsColor(int color) {
	}
}
