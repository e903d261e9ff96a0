/*
 * Plain stand-in for a chart class of the app's in-house framework (com.smart), which no registry
 * serves. Only WeaknessCF.iniChart uses the charts, and nothing calls it: these classes only let
 * that code compile, and draw nothing.
 */
package com.smart.view.chart;

public enum PointStyle {
	CIRCLE
}
