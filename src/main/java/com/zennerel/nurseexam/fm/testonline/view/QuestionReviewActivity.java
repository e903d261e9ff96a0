/*
 * Shows an exam's questions, one page each, in a ViewPager. send posts the exam parameters with
 * Ion, and setNetData parses the reply into the shared AllQEntity and one QuestionFragmentView per
 * question. Answers typed in the fragments come back through onFill and are stored by position in
 * answer_real_set. The "not done" button joins those answers into allQEntity and opens
 * QuestionResultReviewActivity. The test_id it returns is used in onActivityResult to move the
 * pager to that question. initView, initEvent and initData must run before send, because the reply
 * handler uses contentView and allQEntity.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.MyFragmentPagerAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.http.JsonHttpResponseHandler;
import com.smart.http.RequestParams;
import com.smart.view.titlebar.SmartTitleBar;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionReviewActivity extends SmartActivity implements IInit,QuestionFragmentView.OnFillInanswers  {
	private ViewFlipper viewFlipper;
	private int currentViewPosition = 0;
	private ViewPager contentView;
	private Button btnSave, btnGetUnDone, btnGetAnlysis;
	private ImageButton btnGoHome, btnGoVidoTrain, btnGoMistakes;
	private List<QuestionFragmentView> questionsFragmentViewList;
	private MyFragmentPagerAdapter mFragmentPagerAdapter = null;
	private AsyncHttpUtil mAbHttpUtil = null;
	/**
	 * Copied from intent extras in onCreate; mExamType must be non-null, since send calls equals
	 * on it.
	 */
	private String subjectID, title, mExamType, mPageID;
	private TextView txtPageNumber;
	private AllQEntity allQEntity;

	/**
	 * Null until setNetData runs, which is why the button handlers check it. Its length is the
	 * number of titles, and a null slot means the question has no answer yet.
	 */
	private String[] answer_real_set;
	private String[] title_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_question_review);
		SmartTitleBar mAbTitleBar = getTitleBar();
		subjectID = getIntent().getStringExtra("subjectID");
		title = getIntent().getStringExtra("title");
		mExamType = getIntent().getStringExtra("exam_type");
		mPageID = getIntent().getStringExtra("pageID");

		mAbTitleBar.setTitleText(title);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		mAbBottomBar.setVisibility(View.GONE);
		// The bottom bar is inflated here so the three tab buttons exist before initEvent attaches
		// their listeners.
		View view = mInflater.inflate(R.layout.bottom_bar, null);
		btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
		btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
		btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);
		mAbBottomBar.setBottomView(view);

		initView();
		initEvent();
		initData();
		send();
	}

	private void setNetData(JSONObject response) {
		try {
			// Each reply rebuilds the fragment list and the question list from scratch.
			questionsFragmentViewList = new ArrayList<QuestionFragmentView>();
			JSONObject j = response.getJSONObject("data");
			String title_set = j.getString("title_set");
			String answer_right_set = j.getString("answer_right_set");
			String answer_real_set = j.getString("answer_real_set");
			String pageID = j.getString("pageID");
			String subjectID = j.getString("subjectID");
			String km_id = j.getString("km_id");
			String score_set = j.getString("score_set");
			// The joined strings are kept as received, so later splitting by ",;," gives
			// per-question values in title order.
			allQEntity.setAnswer_real_set(answer_real_set);
			allQEntity.setAnswer_right_set(answer_right_set);
			allQEntity.setTitle_set(title_set);
			allQEntity.setSubjectID(subjectID);
			allQEntity.setPageID(pageID);
			allQEntity.setKm_id(km_id);
			allQEntity.setScore_set(score_set);
			JSONArray test_data = j.getJSONArray("test_data");
			this.title_set = title_set.split(",;,");
			// The array is sized by the title count, not by the answer count, so missing answers
			// stay null. For example, titles "a,;,b,;,c" with answers "A,;,,;," give parts ["A"],
			// because split drops trailing empty strings, and the array becomes ["A", null, null].
			this.answer_real_set = new String[this.title_set.length];
			String[] answerRealParts = answer_real_set.split(",;,");
			for (int i = 0; i < answerRealParts.length; i++) {
				this.answer_real_set[i] = answerRealParts[i];
			}
			List<QEntity> list = new ArrayList<QEntity>();
			// Questions are paired with answers by index, so test_data is expected in the same
			// order as title_set.
			for (int i = 0; i < test_data.length(); i++) {
				QEntity q = new QEntity();
				q.setTest_id(test_data.getJSONObject(i).getString("test_id"));
				q.setTest_num(test_data.getJSONObject(i).getString("test_num"));
				q.setTest_type(test_data.getJSONObject(i).getString("test_type"));
				q.setCommon_title(test_data.getJSONObject(i).getString("common_title"));
				q.setTopic(test_data.getJSONObject(i).getString("topic"));
				q.setOption_set(test_data.getJSONObject(i).getString("option_set"));
				q.setTrue_answer(test_data.getJSONObject(i).getString("true_answer"));
				q.setAnalysis(test_data.getJSONObject(i).getString("analysis"));
				QuestionFragmentView view = new QuestionFragmentView();
				view.setData(q,this.answer_real_set[i]);
				view.setOnFillInanswers(this);
				questionsFragmentViewList.add(view);
				list.add(q);
			}
			allQEntity.setList(list);
			FragmentManager mFragmentManager = getSupportFragmentManager();
			mFragmentPagerAdapter = new MyFragmentPagerAdapter(mFragmentManager, questionsFragmentViewList);
			contentView.setAdapter(mFragmentPagerAdapter);
			// Its argument is not used; the label is built from the pager's current item.
			setPageNumber(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void send() {
		showProgressDialog();
		// Exam type "12" is sent as "11" and every other value is sent unchanged; isSubmit is
		// always "0" here.
		Ion.with(this).load(Tools.getServerUrl() + "/phonetest/simulation_test_toExam.do").setBodyParameter("userUID", Tools.getUserId(this))
				.setBodyParameter("exam_type", mExamType.equals("12") ? "11" : mExamType)
				.setBodyParameter("pageID", mPageID)
				.setBodyParameter("subjectID", subjectID)
				.setBodyParameter("isSubmit", "0")
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						removeProgressDialog();
						// Ion gives a null result on failure, with the cause in e. Only status "1"
						// is parsed; any other status shows the server's msg.
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("status").getAsString();
								if ("1".equals(status)) {
									// setNetData works on org.json objects, so the Gson object is
									// re-parsed from its string form.
									JSONObject obj = new JSONObject(result.toString());
									setNetData(obj);
								} else {
									showToast(result.get("msg").getAsString());
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						} else {
							showToast("网络连接失败");
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initView() {
		btnSave = (Button) findViewById(R.id.btnSave);
		// Saving is hidden on this screen.
		btnSave.setVisibility(View.INVISIBLE);
		btnGetUnDone = (Button) findViewById(R.id.btnGetUnDone);
		btnGetAnlysis = (Button) findViewById(R.id.btnGetAnlysis);
		txtPageNumber = (TextView) findViewById(R.id.txtPageNumber);
		contentView = (ViewPager) findViewById(R.id.contentView);
	}

	@Override
	public void initEvent() {
		btnGoHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(QuestionReviewActivity.this, MainActivity.class);
				startActivity(i);
			}
		});

		btnGoVidoTrain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showToast("视频培训");
			}
		});

		btnGoMistakes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showToast("我的错题");
			}
		});

		btnGetUnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Answers are flushed into allQEntity before it is passed on, so the grid colours
				// reflect what has been filled so far. Before the questions have loaded there is
				// nothing to show.
				if (answer_real_set == null) {
					return;
				}
				fillData();
				Intent i = new Intent();
				i.setClass(QuestionReviewActivity.this, QuestionResultReviewActivity.class);
				i.putExtra("allQEntity", allQEntity);
				startActivityForResult(i, 100);
			}
		});

		btnGetAnlysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The pager gets its adapter only once the questions have loaded.
				if (mFragmentPagerAdapter == null) {
					return;
				}
				// Runs on the fragment behind the visible page; the index is valid because the
				// fragment list backs the adapter.
				questionsFragmentViewList.get(contentView.getCurrentItem()).showAnalysis();
			}
		});

		contentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				setPageNumber(arg0);
			}
		});
	}

	@Override
	public void initData() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		// Created before send so setNetData has an object to fill.
		allQEntity = new AllQEntity();
	}

	private void saveExam1() {
		// fillData1 returns allQEntity itself, so this call also rewrites the shared answers
		// string.
		AllQEntity aEntity = fillData1();
		final String unitID = getIntent().getStringExtra("unitID");
		String url = Tools.getPropertiesURL(this) + "saveExam1.action";
		RequestParams p = new RequestParams();
		p.put("userUID", Tools.getUserId(this));
		p.put("unitID", unitID);
		p.put("answer_real_set", allQEntity.getAnswer_real_set());
		p.put("answer_right_set", allQEntity.getAnswer_right_set());
		// The body is built by joining strings, so values with quotes go into the JSON unescaped.
		String json = "{\"userUID\":\"" + Tools.getUserId(this) + "\",\"unitID\":\"" + unitID + "\",\"answer_real_set\":\"" + aEntity.getAnswer_real_set() + "\",\"answer_right_set\":\"" + aEntity.getAnswer_right_set() + "\"}";
		try {
			HttpEntity entity = new StringEntity(json, "UTF-8");
			mAbHttpUtil.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					showToast(throwable.getMessage());
				}

				@Override
				public void onStart() {
					showProgressDialog();
				}

				@Override
				public void onFinish() {
					removeProgressDialog();
				}
			});
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
	}

	private void setPageNumber(int currentNumber) {
		// For example, page index 2 of 10 shows "3/10"; this needs the adapter, so it runs only
		// after setNetData sets it.
		txtPageNumber.setText((contentView.getCurrentItem() + 1) + "/" + mFragmentPagerAdapter.getCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 查看题目界面返回的结果
		if (100 == requestCode && RESULT_OK == resultCode) {
			try {
				String test_id = data.getStringExtra("test_id");
				int p = 0;
				// If no question has the returned id, p stays 0 and the pager goes to the first
				// page.
				for (int i = 0; i < allQEntity.getList().size(); i++) {
					if (allQEntity.getList().get(i).getTest_id().equals(test_id)) {
						p = i;
						break;
					}
				}
				mFragmentPagerAdapter.onPageSelected(p + 1);
				mFragmentPagerAdapter.notifyDataSetChanged();
				contentView.setCurrentItem(p, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The superclass is called for every result, matched or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFill(String test_id, String answer) {
		try {
			for (int i = 0; i < title_set.length; i++) {
				if (test_id.equals(title_set[i])) {
					answer_real_set[i] = answer;
				}
			}
		} catch (Exception ex) {

		}
	}

	private AllQEntity fillData1() {
		AllQEntity entity = new AllQEntity();
		// The new object is dropped at once, so the answers are written into allQEntity itself.
		entity = allQEntity;
		String s = "";
		for (int i = 0; i < answer_real_set.length; i++) {
			// Both null and the literal string "null" become a single space in the array itself.
			// For example, ["A", null, "null"] is joined as "A,;, ,;, ".
			if (answer_real_set[i] == null || answer_real_set[i].equals("null")) {
				answer_real_set[i] = " ";
			}
			s += answer_real_set[i];
			if (i < answer_real_set.length - 1) {
				s += ",;,";
			}
		}
		entity.setAnswer_real_set(s);
		return entity;
	}

	/**
	 * Joins answers with ",;,". For example, ["A", "", "BC"] gives "A,;,,;,BC". A null slot, a
	 * question without an answer, is joined as a single space, as fillData1 writes it.
	 */
	private void fillData() {
		String s = "";
		for (int i = 0; i < answer_real_set.length; i++) {
			// Unlike fillData1, this leaves the array unchanged and passes a literal "null"
			// through as text.
			s += answer_real_set[i] == null ? " " : answer_real_set[i];
			if (i < answer_real_set.length - 1) {
				s += ",;,";
			}
		}
		allQEntity.setAnswer_real_set(s);
	}
}
