/*
 * Count, item lookup and item id are all answered from the held list, and the id equals the
 * position. A subclass only builds rows, using the shared inflater.
 */
package com.zennerel.nurseexam.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表和LayoutInflater，子类只需实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<T> mList;

	public BaseListAdapter(Context context) {
		// Starts with an empty ArrayList that callers fill in place through getList.
		this(context, new ArrayList<T>());
	}

	public BaseListAdapter(Context context, List<T> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// A null list passed to the second constructor counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
