/*
 * Feeds an ExpandableListView from a list of units. Each ChapterTestEntity is a group whose row
 * shows the unit name, and its sectionDataList supplies the child rows, each showing a section
 * name. Both row types use the platform's single-TextView layouts, so convertView is cast straight
 * to TextView.
 */
package com.zennerel.nurseexam.fm.testonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zennerel.nurseexam.fm.testonline.data.chaptertest.ChapterTestEntity;

import java.util.List;

/**
 * 章节练习列表：组为单元，子项为单元下的节
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied. If the list changes, notifyDataSetChanged must be called for
	 * the view to update.
	 */
	private List<ChapterTestEntity> list;

	public MyExpandableListAdapter(Context context, List<ChapterTestEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every unit's sectionDataList must be non-null. A unit with an empty list shows as a
		// group with no children.
		return list.get(groupPosition).getSectionDataList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getSectionDataList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ids are just positions and are unique only within a group. That is why hasStableIds
		// returns false, so the list does not rely on them across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(groupPosition).getUnitName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(groupPosition).getSectionDataList().get(childPosition)
				.getSectionName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on child rows reach the list's child-click listener.
		return true;
	}
}
