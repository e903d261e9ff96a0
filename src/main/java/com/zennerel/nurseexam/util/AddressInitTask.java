/*
 * Works in two phases. doInBackground records the names to preselect and parses the raw area list
 * into a province, city and county tree. onPostExecute, on the UI thread, then builds three linked
 * NumberPickers inside a dialog, and changing a higher picker refills the ones below it. The
 * confirm and clear buttons both go through setTags, which writes the anchor's tags and then calls
 * the optional listener. An AsyncTask can be executed only once, so each dialog needs a new
 * instance.
 */
package com.zennerel.nurseexam.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennerel.nurseexam.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市县选择：后台读取res/raw/area.txt（每行“区划代码 名称”，代码xx0000为省、xxxx00为市、其余为县区），
 * 然后弹出三级选择框。确定后把名称写到anchor上，并在anchor的tag中记下
 * province_id/province_name/city_id/city_name/county_id/county_name；清除时这些tag都为""。
 */
public class AddressInitTask extends AsyncTask<String, Void, List<AddressInitTask.Area>> {

	/**
	 * Called after the anchor's tags are written, on both confirm and clear.
	 */
	public interface OnPostPickListener {
		void onPostPicked(View anchor);
	}

	/** 一个行政区及其下级 */
	static class Area {
		String code;
		String name;
		/**
		 * Filled during parsing, as each lower-level line is attached to the most recent province
		 * or city.
		 */
		List<Area> children = new ArrayList<Area>();

		Area(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}

	private Activity activity;
	private View anchor;
	private boolean clear = false;
	private OnPostPickListener onPostPickListener;
	/**
	 * Names to preselect for province, city and county. A name that matches no entry selects the
	 * first one.
	 */
	private String[] selected = { "", "", "" };

	private NumberPicker npProvince, npCity, npCounty;
	private List<Area> provinces;

	public AddressInitTask(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
	}

	public void setOnPostPickListener(OnPostPickListener onPostPickListener) {
		this.onPostPickListener = onPostPickListener;
	}

	/**
	 * 是否显示“清除”按钮
	 */
	public AddressInitTask setClear(boolean clear) {
		// Returns this so the call can be chained before execute().
		this.clear = clear;
		return this;
	}

	/**
	 * @param params 当前选中的省、市、县名称（可为""），选择框从这里打开
	 */
	@Override
	protected List<Area> doInBackground(String... params) {
		// Params beyond the third are ignored, and missing ones leave their level at its initial
		// value.
		for (int i = 0; i < params.length && i < selected.length; i++) {
			selected[i] = params[i];
		}
		List<Area> list = new ArrayList<Area>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					activity.getResources().openRawResource(R.raw.area), "UTF-8"));
			String line;
			Area province = null, city = null;
			while ((line = reader.readLine()) != null) {
				// Splits only at the first run of whitespace, so a name containing spaces stays
				// whole; lines with fewer than two columns are skipped.
				String[] cols = line.trim().split("\\s+", 2);
				if (cols.length < 2) {
					continue;
				}
				Area area = new Area(cols[0], cols[1]);
				// The order of the tests matters, because a code ending in 0000 also ends in 00,
				// so provinces must be checked first. Each lower-level line is attached to the
				// latest province or city read, so the file must list a parent before its
				// children.
				if (area.code.endsWith("0000")) {
					province = area;
					list.add(province);
				} else if (area.code.endsWith("00")) {
					city = area;
					province.children.add(city);
				} else {
					city.children.add(area);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<Area> result) {
		provinces = result;
		// No dialog is shown when nothing was parsed or the activity is already finishing.
		if (provinces.isEmpty() || activity.isFinishing()) {
			return;
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		npProvince = newPicker(layout);
		npCity = newPicker(layout);
		npCounty = newPicker(layout);

		// The pickers are filled top-down because each lower picker's list depends on the value
		// just set above it.
		fill(npProvince, provinces, selected[0]);
		fill(npCity, provinces.get(npProvince.getValue()).children, selected[1]);
		fill(npCounty, currentCity().children, selected[2]);
		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A new province resets the city picker to its first entry, and the county picker
				// then follows that city.
				fill(npCity, provinces.get(newVal).children, "");
				fill(npCounty, currentCity().children, "");
			}
		});
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(npCounty, currentCity().children, "");
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择所在地区");
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Area province = provinces.get(npProvince.getValue());
				Area city = currentCity();
				// Reads the pickers' values at click time, so the text and tags match what the
				// pickers show.
				Area county = city.children.get(npCounty.getValue());
				if (anchor instanceof TextView) {
					((TextView) anchor).setText(province.name + city.name + county.name);
				}
				setTags(province.code, province.name, city.code, city.name, county.code, county.name);
			}
		});
		if (clear) {
			builder.setNeutralButton("清除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing writes "" to every tag but leaves the anchor's text unchanged.
					setTags("", "", "", "", "", "");
				}
			});
		}
		// A null listener makes cancel only dismiss the dialog; no tags change and the pick
		// listener is not called.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private Area currentCity() {
		return provinces.get(npProvince.getValue()).children.get(npCity.getValue());
	}

	private NumberPicker newPicker(LinearLayout layout) {
		NumberPicker picker = new NumberPicker(activity);
		// Blocks focus on the picker's inner text field, so values are chosen by scrolling rather
		// than typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Zero width with weight 1 gives the three pickers equal widths.
		layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * 用区域名称填充选择器，并选中名称为name的一项（没有则选第一项）
	 */
	private void fill(NumberPicker picker, List<Area> areas, String name) {
		String[] names = new String[areas.size()];
		int index = 0;
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.get(i).name;
			if (names[i].equals(name)) {
				index = i;
			}
		}
		// The old displayed values are cleared before the range changes, so the picker never
		// indexes the previous, shorter names array with the new range. The new names are set only
		// once the range fits them.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		// index stays 0 when no name matches; with duplicate names the last match wins.
		picker.setValue(index);
	}

	private void setTags(String provinceId, String provinceName, String cityId, String cityName,
			String countyId, String countyName) {
		anchor.setTag(R.id.province_id, provinceId);
		anchor.setTag(R.id.province_name, provinceName);
		anchor.setTag(R.id.city_id, cityId);
		anchor.setTag(R.id.city_name, cityName);
		anchor.setTag(R.id.county_id, countyId);
		anchor.setTag(R.id.county_name, countyName);
		if (onPostPickListener != null) {
			onPostPickListener.onPostPicked(anchor);
		}
	}
}
