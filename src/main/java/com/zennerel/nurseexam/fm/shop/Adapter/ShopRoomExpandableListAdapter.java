/*
 * Shows shop rooms as an expandable list in which each non-empty group has exactly one child: a
 * two-column grid whose cells come from a GridViewAdapter over that group's whole item list. Group
 * rows show the group's getMajor_name() value. A recycled child view remembers in its tag the
 * idx_type_id of the group it was built for. Its grid adapter is replaced only when that id
 * differs.
 */
package com.zennerel.nurseexam.fm.shop.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.shop.entity.roomEntity;
import com.zennerel.nurseexam.fm.shop.entity.roomGroup;

import java.util.List;

/**
 * 
 * Simple expandable lists.
 * 
 * 
 */
public class ShopRoomExpandableListAdapter extends BaseExpandableListAdapter{

	private List<roomGroup> listEntity;
	private Context ctx;
	private LayoutInflater mInflater;

	public ShopRoomExpandableListAdapter(Context context,LayoutInflater mLayoutInflater,
			List<roomGroup> listEntity) {
		super();
		this.ctx = context;
		this.mInflater = mLayoutInflater;
		this.listEntity = listEntity;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return listEntity.get(groupPosition).getItem_list().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}

	// All items of a group are shown in a single grid child
	public int getChildrenCount(int groupPosition) {
		if (listEntity.get(groupPosition).getItem_list().size()>0) 		
			return 1;	
		// An empty item list gives no child, so the group expands to nothing.
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		roomEntity entity = (roomEntity) getChild(groupPosition, childPosition);
		roomGroup group = (roomGroup) getGroup(groupPosition);

		if (convertView==null) {

			convertView = mInflater.inflate(R.layout.view_room_list_item, null);

			MyGridView toolbarGrid = (MyGridView)convertView.findViewById(R.id.GridView_toolbar);
            // Two columns, with 1-pixel spacing between cells.
            toolbarGrid.setNumColumns(2);

			toolbarGrid.setGravity(Gravity.CENTER);
			toolbarGrid.setHorizontalSpacing(1);
			toolbarGrid.setVerticalSpacing(1);
			// The grid adapter gets the group's own item list and type, so a click on any of its
			// cells carries that type.
			toolbarGrid.setAdapter(new GridViewAdapter(ctx,group.getItem_list(),group.getType()));
			// The tag records which group this grid shows, for the reuse check below.
			convertView.setTag(group.getIdx_type_id());
						
		} else {
			// The tag is expected to be the String set above. Example: a view built for id "A" and
			// now shown for group "B" gets a new grid adapter, while one shown again for "A" keeps
			// its adapter unchanged.
			if(!((String) convertView.getTag()).equals(group.getIdx_type_id())) {
				MyGridView toolbarGrid = (MyGridView)convertView.findViewById(R.id.GridView_toolbar);
                toolbarGrid.setNumColumns(2);
				toolbarGrid.setGravity(Gravity.CENTER);
				toolbarGrid.setHorizontalSpacing(1);
				toolbarGrid.setVerticalSpacing(1);
				toolbarGrid.setAdapter(new GridViewAdapter(ctx,group.getItem_list(),group.getType()));
				convertView.setTag(group.getIdx_type_id());
			} 
		}
		return convertView;
	}

	public Object getGroup(int groupPosition) {
		return listEntity.get(groupPosition);
	}

	public int getGroupCount() {
		return listEntity.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// Group rows use the same list_item layout as the book list.
		roomGroup entitygroup = listEntity.get(groupPosition);
		View v;
		if (convertView == null) {
			v = mInflater.inflate(R.layout.list_item, null);
		} else {
			v = convertView;
		}
		
		TextView textView = (TextView)v.findViewById(R.id.textView);
		textView.setText(entitygroup.getMajor_name());

		return v;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
