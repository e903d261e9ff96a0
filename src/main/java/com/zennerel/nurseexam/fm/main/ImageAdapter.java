/*
 * Builds each grid cell as a single TextView with the icon as its top compound drawable, so no
 * layout file is needed. setGridItemList replaces the whole list and refreshes the grid; until it
 * is called, the adapter shows no cells.
 */
package com.zennerel.nurseexam.fm.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线答题网格的适配器：每格上方是图标，下方是名称；未定制的项名称显示为灰色
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<GridItem> gridItemList = new ArrayList<GridItem>();

	public ImageAdapter(Context context) {
		this.mContext = context;
	}

	public void setGridItemList(List<GridItem> gridItemList) {
		this.gridItemList = gridItemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gridItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always TextViews created further down, so this cast holds.
		TextView item = (TextView) convertView;
		if (item == null) {
			item = new TextView(mContext);
			item.setGravity(Gravity.CENTER);
			// The padding is 20 raw pixels at top and bottom, not scaled by density.
			item.setPadding(0, 20, 0, 20);
		}
		GridItem g = gridItemList.get(position);
		// Setting the drawable on every bind keeps a recycled cell from showing the previous
		// item's icon.
		item.setCompoundDrawablesWithIntrinsicBounds(0, g.getIconRes(), 0, 0);
		item.setText(g.getName());
		item.setTextColor(g.isExist() ? Color.parseColor("#333333") : Color.GRAY);
		return item;
	}
}
