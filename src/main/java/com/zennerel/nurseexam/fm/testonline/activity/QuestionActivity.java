/*
 * Runs one exam or practice session on screen: it downloads a question set, shows one question per
 * page in a ViewPager, keeps the user's answers and saves them back to the server. onCreate picks
 * the source from the launching Intent: a "qrcode" extra goes through send2, a "unitID" extra
 * through send. Both end in setNetData, which builds the per-question fragments and the title_set
 * and answer_real_set arrays. Fragments report answers through onFill into answer_real_set, and
 * fillData or fillData1 join that array into allQEntity before it is shown elsewhere or saved. A
 * repeating Handler task pings the server every ten minutes until onDestroy.
 */
package com.zennerel.nurseexam.fm.testonline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.MyFragmentPagerAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.zennerel.nurseexam.fm.main.video.ExamPointVideoList;
import com.zennerel.nurseexam.fm.main.video.VideoInfo;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.zennerel.nurseexam.fm.testonline.view.QuestionFragmentView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends SmartActivity implements IInit,QuestionFragmentView.OnFillInanswers{
	private ImageButton btnGoHome;
	private ImageButton btnGoVidoTrain;
	private ImageButton btnGoMistakes;
	
	private Button btnSave;
	private Button btnGetUnDone;
	private Button btnGetAnlysis;
	private Button btnVideo;
	private Button txtPageNumber;
	private ViewPager contentView;
	private ViewFlipper viewFlipper;
	
	private int currentViewPosition = 0;
	private MyFragmentPagerAdapter mFragmentPagerAdapter=null;
	
	private AllQEntity allQEntity;
	private String qrCode = "";
	private String mUnitID;
	private String mSectionID;
	private String sClass;
	private List<QuestionFragmentView> questionsFragmentViewList;
	private String[] answer_real_set;
	private String[] title_set;
	private List<VideoInfo> videoList = new ArrayList<VideoInfo>();
	
	/**
	 * Holds the server's "is_save" flag from the QR-code load; the save button only sends answers
	 * to the server when it equals "1".
	 */
	private String isSave = "0";
	private Handler handler = new Handler();
	private TimerRunable timerRunable = new TimerRunable();
	private AsyncHttpUtil mAbHttpUtil = null;
	/**
	 * Keep-alive ping that re-posts itself from the callback, so the next ping is scheduled
	 * whether or not the request succeeded.
	 */
	private class TimerRunable implements Runnable {
		@Override
		public void run() {
			Ion.with(QuestionActivity.this)
			.load(Tools.getServerUrl()+"/phone_keep/keep.do")
			.setBodyParameter("userUID", Tools.getUserId(QuestionActivity.this))
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
			    @Override
			    public void onCompleted(Exception e, JsonObject rjo) {
				    System.out.println("result:"+rjo);
					// 1000*60*10 = 600000 ms, a ten-minute gap between pings.
					handler.postDelayed(timerRunable, 1000*60*10);
			    }
			});    
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_test_page);
	    //titleBar
		SmartTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("答题页面");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		//bottomBar
		mAbBottomBar.setVisibility(View.GONE);
		// The bottom-bar buttons must be looked up here, before initEvent runs, because initEvent
		// attaches listeners to them.
		View view = mInflater.inflate(R.layout.bottom_bar, null);
		btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
		btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
		btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);
		mAbBottomBar.setBottomView(view);
		
		// initData must run before any response arrives, since setNetData writes into the
		// allQEntity it creates.
		initView();
		initEvent();
		initData();

		qrCode = this.getIntent().getStringExtra("qrcode");
		mUnitID = this.getIntent().getStringExtra("unitID");
		mSectionID = this.getIntent().getStringExtra("SectionID");
		sClass = this.getIntent().getStringExtra("class");
		// The QR-code path wins when both extras are present; with neither, no request is made and
		// the pager stays without an adapter. The visibility of btnVideo set here is later read by
		// the save button to tell the two modes apart.
		if(qrCode!=null){
			btnVideo.setVisibility(View.VISIBLE);
			send2(qrCode); 
		}else if(mUnitID!=null){
			btnVideo.setVisibility(View.GONE);
			send();
		}
		// Starts the first keep-alive; onDestroy removes it so no further pings run after the
		// screen is gone.
		handler.postDelayed(timerRunable, 1000*60*10);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending keep-alive before teardown, otherwise the Handler would keep the
		// activity alive and keep pinging.
		handler.removeCallbacks(timerRunable);
		super.onDestroy();
	}

	//从网络获取的数据组装成界面数据
	private void setNetData(JSONObject json){
		try {
			// Each call starts a new fragment list, so a reload replaces the pages instead of
			// appending to them.
			questionsFragmentViewList = new ArrayList<QuestionFragmentView>();
			JSONObject j = json.getJSONObject("data");
			String title_set = j.getString("title_set");
			String answer_right_set = j.getString("answer_right_set");
			String answer_real_set = j.getString("answer_real_set");
			allQEntity.setAnswer_real_set(answer_real_set);
			allQEntity.setAnswer_right_set(answer_right_set);
			allQEntity.setTitle_set(title_set);
			JSONArray test_data = j.getJSONArray("test_data");

			// Fields use ",;," as separator, e.g. "a,;,b,;,c" splits into three entries.
			this.title_set = title_set.split(",;,");
			// The answer array is sized by the number of titles, not answers; slots with no
			// matching answer stay null until onFill fills them.
			this.answer_real_set = new String[title_set.split(",;,").length];
			String[] a = answer_real_set.split(",;,");
			for (int i = 0; i < a.length; i++) {
				this.answer_real_set[i] = a[i];
			}

			List<QEntity> list = new ArrayList<QEntity>();
			for(int i=0;i<test_data.length();i++){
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
				// Pairs question i with answer slot i, so test_data is expected in the same order
				// as title_set.
				view.setData(q,this.answer_real_set[i]);
				view.setOnFillInanswers(this);
				questionsFragmentViewList.add(view);
				list.add(q);
			}
			allQEntity.setList(list);
			
			FragmentManager mFragmentManager = getSupportFragmentManager();
			mFragmentPagerAdapter = new MyFragmentPagerAdapter(mFragmentManager, questionsFragmentViewList);
			contentView.setAdapter(mFragmentPagerAdapter);
			// The argument is not read; the label is computed from the pager's current item.
			setPageNumber(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//获取试题数据
	private void send(){
		showProgressDialog();
		Ion.with(this)
		.load(Tools.getServerUrl()+"/phonetest/synch_prac_toExam.do")
		.setBodyParameter("userUID", Tools.getUserId(this))
		.setBodyParameter("unitID", mUnitID)
		.setBodyParameter("sectionID", mSectionID)
		.setBodyParameter("isSubmit", "0")
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	removeProgressDialog();
		    	// A null result means the request itself failed, in which case e carries the
		    	// cause.
		    	if(result!=null){
			       System.out.println("result:"+result);
			       try {
			    		String status = result.get("status").getAsString();
			    		// Only status "1" carries questions; any other status shows the server's
			    		// "msg" text.
			    		if("1".equals(status)){
			    			JSONObject json = new JSONObject(result.toString());
			    			setNetData(json);
			    		}else{
							showToast(result.get("msg").getAsString());
						}
			    	} catch (JSONException e2) {
			    		e2.printStackTrace();
			    	}
		    	}else{
		    		showToast("网络连接失败");
		    		e.printStackTrace();
		    	}
		    }
		});
	}
	
	//获取试题数据
		private void send2(String qrcode){
			// Takes everything after the last "id=", e.g. "x?id=42" becomes "42".
			int index = qrcode.lastIndexOf("id=");
			String subQR = qrcode.substring(index+3);
			showProgressDialog();
			Ion.with(this)
			.load(Tools.getServerUrl()+"/phonetest/WSQrCode2.do")
			.setBodyParameter("userUID", Tools.getUserId(this))
			.setBodyParameter("QrCode", subQR)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
			    @Override
			    public void onCompleted(Exception e, JsonObject result) {
			    	removeProgressDialog();
			    	if(result!=null){
						System.out.println("result:"+result);
						try {
							String status = result.get("status").getAsString();
							if("1".equals(status)){
								// Read before setNetData so the save button sees the flag as soon
								// as the questions appear.
								isSave = result.get("is_save").getAsString();
				    			JSONObject json = new JSONObject(result.toString());
				    			setNetData(json);
				    		}else if("2".equals(status)){   //没有找到符合条件的试题
				    			Dialog adialog = new AlertDialog.Builder(QuestionActivity.this)
				    			.setTitle("提示").setMessage("未找到符合条件的试题！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    			  @Override
					    			  public void onClick(DialogInterface dialog, int which) {
					    				  finish();
					    			  }
					    	      }).create();
				    			adialog.show();
							}else{
								showToast(result.get("msg").getAsString());
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}			  
			    	}else{
			    		Dialog adialog = new AlertDialog.Builder(QuestionActivity.this)
				    			.setTitle("提示").setMessage("网络连接失败!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    			  @Override
					    			  public void onClick(DialogInterface dialog, int which) {
					    				  finish();
					    			  }
				    	      }).create();
			    		adialog.show();
			    		e.printStackTrace();
			    	}
			    }
			});    
		}
	
	@Override
	public void initView() {
		btnVideo = (Button) findViewById(R.id.btnVideo);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnGetUnDone = (Button) findViewById(R.id.btnGetUnDone);
		btnGetAnlysis = (Button) findViewById(R.id.btnGetAnlysis);
		txtPageNumber = (Button) findViewById(R.id.txtPageNumber);
		contentView = (ViewPager) findViewById(R.id.contentView);
	}

	@Override
	public void initEvent() {
		// Bottombar
		btnGoHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(QuestionActivity.this, MainActivity.class);
				startActivity(i);
			}
		});
		btnGoVidoTrain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showToast("视频培训");
			}
		});
		btnGoMistakes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showToast("我的错题");
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// btnVideo is visible only in QR-code mode, so this branch is the unit/section
				// mode, which always saves.
				if(btnVideo.getVisibility()==View.GONE){
					saveExam1();
				}else if(btnVideo.getVisibility()==View.VISIBLE){
					if(isSave.equals("1")){
						saveExam1();
					}else{
						showToast("保存成功!");
						finish();
					}
				}
			}
		});
		
		btnGetUnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Writes the current answers into allQEntity before it is passed to
				// NotDoneActivity, so that screen sees them. Before the questions have loaded
				// there is nothing to list.
				if (answer_real_set == null) {
					return;
				}
				fillData();
				Intent i = new Intent();
				i.setClass(QuestionActivity.this, NotDoneActivity.class);
				i.putExtra("allQEntity", allQEntity);
				startActivityForResult(i,100);
			}
		});
		
		btnGetAnlysis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The pager gets its adapter only once the questions have loaded.
				if (mFragmentPagerAdapter == null) {
					return;
				}
				// Asks the fragment on the visible page to reveal its own analysis.
				questionsFragmentViewList.get(contentView.getCurrentItem()).showAnalysis();
			}
		});
		
		contentView.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageSelected(int arg0) {
				// Refreshes the "n/total" label after every page change.
				setPageNumber(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {					
			}
		});
		btnVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is shown only in QR-code mode, so qrCode is set when this runs.
				getExamPointVideoList();
			}
		});
	}

	//获取考点视频列表
	private void getExamPointVideoList(){
		try{
			// Uses the same "id=" suffix as send2, here as the exam point to look videos up by;
			// any exception while building the request is caught by the outer catch and only
			// printed.
			int index = qrCode.lastIndexOf("id=");
			String subQR = qrCode.substring(index + 3);
			showProgressDialog();
			Ion.with(this)
			.load(Tools.getServerUrl() + "/phone_video/exam_point_video_list.do")
			.setBodyParameter("examPoint", subQR)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					removeProgressDialog();
					if(result!=null){
						String status = result.get("status").getAsString();
						if ("1".equals(status)) {
							try {
								// Cleared first so repeated taps do not accumulate videos from
								// earlier responses.
								videoList.clear();
								JSONArray jarray = new JSONObject(result.toString()).getJSONArray("data");
								for(int i=0;i<jarray.length();i++){
									VideoInfo videoInfo = new VideoInfo();
									videoInfo.setLecturer(jarray.getJSONObject(i)
											.getString("lecturer"));
									videoInfo.setVideo_main_id(jarray
											.getJSONObject(i).getString(
													"video_main_id"));
									videoInfo.setVideo_name(jarray.getJSONObject(i)
											.getString("video_name"));
									videoInfo.setVideo_time(jarray.getJSONObject(i)
											.getString("video_time"));
									videoInfo.setPhone_url(jarray.getJSONObject(i)
											.getString("phone_url"));
									videoList.add(videoInfo);
								}
								// An empty list shows a toast instead of opening an empty video
								// screen.
								if (videoList.size() > 0) {
									Intent intent = new Intent();// 创建Intent对象
									intent.setClass(QuestionActivity.this,
											ExamPointVideoList.class);// 创建启动的Activity
									intent.putExtra("videoList",
											(Serializable) videoList);// 将视频列表传递到下一个Activity中
									startActivity(intent);// 启动Activity
								} else {
									Toast.makeText(QuestionActivity.this, "没有对应视频!",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else {
							Toast.makeText(QuestionActivity.this,
									result.get("msg").getAsString(), Toast.LENGTH_SHORT)
									.show();
						}
					}else{
						showToast("网络连接失败");
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	//试卷保存同步
	private void saveExam1(){
		try {
			// fillData1 writes the joined answers into allQEntity itself, so the same object is
			// both updated and read here.
			AllQEntity aEntity = fillData1();
			// Builds the "param" body as a JSON-shaped string with isSubmit "0", carrying the
			// titles, the user's answers and the right answers as ",;,"-joined strings.
			String s = "{\"userUID\":\""+Tools.getUserId(this)+"\",\"title_set\":\""+aEntity.getTitle_set()
					+"\",\"isSubmit\":\"0\",\"answer_real_set\":\""+aEntity.getAnswer_real_set()+"\",\"answer_right_set\":\""+aEntity.getAnswer_right_set()+"\"}";
			showProgressDialog();
			Ion.with(this)
			.load(Tools.getServerUrl()+"/phonetest/synch_prac_save.do")
			.setBodyParameter("param", s)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
			    @Override
			    public void onCompleted(Exception e, JsonObject result) {
			    	removeProgressDialog();
			    	if(result!=null){
			    		System.out.println("result:"+result);
			    		try {
				    		String status = result.get("status").getAsString();
				    		if("1".equals(status)){
				    			showToast("保存成功!");	
				    			// When launched from ChapterTestActivity, that screen is finished
				    			// too so the user returns past it after saving.
				    			if(sClass.equals("ChapterTestActivity")){
					    			ChapterTestActivity cta = ChapterTestActivity.getInstance();
					    			cta.finish();
				    			}
				    			finish();
				    		}else{
								showToast(result.get("msg").getAsString());
							}
				    	} catch (Exception e2) {
				    		e2.printStackTrace();
				    	}
			    	}else{
			    		showToast("网络连接失败");
			    		e.printStackTrace();
			    	}
			    }
			});  
		} catch (Exception e3) {
		}
	}
		
	@Override
	public void initData() {
		// Also creates the empty allQEntity that setNetData and the save and not-done paths fill
		// later.
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		allQEntity = new AllQEntity();
	}
	
	private void setPageNumber(int currentNumber){
		// Shows a 1-based position, e.g. item 0 of 25 pages reads "1/25"; callers only run this
		// once the adapter is set.
		txtPageNumber.setText((contentView.getCurrentItem()+1) + "/" +mFragmentPagerAdapter.getCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the NotDoneActivity launch; the result names the test_id to
		// jump to.
		if(100==requestCode && RESULT_OK==resultCode){
			try{
				String test_id = data.getStringExtra("test_id");
				int p = 0;
				// Finds the page whose question has that test_id; if none matches, p stays 0 and
				// the pager goes to the first question.
				for(int i=0;i<allQEntity.getList().size();i++){
					if(allQEntity.getList().get(i).getTest_id().equals(test_id)){
						p = i;
						break;
					}
				}
				// Any exception in this lookup, such as a missing result Intent, is ignored and
				// the page does not change.
				contentView.setCurrentItem(p,true);
			}catch(Exception e){
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFill(String test_id, String answer) {
		int i = 0;
		try {
			for (i = 0; i < title_set.length; i++) {
				if (test_id.equals(title_set[i])) {
					answer_real_set[i] = answer;
				}
			}
		}catch(Exception e){
			
		}
	}

	private AllQEntity fillData1(){
		AllQEntity a = new AllQEntity();
		// The new instance is discarded right away; a refers to allQEntity, so the update below
		// changes the shared object.
		a = allQEntity;
		String s = "";
		for(int i=0;i<answer_real_set.length;i++){
			// Unanswered slots, whether null or the text "null", become a single space so every
			// position still holds a value and the count of joined fields matches the titles. The
			// array itself is also changed in place.
			if (answer_real_set[i]==null || answer_real_set[i].equals("null")) {
				answer_real_set[i] = " ";
			}
			// Joins with ",;," between entries only, e.g. ["A"," ","C"] becomes "A,;, ,;,C".
			s+=answer_real_set[i];
			if(i<answer_real_set.length-1){
				s+=",;,";
			}
		}
		a.setAnswer_real_set(s);
		return a;
	}
	
	/**
	 * Joins the answers for NotDoneActivity without replacing blanks, so a null slot is appended
	 * as the text "null" by string concatenation.
	 */
	private void fillData(){
		String s = "";
		for(int i=0;i<answer_real_set.length;i++){
			s+=answer_real_set[i];			
			if(i<answer_real_set.length-1){
				s+=",;,";
			}
		}
		allQEntity.setAnswer_real_set(s);
	}
}
