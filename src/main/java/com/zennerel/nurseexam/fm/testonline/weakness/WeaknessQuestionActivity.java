/*
 * Loads a set of practice questions for one weak area from the server, shows one
 * QuestionFragmentView per question in a ViewPager, and collects the answers. Each fragment
 * reports answers back through onFill into answer_real_set, an array parallel to title_set. The
 * activity can open NotDoneActivity to pick a question and jump to it, and saveExam1 posts the
 * joined answers back to the server. onCreate must run initView before initEvent, and initData
 * before the response arrives, because the later steps use the views and the entity that the
 * earlier steps create.
 */
package com.zennerel.nurseexam.fm.testonline.weakness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.MyFragmentPagerAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.zennerel.nurseexam.fm.testonline.activity.NotDoneActivity;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.zennerel.nurseexam.fm.testonline.view.QuestionFragmentView;
import com.zennerel.nurseexam.fm.testonline.view.QuestionFragmentView.OnFillInanswers;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeaknessQuestionActivity extends SmartActivity implements
		IInit, OnFillInanswers {
	private AsyncHttpUtil mAbHttpUtil = null;
	private Button btnSave, btnGetUnDone, btnGetAnlysis;
	private ImageButton btnGoHome;
	private ImageButton btnGoMistakes,btnGoVidoTrain;

	private TextView txtPageNumber;
	
	private String type_name;
	private String point_id;
	private String percentage;
	private String sClass;
	
	/**
	 * One fragment per question, in test_data order, so a pager position is also an index into
	 * this list and into the answer arrays.
	 */
	private List<QuestionFragmentView> questionsFragmentViewList;
	private ViewFlipper viewFlipper;
	private AllQEntity allQEntity;
	private ViewPager contentView;
	private int currentViewPosition = 0;
	
	/**
	 * Test ids split from the server's ",;,"-joined title_set; answer_real_set[i] holds the answer
	 * for title_set[i], and a null entry means no answer yet.
	 */
	private String[] title_set;
	private String[] answer_real_set;
	
	private MyFragmentPagerAdapter mFragmentPagerAdapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extras are posted as body parameters by send(); sClass is only read in the save
		// callback, so a missing extra shows up as null there.
		type_name=this.getIntent().getStringExtra("type_name");
		point_id=this.getIntent().getStringExtra("point_id");
		percentage=this.getIntent().getStringExtra("percentage");
		sClass = this.getIntent().getStringExtra("class");
		
		setAbContentView(R.layout.activity_bxmkquestion);
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("弱项提升");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		this.setTitleBarAbove(true);
		
		this.mAbBottomBar.setVisibility(View.GONE);
		
		View view = mInflater.inflate(R.layout.bottom_bar, null);
		btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
		btnGoVidoTrain= (ImageButton) view.findViewById(R.id.tab_2_icon);
		btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);
		mAbBottomBar.setBottomView(view);
		
		// initEvent attaches listeners to views that initView looks up, and setNetData writes into
		// the allQEntity that initData creates, so this order must hold.
		initView();
		initEvent();
		initData();
		
		send();//下载数据
	}
	
	/**
	 * Parses the "data" object into allQEntity and the two parallel arrays, then builds the
	 * fragments and attaches a new adapter to the pager; a malformed response is only printed.
	 */
	private void setNetData(JSONObject objj) {
		try {

			questionsFragmentViewList = new ArrayList<QuestionFragmentView>();

			JSONObject j = objj.getJSONObject("data");

			String title_set = j.getString("title_set");
			String answer_right_set = j.getString("answer_right_set");
			// The saved-answer string is optional; without it every answer slot stays null.
			String answer_real_set=null;
			if(j.has("answer_real_set"))
				answer_real_set = j.getString("answer_real_set");
			allQEntity.setAnswer_real_set(answer_real_set);
			allQEntity.setAnswer_right_set(answer_right_set);
			allQEntity.setTitle_set(title_set);

			this.title_set = title_set.split(",;,");
			// The array is sized from the titles, not from the saved answers, so a shorter answer
			// list leaves trailing nulls: titles "a,;,b,;,c" with answers "A,;,B" give
			// ["A","B",null].
			this.answer_real_set = new String[this.title_set.length];
			if (answer_real_set != null) {
				String[] a = answer_real_set.split(",;,");
				for (int i = 0; i < a.length; i++) {
					this.answer_real_set[i] = a[i];
				}
			}

			JSONArray test_data = j.getJSONArray("test_data");
			List<QEntity> list = new ArrayList<QEntity>();
			for (int i = 0; i < test_data.length(); i++) {
				QEntity q = new QEntity();
				q.setTest_id(test_data.getJSONObject(i).getString("test_id"));
				q.setTest_num(test_data.getJSONObject(i).getString("test_num"));
				q.setTest_type(test_data.getJSONObject(i).getString("test_type"));
				q.setCommon_title(test_data.getJSONObject(i).getString(
						"common_title"));
				q.setTopic(test_data.getJSONObject(i).getString("topic"));
				q.setOption_set(test_data.getJSONObject(i).getString(
						"option_set"));
				q.setTrue_answer(test_data.getJSONObject(i).getString(
						"true_answer"));
				q.setAnalysis(test_data.getJSONObject(i).getString("analysis"));

				QuestionFragmentView view;

				view = new QuestionFragmentView();
				// Each question gets the saved answer at the same index, which relies on test_data
				// and title_set listing the questions in the same order.
				view.setData(q, this.answer_real_set[i]);
				view.setOnFillInanswers(this);
				
				questionsFragmentViewList.add(view);

				list.add(q);
			}
			allQEntity.setList(list);
			
			FragmentManager mFragmentManager = getSupportFragmentManager();
			mFragmentPagerAdapter = new MyFragmentPagerAdapter(mFragmentManager,
					questionsFragmentViewList);

			contentView.setAdapter(mFragmentPagerAdapter);
			// Called only after the adapter is set, because the counter text reads the adapter's
			// count.
			setPageNumber(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the user id and the three filter extras and shows a progress dialog that the callback
	 * removes on every outcome. Status "1" loads the questions, and any other status shows the
	 * server's msg. A null result means the request failed, and the exception is printed.
	 */
	private void send(){
		this.showProgressDialog();
		Ion.with(this).load(Tools.getServerUrl() + "/phoneweakknolodge/goexam.do")
		.setBodyParameter("userUID", Tools.getUserId(this))
		.setBodyParameter("type_name", type_name)
		.setBodyParameter("point_id", point_id)
		.setBodyParameter("percentage", percentage)
		.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				WeaknessQuestionActivity.this.removeProgressDialog();
				if (result != null) {
					System.out.println("result:" + result);
					try {
						String status = result.get("status")
								.getAsString();
						
						
						if ("1".equals(status)) {
							// The Gson object is re-serialised so that setNetData can read it with
							// org.json.
							JSONObject obj = new JSONObject(result.toString());
							setNetData(obj);
						} else {
							WeaknessQuestionActivity.this.showToast(
									result.get("msg").getAsString());
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				} else {
					WeaknessQuestionActivity.this
							.showToast("网络连接失败");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initView() {
		
		btnSave = (Button) this.findViewById(R.id.btnSave);
		// The save button stays hidden, though initEvent still gives it a listener.
		btnSave.setVisibility(View.INVISIBLE);
		btnGetUnDone = (Button) this.findViewById(R.id.btnGetUnDone);
		btnGetAnlysis = (Button) this.findViewById(R.id.btnGetAnlysis);
		btnGetAnlysis.setText("解析");
		txtPageNumber = (TextView) this.findViewById(R.id.txtPageNumber);
		
		contentView = (ViewPager) this.findViewById(R.id.contentView);
		
	}
	
	@Override
	public void initEvent() {
		btnGoHome.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent i =new Intent();
				i.setClass(WeaknessQuestionActivity.this,MainActivity.class);
				WeaknessQuestionActivity.this.startActivity(i);
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				saveExam1();
			}
		});
		
		btnGetUnDone.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Answers are serialized first so that NotDoneActivity sees the current state of
				// every question. Before the questions have loaded there is nothing to list.
				if (answer_real_set == null) {
					return;
				}
				fillData();
				Intent i = new Intent();
				i.setClass(WeaknessQuestionActivity.this, NotDoneActivity.class);
				i.putExtra("allQEntity", allQEntity);
				WeaknessQuestionActivity.this.startActivityForResult(i, 100);
			}
		});
		
		btnGetAnlysis.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The pager gets its adapter only once the questions have loaded.
				if (mFragmentPagerAdapter == null) {
					return;
				}
				QuestionFragmentView view = questionsFragmentViewList
						.get(contentView.getCurrentItem());
				view.showAnalysis();
			}
			
		});
		
		// Keeps the "n/total" counter in step with swipes and with programmatic jumps from
		// onActivityResult.
		contentView.setOnPageChangeListener(new OnPageChangeListener() {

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
	
	private void handInExamSuccess() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Builds the answer string with blanks filled in, then posts test ids, given answers and right
	 * answers. On status "1" it shows a toast and closes the activity; otherwise it shows the
	 * server's msg.
	 */
	private void saveExam1() {
		AllQEntity aEntity;
		aEntity = fillData1();
		
		this.showProgressDialog();
		Ion.with(this).load(
				Tools.getServerUrl() + "/MyErrorInterface/geterrorlist.do")
				.setBodyParameter("userUID", Tools.getUserId(this))
				.setBodyParameter("test_ids", aEntity.getTitle_set())
				.setBodyParameter("answer_real_set",
						aEntity.getAnswer_real_set())
				.setBodyParameter("answer_right_set",
						aEntity.getAnswer_right_set())
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject result) {
				WeaknessQuestionActivity.this.removeProgressDialog();
				if (result != null) {
					System.out.println("result:" + result);
					try {
						String status = result.get("status")
								.getAsString();
						if ("1".equals(status)) {
							WeaknessQuestionActivity.this.showToast("保存成功!");
							if(sClass.equals("MyMistakesCF")) {
							}
							
							WeaknessQuestionActivity.this.finish();
						} else {
							WeaknessQuestionActivity.this.showToast(
									result.get("msg").getAsString());
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} else {
					WeaknessQuestionActivity.this
							.showToast("网络连接失败");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initData() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		allQEntity = new AllQEntity();
		
	}
	
	/**
	 * The position is read from the pager rather than from the argument, so for item 0 of 20
	 * questions the text is "1/20".
	 */
	private void setPageNumber(int currentNumber) {
		txtPageNumber.setText((contentView.getCurrentItem() + 1) + "/"
				+ mFragmentPagerAdapter.getCount());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 100 matches the NotDoneActivity launch. The chosen test_id is looked up in
		// the question list, and if it is not found p stays 0, so the pager goes to the first
		// question; any exception, such as null data, is ignored.
		if (100 == requestCode && RESULT_OK == resultCode) {
			try {
				String test_id = data.getStringExtra("test_id");
				int p = 0;
				for (int i = 0; i < allQEntity.getList().size(); i++) {
					if (allQEntity.getList().get(i).getTest_id()
							.equals(test_id)) {
						p = i;
						break;
					}
				}
				contentView.setCurrentItem(p, true);
			} catch (Exception e) {
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called by a fragment when its answer changes. Every index whose id matches is updated, so
	 * duplicate ids all receive the same answer.
	 */
	@Override
	public void onFill(String test_id, String answer) {
		try {
			for (int i = 0; i < this.title_set.length; i++) {
				if (test_id.equals(title_set[i])) {
					answer_real_set[i] = answer;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The returned entity is allQEntity itself, not a new object. Null or "null" entries are
	 * replaced in place by a single space before joining, so ["A",null,"C"] becomes "A,;, ,;,C".
	 */
	private AllQEntity fillData1() {
		AllQEntity a = new AllQEntity();

		a = allQEntity;

		String s = "";
		// Joining with ",;," only between entries keeps the result splittable the same way
		// setNetData split it.
		for (int i = 0; i < answer_real_set.length; i++) {
			if (answer_real_set[i] == null || answer_real_set[i].equals("null")) {
				answer_real_set[i] = " ";
			}
			s = s + answer_real_set[i];
			if (i < (answer_real_set.length - 1)) {
				s = s + ",;,";
			}
		}
		a.setAnswer_real_set(s);
		return a;
	}
	
	/**
	 * Joins the answers as they are; string concatenation turns a null entry into the text "null",
	 * so ["A",null] becomes "A,;,null", which fillData1 later maps back to a blank.
	 */
	private void fillData(){
		String s = "";
		for (int i = 0; i < answer_real_set.length; i++) {
			s = s + answer_real_set[i];
			if (i < (answer_real_set.length - 1)) {
				s = s + ",;,";
			}
		}
		allQEntity.setAnswer_real_set(s);
	}

}
