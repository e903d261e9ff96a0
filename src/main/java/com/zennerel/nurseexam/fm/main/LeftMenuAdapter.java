/*
 * Builds each row of the side menu from LeftMenuEntity items, showing the row's icon and title.
 * getView reuses recycled rows through a ViewHolder kept as the view's tag, then resets the row to
 * its normal look. It then matches the title against fixed labels and reads that feature's string
 * array from AppUser.getInstance().getR(). A null or empty array dims the row; a title that
 * matches no label keeps the normal look.
 */
package com.zennerel.nurseexam.fm.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.fm.login.AppUser;

import java.util.List;

public class LeftMenuAdapter extends BaseListAdapter<LeftMenuEntity>{
	
	@SuppressWarnings("unused")
	private List<LeftMenuEntity> mChildList;
	
	public LeftMenuAdapter(Context context, List<LeftMenuEntity> list) {
		super(context, list);
		this.mChildList = list;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		// Inflate and look up child views only for a new row; a recycled row brings its holder in
		// the tag, so findViewById runs once per row view.
		if(convertView ==null){
			convertView = getmInflater().inflate(R.layout.main_menu_list_child, null);
			holder = new ViewHolder();
			holder.mChildIcon = (ImageView) convertView.findViewById(R.id.desktop_list_child_icon);
			holder.mChildName = (TextView) convertView.findViewById(R.id.desktop_list_child_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both the label and the feature check below come from the entity at this position, so the
		// title doubles as the key that picks which resource array to test.
		String name = getList().get(position).getName();
		int iconRes = getList().get(position).getIconRes();
		holder.mChildIcon.setImageResource(iconRes);
		holder.mChildName.setText(name);
		// A recycled row may still be dimmed from the feature it showed before.
		holder.mChildIcon.setAlpha(1f);
		// The full-opacity icon and #333333 text are the enabled look, and each branch below
		// overrides them only when its array is empty.
		holder.mChildName.setTextColor(Color.parseColor("#333333"));
		
		// The resources are read again on every bind, so a change to the user's arrays shows the
		// next time the list redraws. The branches use getR()'s result without a null check, so a
		// row with a matching title needs it to be non-null.
		AppUser instance = AppUser.getInstance();
        AppUser.Resources r= instance.getR();
        // Matching uses exact string equality, so these labels must equal the entries of the title
        // array the list was built from. For example, if getVideo() returns an empty array, the
        // video row is drawn at 0.1 alpha with gray text.
        if(name.equals("首页")){
        	String[] arr= r.getIndex();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("在线答题")){
        	String[] arr= r.getTestOnline();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("我的错题")){
        	String[] arr= r.getMyFalseExam();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("成绩排名")){
        	String[] arr= r.getScoresRank();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("薄弱知识")){
        	String[] arr= r.getWeakKnolodge();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("视频培训")){
        	String[] arr= r.getVideo();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("我的计划")){
        	String[] arr= r.getMyPlan();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("消息中心")){
        	String[] arr= r.getMessage();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }else if(name.equals("个人信息")){
        	String[] arr= r.getUserInfo();
        	if(arr==null||arr.length<=0){
        		holder.mChildIcon.setAlpha(0.1f);
        		holder.mChildName.setTextColor(Color.GRAY);
        	}
        }
        
		return convertView;
	}
	
	/**
	 * Caches the two child views of one row so a recycled view can be rebound without searching
	 * its layout again.
	 */
	private class ViewHolder{
		private ImageView mChildIcon;
		private TextView mChildName;
	}

}
