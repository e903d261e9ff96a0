/*
 * Adapts a list of pageinfo groups to an ExpandableListView. Each group row shows the subject
 * name, and each child row shows a paper name with its answering state. Child counts and items are
 * read from the group's getList at call time. Group and child ids are their positions, which
 * change when the list changes order, so hasStableIds returns false.
 */
package com.zennerel.nurseexam.fm.invitation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zennerel.nurseexam.R;

import java.util.List;

/**
 * 分享得题试卷列表：每个科目一组，组下为该科目的试卷
 */
public class PersonnelExpandableListAdapter extends BaseExpandableListAdapter {

	private List<pageinfo> listEntity;
	private LayoutInflater mInflater;

	/**
	 * 持有调用方的同一个列表，列表变化后调用notifyDataSetChanged即可刷新
	 */
	public PersonnelExpandableListAdapter(Context context, List<pageinfo> listEntity) {
		this.mInflater = LayoutInflater.from(context);
		this.listEntity = listEntity;
	}

	@Override
	public int getGroupCount() {
		return listEntity.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose list is null shows no children instead of failing.
		List<subjects> list = listEntity.get(groupPosition).getList();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listEntity.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The view only asks for positions below getChildrenCount, so the group's list is non-null
		// here.
		return listEntity.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given. Views are looked up by id on every call
		// because no holder is kept.
		View v = convertView != null ? convertView
				: mInflater.inflate(R.layout.list_item_invitation_group, parent, false);
		TextView title = (TextView) v.findViewById(R.id.txttitle);
		title.setText(listEntity.get(groupPosition).getSubjcetName());
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: mInflater.inflate(R.layout.list_item_invitation_page, parent, false);
		// Reads through getChild, so a row always matches the group's current list.
		subjects bean = (subjects) getChild(groupPosition, childPosition);
		TextView title = (TextView) v.findViewById(R.id.txttitle);
		TextView state = (TextView) v.findViewById(R.id.txtstate);
		title.setText(bean.getPageName());
		// 状态："2"已交卷，"0"未完成，其他为未作答
		if ("2".equals(bean.getState())) {
			state.setText("已交卷  得分：" + bean.score);
		} else if ("0".equals(bean.getState())) {
			state.setText("未完成");
		} else {
			state.setText("未作答");
		}
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child click listener.
		return true;
	}
}
