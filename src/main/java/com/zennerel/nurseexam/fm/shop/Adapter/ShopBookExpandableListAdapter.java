/*
 * Shows shop books as an expandable list: each group row shows a group's getMajor_name() value,
 * and its children are the books in that group's item list, each drawn as a title, price and
 * Picasso-loaded icon. Every book row is tagged with its group's type and its own id. One shared
 * click listener turns those tags into extras for ShopDetailsActivity. The group list is kept by
 * reference from the constructor and read on every count and view call.
 */
package com.zennerel.nurseexam.fm.shop.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.shop.ShopDetailsActivity;
import com.zennerel.nurseexam.fm.shop.entity.bookEntity;
import com.zennerel.nurseexam.fm.shop.entity.bookGroup;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * 
 * Simple expandable lists.
 * 
 * 
 */
public class ShopBookExpandableListAdapter extends BaseExpandableListAdapter{

	private List<bookGroup> listEntity;
	private Context ctx;
	/**
	 * The inflater comes from the caller and is used for both group and child rows.
	 */
	private LayoutInflater mInflater;

	public ShopBookExpandableListAdapter(Context context,LayoutInflater mLayoutInflater,
			List<bookGroup> listEntity) {
		super();
		this.ctx = context;
		this.mInflater = mLayoutInflater;
		this.listEntity = listEntity;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return listEntity.get(groupPosition).getItem_list().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so the first child of every group gets the
		// same id.
		return (long) childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return listEntity.get(groupPosition).getItem_list().size();
	}

	/**
	 * Builds a new text row 64 pixels high, vertically centred and left aligned, with 36 pixels of
	 * left padding.
	 */
	public TextView getGenericView() {

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 64);

		TextView textView = new TextView(ctx);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(36, 0, 0, 0);
		textView.setTextColor(android.graphics.Color.BLACK);
		return textView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		bookEntity entity = (bookEntity) getChild(groupPosition,childPosition);
		// The group is read only for its type, which every book in that group carries as its tag.
		bookGroup group = (bookGroup) getGroup(groupPosition);

		View v;
		// A recycled row is reused, so title, price, image and tags are all set again below.
		if (convertView == null) {
			v = mInflater.inflate(R.layout.view_book_list_item, null);
		} else {
			v = convertView;
		}

		final TextView textView = (TextView)v.findViewById(R.id.txttitle);
		textView.setText(entity.getName());
		
		final TextView Price = (TextView)v.findViewById(R.id.txtprice);
		final ImageView icon = (ImageView) v.findViewById(R.id.icon);
		
	    Price.setText(entity.getPrice());
	    
	    if (!TextUtils.isEmpty(entity.getImg_path())) {
		
			Transformation transformation = new Transformation() {
	
				@Override 
				public Bitmap transform(Bitmap source) {
					// Same width-fitting scale as the grid cells: a 400x600 cover in a
					// 100-pixel-wide icon gives ratio 1.5 and a 100x150 bitmap.
					int targetWidth = icon.getWidth();  
	
					double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
					int targetHeight = (int) (targetWidth * aspectRatio);
					if (targetWidth == 0 || targetHeight == 0) {
						// Not laid out yet: the source is kept unscaled.
						return source;
					}
					Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
					if (result != source) {
						// Same bitmap is returned if sizes are the same
						source.recycle();
					}
					return result;
				}
	
				@Override 
				public String key() {
					// The key is fixed and does not depend on the icon width.
					return "transformation" + " desiredWidth";
				}
			};
			// Loads the cover from the server URL joined to the book's path with a slash; the
			// placeholder stays until the image arrives.
			Picasso.with(ctx)
					.load(Tools.getServerUrl()+"/"+entity.getImg_path())
					.placeholder(R.drawable.ic_tuli1)
					.transform(transformation)
					.into(icon);
	    } else 
	    	icon.setImageResource(R.drawable.ic_tuli1);
	    
		// Book rows have no filler case, so every row gets both tags and the click listener.
		v.setTag(R.id.param_type,group.getType());
		v.setTag(R.id.param_id,entity.getId());
		v.setOnClickListener(opListener);
		
		return v;
	}

	private final View.OnClickListener opListener=new View.OnClickListener() {
		public void onClick(View v){
   
	        // ctx must be an Activity because of the cast used to start the details screen.
	        Intent i = new Intent();
	        i.setClass(ctx, ShopDetailsActivity.class);
	        i.putExtra("param_type", (String)v.getTag(R.id.param_type));
	        i.putExtra("param_id", (String)v.getTag(R.id.param_id));
	        ((Activity) ctx).startActivity(i);
	        
		}
	};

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
		
		bookGroup entitygroup = listEntity.get(groupPosition);
		View v;
		if (convertView == null) {
			// Group rows reuse the list_item layout and show only the group's getMajor_name()
			// value.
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
