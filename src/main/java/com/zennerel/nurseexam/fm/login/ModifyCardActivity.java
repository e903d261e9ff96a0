/*
 * Edits the school and class attached to a card. initData copies the cookie, user, card and school
 * ids passed by the caller, and the save button posts them with the shown school name to the
 * card-edit endpoint. A reply that contains "flag" ends the activity with RESULT_OK, returning the
 * displayed school and class names as extras. A "state" of "error" shows a failure toast, and a
 * null result reports a network failure.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

public class ModifyCardActivity extends SmartActivity implements IInit {

	private TextView cardNum, school, cls;
	private RelativeLayout schoolLayout, clsLayout;
	private Button saveBtn;
	
	/**
	 * Copied from the launching intent in initData; strCK is sent back as the Cookie header so the
	 * save runs in the caller's server session.
	 */
	private String strCK,strUserId,strUserType;
	private String mUnitId,mCardId,strSchoolId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_modify_card);

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("卡信息修改");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		setTitleBarAbove(false);

		// initData runs after initEvent. This works because the click handler reads these fields
		// only when it is clicked.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {

		cardNum = (TextView) findViewById(R.id.cardNum);
		school = (TextView) findViewById(R.id.school);
		schoolLayout = (RelativeLayout) findViewById(R.id.schoolLayout);
		cls = (TextView) findViewById(R.id.cls);
		clsLayout = (RelativeLayout) findViewById(R.id.clsLayout);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		
	}

	@Override
	public void initEvent() {
		
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showProgressDialog();
				// The same strSchoolId is sent as both join_school_id and school_id, next to the
				// school name currently shown.
				Ion.with(ModifyCardActivity.this)
						.load(Tools.getServerUrl()
								+ "/phoneloginservice/SaveeditCard.do")
						.setHeader("Cookie", strCK)
						.setBodyParameter("card_id",mCardId)
						.setBodyParameter("join_school_id",strSchoolId)
						.setBodyParameter("join_school_name",school.getText().toString())
						.setBodyParameter("school_id",strSchoolId)
						.setBodyParameter("unit_id",mUnitId)
						.setBodyParameter("user_id",strUserId)
						.asJsonObject()
						.withResponse()
						.setCallback(
								new FutureCallback<Response<JsonObject>>() {
									@Override
									public void onCompleted(final Exception e,
											final Response<JsonObject> result) {
										removeProgressDialog();
										if (result != null) {
											System.out
													.println("result:"
															+ result.getResult());
											try {
												// The presence of "flag" alone, whatever its value,
												// closes the screen and returns the shown names.
												if (result.getResult()
														.has("flag")) {
													String flag = result
															.getResult()
															.get("flag")
															.getAsString();
													Intent i=new Intent();
													i.putExtra("join_school_name",
															school.getText().toString());
													i.putExtra("join_cls_name",
															cls.getText().toString());
													
													setResult(Activity.RESULT_OK,i);
													finish();
												} else if (result.getResult()
														.has("state")) {
													String state = result
															.getResult()
															.get("state")
															.getAsString();
													if ("error".equals(state)) {
														showToast("保存失败");
													}
												}

											} catch (Exception e2) {
												e2.printStackTrace();
											}
										} else {
											// A null result means the request failed, and e
											// carries the cause.
											showToast("网络连接失败");
											e.printStackTrace();
										}
									}
								});

			}
		});
	}

	@Override
	public void initData() {
		Intent i=getIntent();
		strCK=i.getStringExtra("ck");
		strUserId=i.getStringExtra("user_id");
		strUserType=i.getStringExtra("user_type");
		mCardId=i.getStringExtra("card_id");
		strSchoolId=i.getStringExtra("school_id");
		
	}

}
