/*
 * Hosts the side menu list and reports which row was tapped. On view creation it pairs each title
 * from R.array.grid_view_titles with the icon at the same index in ICON_RES and shows them through
 * LeftMenuAdapter. An item click passes the row position to the MenuListSelectedListener given
 * through setListener. The host must be a MainActivity, because onCreateView casts the activity to
 * that type.
 */
package com.zennerel.nurseexam.fm.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends Fragment{
	
	private MainActivity mActivity = null;
	private LeftMenuAdapter mAdapter;
	private ListView mMenuListView;
	private ImageView sunshineView;
	private ImageView mUserPhoto;
	private RelativeLayout loginLayout = null;
	private TextView mNameText, mUserPoint;
	
	private OnChangeViewListener mOnChangeViewListener;
	
	public static interface OnChangeViewListener{
		public void onChangeView(int prePageIndex, int currentPageIndex);
	}

	
	private MenuListSelectedListener mListener;

	/**
	 * Icons are matched to titles by index, so the order here must follow the title array. There
	 * are nine entries, so a tenth title would throw ArrayIndexOutOfBoundsException at the
	 * setIconRes call below.
	 */
	private final int[] ICON_RES = new int[] { R.drawable.sy, R.drawable.zxdt, 
			R.drawable.wdct, R.drawable.cjpm, R.drawable.brzs,
			R.drawable.wdjh, R.drawable.sppx, R.drawable.xxzx, R.drawable.grsz};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The cast fails with ClassCastException if this fragment is attached to any other
		// activity. startAnimation also needs this field, so call it only after the view is
		// created.
		mActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.main_menu, null);
		mMenuListView = (ListView) view.findViewById(R.id.menu_list);
		final List<LeftMenuEntity> mChilds = new ArrayList<LeftMenuEntity>();
		String[] titles = mActivity.getResources().getStringArray(R.array.grid_view_titles);
		for (int i = 0; i < titles.length; i++) {
			LeftMenuEntity e = new LeftMenuEntity();
			e.setName(titles[i]);
			e.setIconRes(ICON_RES[i]);
			mChilds.add(e);
		}
		mAdapter = new LeftMenuAdapter(mActivity, mChilds);
		mMenuListView.setAdapter(mAdapter);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is passed on as is, so index 0 is the first title. setListener must
				// have been called before the first tap, or this call throws NullPointerException.
				mListener.onMenuListSelectedListener(position);
			}
		});
		return view;
	}
	
	public void setOnChangeViewListener(OnChangeViewListener onChangeViewListener){
		this.mOnChangeViewListener = onChangeViewListener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initMenu(){
	}
	

	/**
	 * Spins v one full turn around its own center. Each turn lasts 2000 ms and decelerates, and a
	 * repeat count of 5 adds five turns to the first, giving six turns over about 12 seconds. It
	 * uses mActivity for the interpolator, so it works only after onCreateView has run.
	 */
	public void startAnimation(ImageView v) {
		AnimationSet animationSet = new AnimationSet(false);
		RotateAnimation rotateAnimation = new RotateAnimation(0, + 360,
				Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);
        rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(5);
		rotateAnimation.setInterpolator(mActivity, android.R.anim.decelerate_interpolator);
		animationSet.addAnimation(rotateAnimation);
		v.startAnimation(animationSet);
	}

	public void setListener(MenuListSelectedListener listener) {
		mListener = listener;
	}

	public interface MenuListSelectedListener {
		public void onMenuListSelectedListener(int index);
	}

}
