/*
 * Shows the user's shop cart, lets rows be ticked, edited and removed, and hands the ticked cart
 * ids to the order screen. onCreate builds the title bar and then runs initView, initEvent and
 * initData in that order. initData binds the adapter, and goBuy fetches the cart, whose data array
 * setNetData parses into listEntity before sumsta totals it. Row ticks and amount edits go from
 * the adapter to UIHandler as messages 2 and 3: message 2 keeps the select-all box in step, and
 * message 3 posts the new amount through updateCartInfo. Selection lives in the adapter's states
 * map, keyed by row position as text, which getVallue, isallcleck and sumsta all read.
 */
package com.zennerel.nurseexam.fm.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.shop.entity.CatGoodsEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
	public class ShopCartActivity extends SmartActivity implements IInit{
	
	// Cart rows in server order. The adapter is built on this same list and getView reads it
	// directly, so a row position indexes both this list and the states map.
	private  List<CatGoodsEntity> listEntity;
	private ListAdapter mAdapter;
	private CheckBox cb_all;	
	private ListView  listview ;
	private TextView tv_all_price;
	private TextView tv_num;
	private TextView  txt_del;	
	private RelativeLayout  Lay_save;	
	// Row around cb_all, so a tap anywhere on it toggles the box.
	private LinearLayout lay_all;	
	private Activity mActivity;
	private AsyncHttpUtil mAbHttpUtil ;
	// Shared by all three requests: it is shown before each one and dismissed first thing in its
	// callback, whatever the outcome.
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_shop_cart);
		this.getIntent();        
        /*标题栏*/
        SmartTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("购物车");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.setTitleBarAbove(true);
        
        // Set before initView, which looks up views and builds the dialog through mActivity.
        mActivity = this;
		// initData must follow initView because it binds the adapter to listview.
		initView();
		initEvent();
		initData() ;
	}
	
		@Override
	public void initView() {
			listview = (ListView)mActivity.findViewById(R.id.lv_list);
			lay_all = (LinearLayout)mActivity.findViewById(R.id.lay_all);
			cb_all = (CheckBox) mActivity.findViewById(R.id.cb_all);
			tv_all_price = (TextView) mActivity.findViewById(R.id.tv_all_price);
			tv_num = (TextView) mActivity.findViewById(R.id.tv_num);
			txt_del = (TextView) mActivity.findViewById(R.id.txt_del);
			Lay_save = (RelativeLayout) mActivity.findViewById(R.id.Lay_save);
			
		 	mAbHttpUtil = AsyncHttpUtil.getInstance(); 
		 	progressDialog = new ProgressDialog(mActivity);
		 	progressDialog.setMessage("请稍候...");
		 	progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {		
		lay_all.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggling the box fires its change listener, so this takes the same select-all
				// path as tapping cb_all itself.
				cb_all.setChecked(!cb_all.isChecked());
			}			
		});		
		 
		//订单	
		Lay_save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The ids keep their trailing comma, for example "11,15,", and are passed on as
				// they are; the cart screen closes once the order screen starts.
				String ids = mAdapter.getVallue();
				if (ids.length() > 0) {
					Intent i = new Intent();
					i.putExtra("ids", ids);
					i.setClass(mActivity, ShopOrderActivity1.class);
					startActivity(i);
					mActivity.finish();
				} else {
					Toast.makeText(mActivity, "请选择您需要购买的商品！", Toast.LENGTH_SHORT).show();
				}
			}			
		});
		
		//删除
		txt_del.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String ids = mAdapter.getVallue();
				if(ids.length()>0){
					// The trailing comma is stripped, so ticked ids 11 and 15 are sent as "11,15";
					// nothing is sent when no row is ticked.
					deleteCart(ids.substring(0, ids.length()-1));
				}
			}			
		});
		
		
		//全选
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A true guard means the user changed the box, so every row known to states is set
				// to the new value.
				if(notfahs){
					mAdapter.allChecked = isChecked;
					mAdapter.allSelect(isChecked);
				}else{
					mAdapter.allChecked = isChecked;
					notfahs = true;
				}
			}
		});
		
	 	
	}

	@Override
	public void initData() {
		// The list object is made once here and later only cleared and refilled, which keeps the
		// adapter pointing at it.
		listEntity = new ArrayList<CatGoodsEntity>();
		mAdapter = new ListAdapter(mActivity,listEntity);
		listview.setAdapter(mAdapter);
		goBuy();	
 	}

	 		 
	 private void goBuy() {
    	progressDialog.show();
    	  Ion.with(this)
   		    .load(Tools.getServerUrl() + "/phone/order/goBuy.do")
   		    .asJsonObject()
   		    .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {    	  
            	progressDialog.dismiss();
      			// A null result means the request failed and e holds the cause. A reply whose
      			// error_code is not "1" shows its error_msg instead.
      			if (result != null) {	
      				System.out.println("result:" + result);  
      				try {
						String status = result.get("error_code").getAsString();	//1:成功 
						if("1".equals(status)){
							// The Gson result is rebuilt as an org.json object because setNetData
							// reads the data field through that API.
							JSONObject obj=new JSONObject(result.toString());
	      					setNetData(obj);
	      				}else{
	      					Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();		
	      				}
      					 
					} catch (JSONException jsonEx) {
						jsonEx.printStackTrace();
					}					
      				
      			} else {
      				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
      				e.printStackTrace();
      			}            	
            }
           });
    }
	 
	private void deleteCart(final String para) {
	    progressDialog.show();	    	
	    Ion.with(this)
    	  .load(Tools.getServerUrl() + "/phone/order/deleteCart.do")
    	  .setBodyParameter("cart_ids", para)
    	  .asJsonObject()
    	  .setCallback(new FutureCallback<JsonObject>() {
         @Override
         public void onCompleted(Exception e, JsonObject result) {    	  
         	progressDialog.dismiss();
   			if (result != null) {	
   				System.out.println("result:" + result);  
   				try {
					String status = result.get("error_code").getAsString();	//1:成功 
					if("1".equals(status)){
						JSONObject obj=new JSONObject(result.toString());
						// Cleared before reloading because the keys are row positions, which shift
						// once rows are removed. sumsta in setNetData then sees an empty map and
						// shows zero, and getView adds an unticked entry again for each row it
						// draws.
						mAdapter.getStates().clear();
   						setNetData(obj);
	      				}else{
      					Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();		
      				}
	      				 
					} catch (JSONException jsonEx) {
						jsonEx.printStackTrace();
					}					
	      				
	      			} else {
	      				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
	      				e.printStackTrace();
	      			}            	
         }
        });
	   }
	 
	 private void updateCartInfo(String cart_id, String amount, String price) {
		    progressDialog.show();	    	
		    Ion.with(this)
	    	  .load(Tools.getServerUrl() + "/phone/order/updateCartInfo.do")
	    	  .setBodyParameter("cart_id", cart_id)
	    	  .setBodyParameter("amount", amount)
	    	  .setBodyParameter("price", price)
	    	  .asJsonObject()
	    	  .setCallback(new FutureCallback<JsonObject>() {
	         @Override
	         public void onCompleted(Exception e, JsonObject result) {    	  
	         	progressDialog.dismiss();
	   			if (result != null) {	
	   				System.out.println("result:" + result);  
	   				try {
						String status = result.get("error_code").getAsString();	//1:成功 
						// On success the totals are recomputed, since the amount listener has
						// already stored the row's new amount locally.
						if("1".equals(status)){
							new JSONObject(result.toString());
	   						sumsta() ;
		      				}else{
	      					Toast.makeText(mActivity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();		
	      				}
		      				 
						} catch (JSONException jsonEx) {
							jsonEx.printStackTrace();
						}					
		      				
		      			} else {
		      				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
		      				e.printStackTrace();
		      			}            	
	         }
	        });
		   }
	 
 	private void setNetData(JSONObject response) {		
		try {			
			// Rows are replaced wholesale. If data is missing, getString throws before parsing and
			// the exception is only printed.
			listEntity.clear();									
			// fastjson maps each element of the data array onto a CatGoodsEntity.
			List<CatGoodsEntity> jarray = JSON.parseArray(response.getString("data"), CatGoodsEntity.class);
				for (int i = 0; i < jarray.size(); i++) {								
				 CatGoodsEntity obj = jarray.get(i); 								
                 listEntity.add(obj);								 
				}											
		    mAdapter.notifyDataSetChanged();		    
		    // Totals are recomputed from states, whose keys now refer to positions in the refilled
		    // list.
		    sumsta() ;
		} catch (JSONException e) {
			e.printStackTrace();
			} 		
	}
 	
	// Binds cart rows and tracks their selection in states. It reports ticks and amount changes to
	// UIHandler and does not update the totals itself.
	private class ListAdapter extends  BaseListAdapter<CatGoodsEntity> {		
		
		/**
		 * Keys are row positions as strings, such as "0" and "1". An entry appears only once
		 * getView has drawn that row, so rows never shown are neither counted nor changed by
		 * select-all.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	 	/**
	 	 * Mirrors cb_all's last state; the select-all listener writes it.
	 	 */
	 	Boolean allChecked = false ;
	 	
		public ListAdapter(Context context, List<CatGoodsEntity> list) {
			super(context, list);
		}
        private  class ViewHolder
        {
            TextView old_price;
            TextView Title;
            TextView PriceDel;
			TextView PriceDelFalg;
            TextView Price;
            TextView txtauthor;            
            AmountView  amount_view ;
            CheckBox States ; 
            ImageView icon;
            LinearLayout layauthor;  
        }
 		
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) 
    	{
            final 	ViewHolder holder;           
            if (convertView == null) {  
                convertView = getmInflater().inflate(R.layout.view_shopcart_list_item, null);  
                holder = new ViewHolder();                
                holder.Title = (TextView) convertView.findViewById(R.id.txttitle); 
                holder.Price = (TextView) convertView.findViewById(R.id.txtprice); 
                holder.PriceDel = (TextView) convertView.findViewById(R.id.txtprice_del);
				holder.PriceDelFalg = (TextView) convertView.findViewById(R.id.txtprice_del_falg);

				holder.amount_view=(AmountView)convertView.findViewById(R.id.amount_view);
				holder.icon=(ImageView)convertView.findViewById(R.id.icon);
				holder.States = (CheckBox) convertView.findViewById(R.id.rb_states); 
				holder.layauthor = (LinearLayout) convertView.findViewById(R.id.layauthor);
                holder.txtauthor = (TextView) convertView.findViewById(R.id.txtauthor);
                
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder) convertView.getTag();  
            }
            // Reads the activity's list, which is the same object that was passed to the
            // constructor.
            final CatGoodsEntity entity = listEntity.get(position);
            holder.Title.setText(entity.getGoods_name());
            holder.Price.setText(entity.getPrice());
           	if (!TextUtils.isEmpty(entity.getPicture_url())) {
                Transformation transformation = new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Scales to the view's current width and keeps the aspect ratio: a 200x300
                        // source in a 100-pixel-wide icon gives 100x150. If the view has no width
                        // yet, the source is returned unchanged.
                        int targetWidth = holder.icon.getWidth();
                        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        Bitmap result = null;
                        if (targetWidth > 0 && targetHeight>0){
                        	 result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                            // The source is recycled only when a new bitmap was made, since
                            // createScaledBitmap can return the same object.
                            if (result != source) {
                                source.recycle();
                            }
                        }else{
                        	result=source;
                        }
                      
                        return result;
                    }
                    @Override
                    public String key() {
                        // Picasso adds this key to its cache key, so every result of this
                        // transformation shares the same key whatever the view width.
                        return "transformation desiredWidth";
                    }
                };
           		 
           		 // The image path is relative to the server root, and the placeholder shows until
           		 // loading ends.
           		 Picasso.with(mActivity)
           		.load(Tools.getServerUrl() + "/"+entity.getPicture_url())
				.placeholder(R.drawable.ic_tuli1)
				.transform(transformation)
				.into(holder.icon);
           		
           	  } else {
           		holder.icon.setImageResource(R.drawable.ic_tuli1);
           	  } 
           	 
           	if (TextUtils.isEmpty(entity.getAuthor())) {
            	// INVISIBLE rather than GONE, so the row keeps the author line's space whether or
            	// not an author is present.
            	holder.layauthor.setVisibility(View.INVISIBLE);
            	
             } else {
            	 holder.layauthor.setVisibility(View.VISIBLE);
            	 holder.txtauthor.setText(entity.getAuthor());
               }
           
                
           	// old_price must parse as an integer. A value above zero is shown struck through
           	// beside the price.
           	if (Integer.parseInt(entity.getOld_price())>0) {
           		holder.PriceDel.setVisibility(View.VISIBLE);
           		holder.PriceDelFalg.setVisibility(View.VISIBLE);
           		holder.PriceDel.setText(entity.getOld_price());
           		holder.PriceDel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            	holder.PriceDelFalg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            	
             } else {
            	holder.PriceDel.setVisibility(View.INVISIBLE);
            	holder.PriceDelFalg.setVisibility(View.INVISIBLE);
               }
           	
           	 // The listener is replaced before setChecked below. On a recycled view, the tick set
           	 // in code is then recorded under this row's position and not the previous row's. Each
           	 // change sends message 2, which resyncs select-all and the totals.
           	 holder.States.setOnCheckedChangeListener(new OnCheckedChangeListener() {
     			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
     			    states.put(String.valueOf(position), checked);  
     			    Message msg = UIHandler.obtainMessage(2);
					msg.sendToTarget();
     			}
     		});
           	 
           	holder.amount_view.getEtAmount().setText(entity.getAmount ());
           	holder.amount_view.setGoods_storage(999); 
           	holder.amount_view.setTag(position);
    		holder.amount_view.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
    			@Override
    			public void onAmountChange(View view, int amount) {
    				
    				// The edit is packed into a message 3, which UIHandler posts to the server.
    				// The entity's amount is updated at once so later totals use it.
    				JSONObject jsonobj=new JSONObject();
    				try {
						jsonobj.put("cart_id", entity.getCart_id());
						jsonobj.put("amount",  String.format("%d", amount));
						jsonobj.put("price", entity.getPrice());
						
						Message msg = UIHandler.obtainMessage(3);
	    				msg.obj = jsonobj;
	    				msg.sendToTarget();
	    				entity.setAmount(String.format("%d", amount));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		});
    		
    		// The first time a row is drawn it is recorded as unticked, which adds its key to
    		// states.
    		boolean res=false;
    		if (states.get(String.valueOf(position)) == null||states.get(String.valueOf(position)) == false) {
    			res=false;
    			states.put(String.valueOf(position), false);
    		}else{
    			res = true;
    		}
    		// If this changes the box's state, the listener above fires and sends message 2.
    		holder.States.setChecked(res);
    		
    		return convertView;
    		}	    
	    
					
		@SuppressLint("UseValueOf")
		public void allSelect(Boolean selected)
		{
			// Only rows already in states change. notifyDataSetChanged redraws the visible rows
			// with the new ticks, and message 1 recomputes the totals.
			for (String key : states.keySet()) {
				states.put(key, selected);
			}   
			notifyDataSetChanged();
			Message msg = UIHandler.obtainMessage(1);
			msg.sendToTarget();
		}
		@SuppressLint("UseValueOf")
		@SuppressWarnings("rawtypes")
		public  String getVallue()
		{
			// Builds a comma-terminated list of cart ids for the ticked rows, such as "11,15,".
			// The order follows HashMap iteration, not row order, and the result is empty when
			// nothing is ticked.
			StringBuffer value=new StringBuffer();
			if (states.size() > 0) {				 
				Iterator iterator = states.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();					 
					Boolean val = states.get(key);
					if (val) {
						int index = Integer.parseInt(key);
						CatGoodsEntity entity=listEntity.get(index);
						value.append(String.format("%s,",entity.getCart_id()));					
					}
				}
			}
			return value.toString();
		}

		/**
		 * Returns the live map, so a caller that clears it resets the selection for every row.
		 */
		public  HashMap<String, Boolean> getStates() {
			return states;
		}			
 			
	}
	
	
	// Guards the select-all listener. Before the handler ticks or unticks cb_all itself, it sets
	// this to false, so the listener only records allChecked and does not push the state onto every
	// row. The handler changes cb_all only when its state differs, so the listener always fires
	// and resets this to true.
	private boolean notfahs = true ;
	// Created with the activity, so it handles messages on the UI thread and can update views.
	// Message 1 only recomputes totals, 2 also syncs cb_all, and 3 sends an amount change to the
	// server.
	private Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			if (msg.what == 1) 
			{
				sumsta() ;
			} 
			else if(msg.what == 2)
			{	
				// With three drawn rows, ticking the last unticked one makes isallcleck true while
				// cb_all is off, so cb_all is ticked without touching the rows. Unticking any row
				// later clears cb_all the same way.
				if(isallcleck() && cb_all.isChecked()==false){
				   notfahs = false ;
				   cb_all.setChecked(true);
				}else if(isallcleck()==false && cb_all.isChecked()){
				   notfahs = false ;
				   cb_all.setChecked(false);
				}
							
			 	sumsta() ;
			}else if(msg.what == 3)
			{	
				String cart_id = null;
                String amount = null;
                String price = null;
                try {
                	// Reads back the fields put into the JSONObject by the adapter's amount
                	// listener.
                	JSONObject infoObj=(JSONObject)msg.obj;
                	 cart_id = infoObj.get("cart_id").toString();
                     amount = infoObj.get("amount").toString();
                     price = infoObj.get("price").toString();    
                     updateCartInfo(cart_id,amount,price) ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
			}
		};
	};
 
	// True when no drawn row is unticked; an empty states map also gives true.
	private boolean isallcleck(){
		boolean isall=true;
		Iterator iterator = mAdapter.getStates().entrySet().iterator();   
	    while (iterator.hasNext()) {
	       @SuppressWarnings("unchecked")
		Map.Entry<String,Boolean> entry = (Map.Entry<String,Boolean>) iterator.next();   
	        if(entry.getValue()==false){
	        	isall=false;	        	
	        	break;
	        }
	    }  
	    return isall;
	}
	
	// For each ticked row, adds its amount and its amount times unit price. Ticked rows priced
	// "12.5" x 2 and "3" x 1 give a count of 3 and a total of 28.00.
	private void sumsta()
	{
		int count = 0;
		double price = 0;
		Iterator iterator = mAdapter.getStates().entrySet().iterator();   
	    while (iterator.hasNext()) {
	       @SuppressWarnings("unchecked")
		Map.Entry<String,Boolean> entry = (Map.Entry<String,Boolean>) iterator.next();   
	       @SuppressWarnings("unused")
		String key = entry.getKey();
	        
	        Boolean val = entry.getValue();
	        
	        if(val)
	        {
	        	// Every key must still be a valid position in listEntity, which is why deleteCart
	        	// clears states before reloading.
	        	CatGoodsEntity entity = listEntity.get(Integer.parseInt(entry.getKey()));
 	        	count += Integer.parseInt(entity.getAmount());
 	        	price += Double.parseDouble(entity.getPrice())*Integer.parseInt(entity.getAmount());
	        }
	    }  
	    
	    tv_all_price.setText(String.format("%.2f", price));
	    tv_num.setText(String.format("%d", count));
	}
	
 
}
