/*
 * Edits the current user's saved delivery address and returns to the calling screen. initView
 * reads the stored UserAddr keyed by the user's UID, and initData then fills the fields from it or
 * creates an empty one, so initData depends on that read having run first. The region picker keeps
 * the province, city and county names and the county id as tags on txtaddress. On submit, those
 * tags and the three text fields are copied into useraddr, saved under the same UID key, and the
 * activity finishes with RESULT_OK.
 */
package com.zennerel.nurseexam.fm.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.ObjectSaveUtil;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.shop.entity.UserAddr;
import com.zennerel.nurseexam.util.AddressInitTask;
import com.zennerel.nurseexam.util.Util;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

public class ReceiptInfoActivity extends SmartActivity implements IInit{
	private Activity mActivity;
	private TextView txtaddress;
	private EditText txtmobile_num,txtbuy_name,txtaddress_details;
	private Button btnsbmint;
	private UserAddr useraddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_receipt_info);
		
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("收货地址");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.getLogoView().setPadding(0,0, 0, 0);
        mAbTitleBar.setTitleBarBackground(R.color.new_orange);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        setTitleBarAbove(true);
        
		mActivity = this;
		
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		useraddr = (UserAddr) ObjectSaveUtil.readObject(mActivity, AppUser.getInstance().getUserUID());
		txtaddress = (TextView) findViewById(R.id.txtaddress);
		txtbuy_name = (EditText) findViewById(R.id.txtbuy_name);
		txtmobile_num = (EditText) findViewById(R.id.txtmobile_num);
		txtaddress_details = (EditText) findViewById(R.id.txtaddress_details);
		btnsbmint = (Button) findViewById(R.id.btnsbmint);
	}

	@Override
	public void initEvent() {
		txtaddress.setOnClickListener(sp_areaListener);
		btnsbmint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Region values are taken from txtaddress's tags rather than its displayed text,
				// and the zip code is filled from the county_id tag.
				useraddr.setAddress_province(Util.getUtil().getViewTag(txtaddress,R.id.province_name));
				useraddr.setAddress_city(Util.getUtil().getViewTag(txtaddress,R.id.city_name));
				useraddr.setAddress_county(Util.getUtil().getViewTag(txtaddress,R.id.county_name));
				useraddr.setZip_code(Util.getUtil().getViewTag(txtaddress,R.id.county_id));
				useraddr.setBuy_name(txtbuy_name.getText().toString());
				useraddr.setMobile_num(txtmobile_num.getText().toString());
				useraddr.setAddress_details(txtaddress_details.getText().toString());

				// Saving under the same key that initView reads means the next visit starts from
				// these values.
				ObjectSaveUtil.saveObject(mActivity, useraddr, AppUser.getInstance().getUserUID());
				
				// The result intent has only its class set and carries no address data.
				Intent i = new Intent();
				i.setClass(mActivity, ShopOrderActivity1.class);
				setResult(Activity.RESULT_OK, i);	      
				mActivity.finish();
			}
		});
	}
	
	@Override
	public void initData() {
		if(useraddr!=null){
			// The three region names are joined with no separator for display.
			txtaddress.setText(useraddr.getAddress_province()+""+useraddr.getAddress_city()+""+ useraddr.getAddress_county());
			txtaddress.setTag(R.id.province_name, useraddr.getAddress_province());
			txtaddress.setTag(R.id.city_name, useraddr.getAddress_city());
			// Restoring the tags lets a submit without reopening the picker keep the previous
			// region; only the province_id and city_id tags are left unset here.
			txtaddress.setTag(R.id.county_id, useraddr.getZip_code());
			txtaddress.setTag(R.id.county_name, useraddr.getAddress_county());
			txtbuy_name.setText(useraddr.getBuy_name());
			txtmobile_num.setText(useraddr.getMobile_num());
			txtaddress_details.setText(useraddr.getAddress_details());
		}else{
			// A fresh UserAddr means the submit handler always has an object to fill.
			useraddr = new UserAddr();
		}
	}
	
	View.OnClickListener sp_areaListener = new View.OnClickListener() { 
        @Override
        public void onClick(View anchor) {		 
			// The picker is started with the current province, city and county names taken from
			// the tags.
			AddressInitTask addressinittask=new AddressInitTask(mActivity, anchor);
			addressinittask.setOnPostPickListener(new AddressInitTask.OnPostPickListener(){
				@Override
				public void onPostPicked(View view) {
					// An empty county name after picking counts as no region chosen: all six tags
					// are reset to "", and the prompt text is shown in the hint colour. Otherwise
					// only the text colour is switched to the normal one.
					if (TextUtils.isEmpty(view.getTag(R.id.county_name).toString())) {
						txtaddress.setText("请选所在地区");
						txtaddress.setTag(R.id.province_id, "");
						txtaddress.setTag(R.id.province_name, "");
						txtaddress.setTag(R.id.city_id, "");
						txtaddress.setTag(R.id.city_name, "");
						txtaddress.setTag(R.id.county_id, "");
						txtaddress.setTag(R.id.county_name, "");
						txtaddress.setTextColor(mActivity.getResources().getColorStateList(R.color.sbc_header_text)); 
					}else{
						txtaddress.setTextColor(mActivity.getResources().getColorStateList(R.color.share_text)); 
					}
				}});
			addressinittask.setClear(true).execute(Util.getUtil().getViewTag(txtaddress,R.id.province_name)
			, Util.getUtil().getViewTag(txtaddress,R.id.city_name)
			, Util.getUtil().getViewTag(txtaddress,R.id.county_name));
		}
      };
}
