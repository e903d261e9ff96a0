/*
 * Fills each cell of a shop grid from a list of room entries: a cell shows a name, a price and an
 * image loaded with Picasso and scaled to the icon's width. Entries whose id is "0" become blank
 * fillers. Every other cell stores the adapter's type string and the entry id as view tags, and
 * one shared click listener reads those tags back to open ShopDetailsActivity with them as extras.
 */
package com.zennerel.nurseexam.fm.shop.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.shop.ShopDetailsActivity;
import com.zennerel.nurseexam.fm.shop.entity.roomEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{

	private Context context;
	private List<roomEntity> listitem;
	/**
	 * The same type string is set on every non-filler cell and ends up as the "param_type" extra
	 * of the details screen.
	 */
	private String param_type;

	public GridViewAdapter(Context context, List<roomEntity> listitem, String param_type) {
        this.context = context;
        this.listitem = listitem;
        this.param_type = param_type;
	}

	public int getCount() {
		return listitem.size();
	}

	public Object getItem(int position) {
		return listitem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled cells are reused as they are, so every field below must be set again on each
		// call, including visibility and the click handler.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.view_grid_shop_item,null);
		}
		roomEntity entity = listitem.get(position);
		
		final TextView textView = (TextView)convertView.findViewById(R.id.txttitle);
		final TextView Price = (TextView)convertView.findViewById(R.id.txtprice);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		final LinearLayout layprice = (LinearLayout) convertView.findViewById(R.id.layprice);
		
		textView.setText(entity.getName());
		Price.setText(entity.getPrice());
		
	    if (!TextUtils.isEmpty(entity.getImg_path())) {
		
			Transformation transformation = new Transformation() {
	
				@Override 
				public Bitmap transform(Bitmap source) {
					// Scales to the icon's current width and keeps the source proportions: a
					// 200x100 source in a 300-pixel-wide icon gives ratio 0.5 and a 300x150
					// result.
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
					// The key is a fixed string and does not include the target width.
					return "transformation" + " desiredWidth";
				}
			};
			// The image address is the server URL, a slash and the entry's relative path; the
			// placeholder shows until the load finishes.
			Picasso.with(context)
					.load(Tools.getServerUrl()+"/"+entity.getImg_path())
					.placeholder(R.drawable.ic_tuli1)
					.transform(transformation)
					.into(icon);
		} else {
			// An empty or null path skips the network load and shows the placeholder image
			// directly.
			icon.setImageResource(R.drawable.ic_tuli1);
		}
		// Id "0" marks a filler entry. Its cell keeps its place in the grid but shows nothing and
		// has no click handler.
		if (entity.getId().equals("0")) {
			textView.setVisibility(View.INVISIBLE);
			layprice.setVisibility(View.INVISIBLE);
			icon.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(null);
		} else {
			// Visibility is restored here because a recycled cell may have been hidden as a filler
			// before.
			textView.setVisibility(View.VISIBLE);
			layprice.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			convertView.setTag(R.id.param_type,param_type);
			convertView.setTag(R.id.param_id,entity.getId());
			convertView.setOnClickListener(opListener);
		}
		return convertView;
	}

	private final View.OnClickListener opListener=new View.OnClickListener() {
			public void onClick(View v){
	   
		        // The context must be an Activity, since it is cast to one to start the details
		        // screen; both extras come from the tags of the clicked cell.
		        Intent i = new Intent();
		        i.setClass(context, ShopDetailsActivity.class);
		        i.putExtra("param_type", (String)v.getTag(R.id.param_type));
		        i.putExtra("param_id", (String)v.getTag(R.id.param_id));
		        ((Activity) context).startActivity(i);
		        
			}
	};

}
