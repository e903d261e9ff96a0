/*
 * Shows the invite-friends page: an HTML text chosen by the caller's major_type, a button leading
 * to InvitationStep2Activity, and, when major_type is "2", an expandable list of exam papers
 * grouped by subject. onCreate runs initView, initEvent and initData in that order. The views and
 * intent extras therefore exist before listeners attach, and the list and adapter exist before
 * onResume fetches data. Each resume posts to the simulation test list endpoint and rebuilds the
 * groups. Tapping a paper copies its fields into the activity's fields, which doExam and its
 * dialog buttons read to open the question or review screen.
 */
package com.zennerel.nurseexam.fm.invitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestQuestionActivity;
import com.zennerel.nurseexam.fm.testonline.view.QuestionReviewActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationFriendsActivity extends SmartActivity implements IInit {
	/**
	 * Passed to WebView.loadDataWithBaseURL in initData for both page texts.
	 */
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	Activity mContext;
	private WebView txt_content;
	private TextView btu_oppage;
	/**
	 * Sent as exam_type in the list request and to every question screen; doExam compares it with
	 * "11" to hide the re-answer button, and with "14" that button stays shown.
	 */
	String mExamType = "14";
	/**
	 * Fields of the last tapped paper, set by the child click listener and read by doExam and its
	 * dialog listeners at the moment a button is pressed.
	 */
	String title = "", state = "";
	String subjectID = "", mPageID = "";
	private ProgressDialog progressDialog;
	/**
	 * Copied from the launching intent in initView; major_type "2" switches both the page text and
	 * the list loading.
	 */
	String majorm_name = "", major_id = "", major_type = "";
	private ExpandableListView expandableListView;
	private PersonnelExpandableListAdapter myAdapter;
	/**
	 * Groups of the list, shared with the adapter; setNetData refills it in place so the adapter
	 * keeps seeing the same instance.
	 */
	private List<pageinfo> listEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_invitation_friends);
		mContext = this;

		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("邀请好友");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		// Order matters: initEvent uses views found in initView, and initData reads the major_type
		// that initView copied from the intent.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		txt_content = (WebView) this.findViewById(R.id.txt_content);
		btu_oppage = (TextView) this.findViewById(R.id.btu_oppage);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);

		// These can be null when the caller gave no extra; the major_type checks use
		// TextUtils.isEmpty first, so null skips the list and picks the second text.
		majorm_name = getIntent().getStringExtra("majorm_name");
		major_type = getIntent().getStringExtra("major_type");
		major_id = getIntent().getStringExtra("major_id");
	}

	@Override
	public void initEvent() {
		btu_oppage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forwards the major from this activity's own intent, so step 2 gets the same
				// values the caller supplied.
				Intent i = new Intent(mContext, InvitationStep2Activity.class);
				i.putExtra("majorm_name", majorm_name);
				i.putExtra("major_id", major_id);
				mContext.startActivity(i);
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition indexes listEntity and childPosition indexes that group's list,
				// matching how setNetData filled them.
				subjects bean = listEntity.get(groupPosition).getList()
						.get(childPosition);
				title = bean.getPageName();
				state = bean.getState();
				subjectID = bean.getSubjectID();
				mPageID = bean.getPageID();
				doExam();
				// Returns false, so the click is not reported as consumed.
				return false;
			}
		});

		// Created here, before onResume runs, so setNetData always has a list and adapter to fill.
		listEntity = new ArrayList<pageinfo>();
		myAdapter = new PersonnelExpandableListAdapter(this, listEntity);
		expandableListView.setAdapter(myAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and again on return from a question screen, so the paper states shown
		// come fresh from the server.
		if (!TextUtils.isEmpty(major_type) && major_type.equals("2")) {
			send(title);
		}
	}

	@Override
	public void initData() {

		String content = getResources().getString(R.string.invitation_content);
		String content2 = getResources().getString(R.string.invitation_content2);
		// major_type "2" shows invitation_content; any other value, null included, shows
		// invitation_content2.
		if (!TextUtils.isEmpty(major_type) && major_type.equals("2")) {
			txt_content.loadDataWithBaseURL(
					null, content, mimeType, encoding, null);
		} else {
			txt_content.loadDataWithBaseURL(
					null, content2, mimeType, encoding, null);
		}
	}

	private void send(String title) {
		showProgressDialog();
		// Posts the user id and exam type. The callback runs once the reply arrives and closes the
		// progress dialog. On status "1" it passes the whole reply to setNetData; otherwise it
		// shows the server's msg.
		Ion.with(this)
				.load(Tools.getServerUrl() + "/phonetest/simulation_test_list.do")
				.setBodyParameter("userUID", Tools.getUserId(this))
				.setBodyParameter("exam_type", mExamType)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						removeProgressDialog();
						if (result != null) {
							System.out.println("result:" + result);
							JSONObject obj;
							try {
								String status = result.get("status").getAsString();
								if ("1".equals(status)) {
									// Converts the Gson object to an org.json JSONObject because
									// setNetData parses with org.json.
									obj = new JSONObject(result.toString());
									setNetData(obj);
								} else {
									showToast(result.get("msg").getAsString());
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						} else {
							// A null result means the request failed; the toast says the network
							// connection failed.
							showToast("网络连接失败");
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Builds one group per entry in subjects. It then gives each group a child for every
	 * subjectData entry, across all pages in data, whose subjectID equals the group's. Example:
	 * subjects A and B, page P1 listing A and B, and page P2 listing only A give group A children
	 * P1 and P2, and group B child P1. A missing key throws and is caught below, leaving the list
	 * partly filled and the adapter not notified.
	 */
	private void setNetData(JSONObject response) {
		try {

			JSONArray jSubjects = response.getJSONArray("subjects");

			listEntity.clear();
			for (int i = 0; i < jSubjects.length(); i++) {
				pageinfo s = new pageinfo();
				s.subjcetName = jSubjects.getJSONObject(i).getString("subjcetName");
				s.subjectID = jSubjects.getJSONObject(i).getString("subjectID");
				listEntity.add(s);
			}

			JSONArray jarray = response.getJSONArray("data");

			for (pageinfo page : listEntity) {
				// A fresh child list per group on every load, so a reload never appends to old
				// children.
				page.setList(new ArrayList<subjects>());
				for (int i = 0; i < jarray.length(); i++) {
					String pageName = jarray.getJSONObject(i).getString("pageName");
					String pageID = jarray.getJSONObject(i).getString("pageID");
					JSONArray ijarray = jarray.getJSONObject(i).getJSONArray("subjectData");
					for (int j = 0; j < ijarray.length(); j++) {
						if (page.getSubjectID().equals(
								ijarray.getJSONObject(j).getString("subjectID"))) {

							subjects s = new subjects();

							s.pageName = pageName;
							s.pageID = pageID;

							s.subjectName = ijarray.getJSONObject(j).getString(
									"subjectName");
							s.subjectID = ijarray.getJSONObject(j).getString(
									"subjectID");
							// state decides the branch in doExam: "2" and "0" each show a dialog,
							// and any other value starts at once.
							s.state = ijarray.getJSONObject(j).getString("state");
							s.score = ijarray.getJSONObject(j).getString("score");
							s.majorm_name = ijarray.getJSONObject(j).getString(
									"majorm_name");
							page.list.add(s);
						}
					}

				}
			}
			// Notify before expanding so the list knows the new group count; every group is then
			// opened.
			myAdapter.notifyDataSetChanged();
			for (int i = 0; i < listEntity.size(); i++) {
				expandableListView.expandGroup(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 考试
	 */
	private void doExam() {

		// Submitted paper: the dialog offers re-answering and a read-only review.
		if (state.equals("2")) {// 已交卷

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("此试题您已交卷");
			builder.setTitle("提示");
			if (!mExamType.equals("11")) {
				builder.setPositiveButton("重新作答",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								Intent i = new Intent();
								i.setClass(mContext, ModelTestQuestionActivity.class);
								i.putExtra("subjectID", subjectID);
								i.putExtra("title", title);
								i.putExtra("exam_type", mExamType);
								i.putExtra("pageID", mPageID);
								// Re-answer starts the question screen with state "1" and isSubmit
								// "1" instead of the paper's own state.
								i.putExtra("state", "1");
								i.putExtra("isSubmit", "1");
								i.putExtra("class", "ModelFragment");
								mContext.startActivityForResult(i, 100);

							}
						});
			}

			// Review opens QuestionReviewActivity with plain startActivity, unlike the question
			// screens, which are started with request code 100.
			builder.setNegativeButton("查看试题",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setClass(mContext, QuestionReviewActivity.class);
							i.putExtra("subjectID", subjectID);
							i.putExtra("title", title);
							i.putExtra("exam_type", mExamType);
							i.putExtra("pageID", mPageID);
							startActivity(i);

						}
					});

			builder.create().show();

		} else if (state.equals("0")) {// 未完成

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("您尚未完成此试卷");
			builder.setTitle("提示");

			// Restart and continue differ only in isSubmit, "1" for restart and "0" for continue;
			// both pass the paper's state "0".
			builder.setPositiveButton("从头开始",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent i = new Intent();
							i.setClass(mContext, ModelTestQuestionActivity.class);
							i.putExtra("subjectID", subjectID);
							i.putExtra("title", title);
							i.putExtra("exam_type", mExamType);
							i.putExtra("pageID", mPageID);
							i.putExtra("state", state);
							i.putExtra("isSubmit", "1");
							i.putExtra("class", "ModelFragment");
							mContext.startActivityForResult(i, 100);

						}
					});

			builder.setNegativeButton("继续答题",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setClass(mContext, ModelTestQuestionActivity.class);
							i.putExtra("subjectID", subjectID);
							i.putExtra("title", title);
							i.putExtra("exam_type", mExamType);
							i.putExtra("pageID", mPageID);
							i.putExtra("state", state);
							i.putExtra("isSubmit", "0");
							i.putExtra("class", "ModelFragment");
							mContext.startActivityForResult(i, 100);

						}
					});

			builder.create().show();

		} else {// 其他状态直接开始答题

			// Any state other than "2" and "0" opens the question screen at once, with no dialog
			// and isSubmit "0".
			Intent i = new Intent();
			i.setClass(mContext, ModelTestQuestionActivity.class);
			i.putExtra("subjectID", subjectID);
			i.putExtra("title", title);
			i.putExtra("exam_type", mExamType);
			i.putExtra("pageID", mPageID);
			i.putExtra("state", state);
			i.putExtra("isSubmit", "0");
			i.putExtra("class", "ModelFragment");
			mContext.startActivityForResult(i, 100);

		}

	}

}
