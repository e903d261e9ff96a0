/*
 * Plain stand-in for a chart class of the app's in-house framework (com.smart), which no registry
 * serves. Only WeaknessCF.iniChart uses the charts, and nothing calls it: these classes only let
 * that code compile, and draw nothing.
 */
package com.smart.view.chart;

public class XYSeriesRenderer {

	public void setColor(int color) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setLineWidth(float width) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setDisplayChartValues(boolean display) {
	}
}
