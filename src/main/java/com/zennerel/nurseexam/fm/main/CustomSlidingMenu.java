/*
 * Passes each of its four constructors straight to SlidingMenu and adds no behaviour of its own.
 * It also declares MenuListener, a callback interface whose single method receives the view that
 * has become the active one when the displayed view changes.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.smart.view.slidingmenu.SlidingMenu;

public class CustomSlidingMenu extends SlidingMenu {

    public CustomSlidingMenu(Activity activity, int slidingMenuShadowwidthRes) {
        super(activity, slidingMenuShadowwidthRes);
    }

    public CustomSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingMenu(Context context) {
        super(context);
    }

    public interface MenuListener {
        /**
         * 当前显示的视图改变
         *
         * @param view
         */
        public void onActiveViewChanged(View view);
    }
}
