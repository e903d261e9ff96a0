/*
 * Stand-in for the side menu of the app's in-house framework (com.smart), which no registry
 * serves. It hands the work to the support library's DrawerLayout: the first child is the
 * content, a child with layout_gravity start or end is the menu that slides in beside it.
 */
package com.smart.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class SlidingMenu extends DrawerLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** shadowWidthRes: a dimension resource, the depth of the menu's shadow over the content. */
	public SlidingMenu(Activity activity, int shadowWidthRes) {
		super(activity);
		setDrawerElevation(activity.getResources().getDimension(shadowWidthRes));
	}

	public boolean isMenuShowing() {
		return isDrawerOpen(GravityCompat.START) || isDrawerOpen(GravityCompat.END);
	}

	/** Closes the menu so that the content shows. */
	public void showContent() {
		closeDrawers();
	}
}
