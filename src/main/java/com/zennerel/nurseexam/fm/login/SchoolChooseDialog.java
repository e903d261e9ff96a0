/*
 * Shows a dialog with an expandable list of provinces, each of which expands to its schools.
 * provinceList supplies the group rows and schoolList the children, matched by index:
 * schoolList.get(i) holds the JSONObjects for province i, and each child row shows its
 * school_name. A pick reaches the caller because every child view is tagged with its JSONObject
 * and given the listener from setSchoolListener. The setters swap the lists the adapter reads
 * without refreshing it, so they belong before the dialog is shown.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SchoolChooseDialog extends AlertDialog {

	private ExpandableListView listView;
	private SchoolAdapter adapter;
	private LayoutInflater inflater;
	private ArrayList<String> provinceList = new ArrayList<String>();
	/**
	 * Must have at least as many entries as provinceList, because getChildrenCount indexes it by
	 * group position and a missing entry throws IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<JSONObject>> schoolList = new ArrayList<ArrayList<JSONObject>>();
	private View.OnClickListener schoolListener = null;

	public SchoolChooseDialog(Context context) {
		super(context);
		init();
	}

	public SchoolChooseDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public SchoolChooseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	/**
	 * Shared by all three constructors: inflates school_dialog, attaches the adapter to its list
	 * and makes that view the dialog body.
	 */
	private void init() {
		inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.school_dialog, null, false);
		listView = (ExpandableListView) view.findViewById(R.id.list);
		adapter = new SchoolAdapter();
		listView.setAdapter(adapter);
		setTitle("\u0467\u0423\ufffd\u0431\ufffd");
		setView(view);
	}

	public void setProvinceList(ArrayList<String> list) {
		// Keeps the caller's list object itself, so later changes to it show up in the adapter.
		provinceList = list;
	}

	public void setSchoolList(ArrayList<ArrayList<JSONObject>> list) {
		schoolList = list;
	}

	public void setSchoolListener(View.OnClickListener l) {
		// Only rows built after this call get the listener; rows already inflated keep what they
		// had.
		schoolListener = l;
	}

	class SchoolAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return schoolList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, ignoring convertView.
			View view = inflater.inflate(
					R.layout.staff_single_child_layout, null, false);
			TextView department = (TextView) view
					.findViewById(R.id.department);
			JSONObject bean = schoolList.get(groupPosition)
					.get(childPosition);
			// optString yields an empty string when school_name is absent, so a row without a name
			// shows blank rather than throwing.
			department.setText(schoolList.get(groupPosition).get(childPosition).optString("school_name"));
			// The tag lets the click listener read the chosen school's JSONObject from the clicked
			// view.
			view.setTag(bean);
			if (schoolListener != null) {
				view.setOnClickListener(schoolListener);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return schoolList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return provinceList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.expandable_list_group, null,
					false);
			TextView textView = (TextView) view
					.findViewById(R.id.group_name_tv);
			textView.setText(provinceList.get(groupPosition));
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across list changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
