/*
 * Runs a timed model exam. At start it reads the launch extras, asks the server for the paper, and
 * builds one question page per item into a view pager. Each page reports its answer back through
 * onFill into answer_real_set, at the position of its id in title_set. fillData and fillData1 join
 * that array with ",;," into the shared allQEntity before a save or before the unanswered-list
 * screen opens. A Timer ticks once per second through a Handler that counts down the seconds left.
 * The countdown starts once the paper loads, stops around saves and the unanswered list, and
 * resumes from stored time. A separate handler posts the user id to a keep endpoint every ten
 * minutes until the activity is destroyed.
 */
package com.zennerel.nurseexam.fm.testonline.modeltest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.MyExamFragmentPagerAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.main.MainActivity;
import com.zennerel.nurseexam.fm.testonline.activity.NotDoneActivity;
import com.zennerel.nurseexam.fm.testonline.data.AllQEntity;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.zennerel.nurseexam.fm.testonline.view.ExamQuestionFragmentView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFillInanswers so every question page built in setNetData can push its answer back
 * through onFill.
 */
public class ModelTestQuestionActivity extends SmartActivity implements IInit, ExamQuestionFragmentView.OnFillInanswers {

	private int currentViewPosition = 0;
	private ViewFlipper viewFlipper;
	private SmartTitleBar mAbTitleBar;
	private ViewPager contentView;
	private Button btnSave;
	private Button btnGetUnDone;
	private Button btnGetAnlysis;

	private ImageButton btnGoHome;
	private ImageButton btnGoVidoTrain;
	private ImageButton btnGoMistakes;

	private Button txtPageNumber;

	private MyExamFragmentPagerAdapter mFragmentPagerAdapter = null;
	private List<ExamQuestionFragmentView> questionsFragmentViewList;
	/**
	 * Holds the loaded paper: joined title, answer and score strings, total minutes, seconds left
	 * and the question list. It is created empty in initData and filled by setNetData.
	 */
	private AllQEntity allQEntity;
	private String mPageID;
	private String mExamType;
	private String title;
	private String isSubmit;
	private String subjectID;
	private SharedPreferences share;
	/**
	 * When this is "ModelFragment", a successful save also finishes the activity that hosts that
	 * fragment.
	 */
	private String sClass;
	/**
	 * Holds one slot per entry of title_set and stays null until the paper loads. The save and
	 * unanswered-list paths return early on null.
	 */
	private String[] answer_real_set;
	/**
	 * Holds the question ids in paper order, and onFill matches incoming ids against it.
	 */
	private String[] title_set;
	/**
	 * A new Timer replaces this field on each initTimer call, so cancelling it stops only the
	 * latest countdown.
	 */
	private Timer timer;
	/**
	 * "0" keeps the server's saved answers and resumes the countdown. Any other value starts a
	 * fresh countdown, with "1" filling slots with a single space and "2" with an empty string.
	 */
	private String state;
	/**
	 * Only onKeyDown reads this flag, to decide whether Back leaves the screen.
	 */
	private boolean mbIsProcess;
	/**
	 * Carries only the keep-alive runnable; the countdown uses its own local Handler inside
	 * initTimer.
	 */
	private Handler handler = new Handler();
	private TimerRunable timerRunable = new TimerRunable();

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_model_test_page);
		mbIsProcess = false;

		mAbTitleBar = getTitleBar();
		sClass = getIntent().getStringExtra("class");
		state = getIntent().getStringExtra("state");
		isSubmit=getIntent().getStringExtra("isSubmit");
		title= getIntent().getStringExtra("title");
		mAbTitleBar.setTitleText(title);

		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		setTitleBarAbove(true);
		mAbBottomBar.setVisibility(View.GONE);
		// The bottom bar is hidden, but its three icons still come from this inflated layout. They
		// must be found before initEvent attaches listeners to them.
		View view = mInflater.inflate(R.layout.bottom_bar, null);

		btnGoHome = (ImageButton) view.findViewById(R.id.tab_1_icon);
		btnGoVidoTrain = (ImageButton) view.findViewById(R.id.tab_2_icon);
		btnGoMistakes = (ImageButton) view.findViewById(R.id.tab_3_icon);

		mAbBottomBar.setBottomView(view);

		share = this.getSharedPreferences("com.zennerel.nurseexam.share",
				Context.MODE_PRIVATE);

		mFragmentManager = getSupportFragmentManager();

		// Order matters here. initView finds the views that initEvent wires, and initData creates
		// allQEntity before send's callback fills it.
		initView();
		initEvent();
		initData();

		// These extras are read before send, which puts mExamType and mPageID into the request.
		subjectID = getIntent().getStringExtra("subjectID");
		mExamType = getIntent().getStringExtra("exam_type");
		mPageID = getIntent().getStringExtra("pageID");

		send(subjectID);
		// The first keep-alive fires after 600000 ms (ten minutes); after that each response
		// schedules the next one.
		handler.postDelayed(timerRunable, 10 * 60 * 1000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending keep-alive post and cancels the countdown so no tick touches
		// allQEntity after the activity is gone.
		handler.removeCallbacks(timerRunable);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Flag 0 starts a fresh countdown from the total minutes, e.g. totalTime "90" gives 5400
	 * seconds. Any other flag resumes, taking the time stored for this paper and user only if it
	 * is lower than the current value. Each call builds a new Timer and replaces the field.
	 */
	private void initTimer(int nFlag) {
		if (nFlag == 0) {
			allQEntity.setSurplusTime(Integer.parseInt((allQEntity
					.getTotalTime())) * 60);
		} else {
			int curTime = allQEntity.getSurplusTime();
			AppUser user = AppUser.getInstance();
			// The key joins paper and user, e.g. km_id "K1" and uid "U9" give "K1U9", so each
			// user's time per paper is kept apart.
			String databaseName = allQEntity.getKm_id() + user.getUserUID();
			// Defaulting to curTime means that with nothing stored the time stays as it is.
			int saveTime =

			share.getInt(databaseName,
					curTime);
			if(saveTime<curTime)
			{
				allQEntity.setSurplusTime(saveTime);
			}
		}

		// Bound to the looper of the thread calling initTimer; the Timer thread only sends
		// messages, so the page updates run on that looper's thread.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Each tick takes one second off, pushes the time to every question page and
					// stores TotalTime and SurplusTime in preferences for the pages, and the time
					// under this paper and user so a resume can pick it up.
					allQEntity.setSurplusTime(allQEntity.getSurplusTime() - 1);
					// Checked after the decrement, so going from 1 to 0 takes the else branch and
					// hands the paper in.
					if (allQEntity.getSurplusTime() > 0) {
						for (int i = 0; i < getQuestionsFragmentViewList()
								.size(); i++) {
							ExamQuestionFragmentView view = getQuestionsFragmentViewList()
									.get(i);
							view.setTime(
									Integer.parseInt(allQEntity.getTotalTime()),
									allQEntity.getSurplusTime());
						}
						AppUser user = AppUser.getInstance();
						String databaseName = allQEntity.getKm_id() + user.getUserUID();
						share.edit()
								.putInt("TotalTime",
										Integer.parseInt(allQEntity
												.getTotalTime()))
								.putInt("SurplusTime",
										allQEntity.getSurplusTime())
								.putInt(databaseName, allQEntity.getSurplusTime())
								.commit();
					} else {
						timer.cancel();
						// saveExam2 cancels again. Since seconds left is now 0, a failed hand-in
						// does not restart the countdown.
						saveExam2("1");
					}

					break;
				}
				super.handleMessage(msg);
			}

		};

		// Runs on the Timer's own thread and only posts message 1, leaving all state changes to
		// the handler.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		timer = new Timer();
		// A zero delay means the first second is taken off as soon as the countdown starts.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Offers a restart or a resume of an unfinished paper. Both rebuild the pager adapter over the
	 * existing page list.
	 */
	private void showAnswerDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("您尚未完成此试卷");
		builder.setTitle("提示");
		builder.setPositiveButton("从头开始",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Restart: a fresh countdown from the total minutes, blank page answers,
						// and a new array whose null slots fillData1 later saves as " ".
						initTimer(0);
						for (int i = 0; i < getQuestionsFragmentViewList()
								.size(); i++) {
							getQuestionsFragmentViewList().get(i)
									.setAnswer_real("");
						}
						allQEntity.setAnswer_real_set(null);
						answer_real_set = new String[title_set.length];
						mFragmentPagerAdapter = new MyExamFragmentPagerAdapter(
								mFragmentManager, getQuestionsFragmentViewList());
						contentView.setAdapter(mFragmentPagerAdapter);
						setPageNumber(0);
					}
				});
		builder.setNegativeButton("继续答题",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFragmentPagerAdapter = new MyExamFragmentPagerAdapter(
								mFragmentManager, getQuestionsFragmentViewList());
						contentView.setAdapter(mFragmentPagerAdapter);
						setPageNumber(0);
						String s = allQEntity.getAnswer_real_set();
						if (s != null) {
							String[] sArray = s.split(",;,");
							// nIndex ends one past the last slot that is not a single space. For
							// example, "A,;, ,;,C,;, " splits to [A, " ", C, " "], so the last
							// answer is at index 2 and the pager opens item 3. Only the first
							// answered gives 1, reset to 0. All answered gives the length, stepped
							// back to the last item.
							int nIndex = 0;
							for (int i = 0; i < sArray.length; i++) {
								String str = sArray[i];
								if (!str.equals(" ")) {
									nIndex = i + 1;
								}
							}
							if (nIndex == 1) {
								nIndex = 0;
							}
							// 如果将所有试题全部作答
							if (nIndex == sArray.length) {
								nIndex = nIndex - 1;
							}
							contentView.setCurrentItem(nIndex, true);
						}
						// Resumes with the smaller of the current and stored seconds.
						initTimer(1);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void setNetData(final JSONObject response) {

		try {
			// Each load replaces the page list, so pages from an earlier response are not reused.
			setQuestionsFragmentViewList(new ArrayList<ExamQuestionFragmentView>());
			JSONObject j = response.getJSONObject("data");

			String title_set = j.getString("title_set");
			String answer_right_set = j.getString("answer_right_set");
			String answer_real_set = j.getString("answer_real_set");

			String pageID = j.getString("pageID");
			String subjectID = j.getString("subjectID");
			String km_id = j.getString("km_id");
			String surplusTime = j.getString("surplusTime");
			String totalTime = j.getString("totalTime");
			String score_set = j.getString("score_set");

			// Only state "0" keeps the server's answers in allQEntity; other states leave them
			// unset.
			if (state.equals("0")) {
				allQEntity.setAnswer_real_set(answer_real_set);
			}
			allQEntity.setAnswer_right_set(answer_right_set);
			allQEntity.setTitle_set(title_set);
			// 将分钟换成秒
			allQEntity.setSurplusTime(Integer.parseInt(surplusTime) * 60);
			allQEntity.setTotalTime(totalTime);
			allQEntity.setSubjectID(subjectID);
			allQEntity.setPageID(pageID);
			allQEntity.setKm_id(km_id);
			allQEntity.setScore_set(score_set);

			this.title_set = title_set.split(",;,");
			this.answer_real_set = new String[this.title_set.length];

			// String.split drops trailing empty strings, so a can be shorter than title_set. Slots
			// past a.length stay null until fillData1 turns them into " ".
			String[] a = answer_real_set.split(",;,");

			for (int i = 0; i < a.length; i++) {
				if (state.equals("2")) {
					this.answer_real_set[i] = "";
				} else if (state.equals("1")) {
					this.answer_real_set[i] = " ";
				} else {
					this.answer_real_set[i] = a[i];
				}
			}

			JSONArray test_data = j.getJSONArray("test_data");
			List<QEntity> list = new ArrayList<QEntity>();
			// Page i receives answer slot i, so this relies on test_data having the same order as
			// title_set.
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
				// Every question carries the paper's total count, e.g. "50" for 50 items.
				q.setText_num_all(String.format("%d", test_data.length()));
				ExamQuestionFragmentView view = new ExamQuestionFragmentView();
				view.setData(q, this.answer_real_set[i]);
				view.setOnFillInanswers(this);
				getQuestionsFragmentViewList().add(view);
				list.add(q);
			}
			allQEntity.setList(list);

			if (state.equals("0")) {
				mFragmentPagerAdapter = new MyExamFragmentPagerAdapter(
						mFragmentManager, getQuestionsFragmentViewList());
				contentView.setAdapter(mFragmentPagerAdapter);
				setPageNumber(0);

				String s = allQEntity.getAnswer_real_set();
				if (s != null) {
					String[] sArray = s.split(",;,");
					// Same resume rule as the dialog's continue button: open one past the last
					// answered item, clamped at both ends.
					int nIndex = 0;
					for (int i = 0; i < sArray.length; i++) {
						String str = sArray[i];
						if (!str.equals(" ")) {
							nIndex = i + 1;
						}
					}
					if (nIndex == 1) {
						nIndex = 0;
					}
					// 如果将所有试题全部作答
					if (nIndex == sArray.length) {
						nIndex = nIndex - 1;
					}
					contentView.setCurrentItem(nIndex, true);
				}
				initTimer(1);
			}
			else{
				// A fresh start counts down from totalTime and ignores the surplusTime sent by the
				// server.
				initTimer(0);
				for (int i = 0; i < getQuestionsFragmentViewList()
						.size(); i++) {
					getQuestionsFragmentViewList().get(i)
							.setAnswer_real("");
				}
				mFragmentPagerAdapter = new MyExamFragmentPagerAdapter(
						mFragmentManager, getQuestionsFragmentViewList());
				contentView.setAdapter(mFragmentPagerAdapter);
				setPageNumber(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void send(String subjectID) {

		showProgressDialog();
		// Exam type "12" is sent as "11"; every other type is sent unchanged.
		Ion.with(ModelTestQuestionActivity.this)
				.load(Tools.getServerUrl()
						+ "/phonetest/simulation_test_toExam.do")
				.setBodyParameter("userUID", Tools.getUserId(this))
				.setBodyParameter("exam_type",mExamType.equals("12")?"11":mExamType)
				.setBodyParameter("pageID", mPageID)
				.setBodyParameter("subjectID", subjectID)
				.setBodyParameter("isSubmit", isSubmit)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						removeProgressDialog();
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("status")
										.getAsString();
								// Status "1" carries the paper; the Gson object is reparsed as
								// org.json through its string form for setNetData.
								if ("1".equals(status)) {
									JSONObject obj = new JSONObject(result
											.toString());
									setNetData(obj);
								} else {
									showToast(result.get("msg").getAsString());
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else {
							// A null result means the request failed, so e holds the cause.
							showToast("网络连接失败");
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initView() {
		btnSave = (Button) findViewById(R.id.btnSave);
		btnGetUnDone = (Button) findViewById(R.id.btnGetUnDone);
		btnGetAnlysis = (Button) findViewById(R.id.btnGetAnlysis);
		txtPageNumber = (Button) findViewById(R.id.txtPageNumber);
		contentView = (ViewPager) findViewById(R.id.contentView);

	}

	@Override
	public void initEvent() {

		// The title bar's back leaves without saving and reports RESULT_OK.
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("back");
				if(timer!=null)
				{
				timer.cancel();
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		// Opens the main screen on top of this one; the countdown keeps running.
		btnGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(ModelTestQuestionActivity.this, MainActivity.class);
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

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// "0" saves progress without handing the paper in.
				saveExam2("0");
			}
		});

		btnGetUnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The countdown stops while the unanswered list is open. onActivityResult restarts
				// it on every result. fillData writes the answers into allQEntity before it is
				// passed as an extra. Before the paper has loaded there is nothing to list.
				if (answer_real_set == null) {
					return;
				}
				if(timer!=null)
				{
					timer.cancel();
				}
				fillData();
				Intent i = new Intent();
				i.setClass(ModelTestQuestionActivity.this,
						NotDoneActivity.class);
				i.putExtra("allQEntity", allQEntity);
				startActivityForResult(i, 100);
			}
		});

		btnGetAnlysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Asks for confirmation before hand-in; cancel just closes the dialog and leaves
				// the countdown running.
				Dialog dialog = new AlertDialog.Builder(
						ModelTestQuestionActivity.this)
						.setTitle("您确认交卷吗？")
						.setMessage("交卷之后不可继续作答！")
						.setPositiveButton(
								"确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										saveExam2("1");
									}
								})
						.setNegativeButton(
								"取消",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				dialog.show();

			}
		});

		// Keeps the "n/total" label in step with swipes.
		contentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setPageNumber(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void handInExamSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	private class TimerRunable implements Runnable {

		@Override
		public void run() {
			// Each completion, success or failure, schedules the next run ten minutes later. The
			// chain ends only when onDestroy removes the pending post.
			Ion.with(ModelTestQuestionActivity.this)
					.load(Tools.getServerUrl() + "/phone_keep/keep.do")
					.setBodyParameter("userUID", Tools.getUserId(ModelTestQuestionActivity.this)).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						@Override
						public void onCompleted(Exception e, JsonObject result) {
							 System.out.println("result:" + result);
							 handler.postDelayed(timerRunable, 10 * 60 *
							 1000);
						}
					});
		}

	}

	/**
	 * "0" saves progress and "1" hands the paper in, once the paper has loaded. The countdown is
	 * cancelled first so no further tick runs during the request, and goes on if the request
	 * fails while time is left.
	 */
	private void saveExam2(String strIsSubmit) {
		if (answer_real_set == null) {
			return;
		}
		if(timer!=null)
		{
			timer.cancel();
		}
		
		// Returns allQEntity itself, with its joined answers rewritten from answer_real_set.
		AllQEntity a = fillData1();
		// The seconds left are sent as whole minutes, e.g. 2759 s becomes 45, dropping the 59 s
		// remainder.
		String param = "{"+"\"userUID\":" + "\"" + Tools.getUserId(this) + "\""
				+ "," + "\"km_id\":" + "\"" + a.getKm_id() + "\"" + "," + "\"title_set\":" + "\"" + a.getTitle_set() + "\"" 
				+ "," + "\"surplusTime\":" + "\"" + a.getSurplusTime()/60 + "\"" + "," + "\"score_set\":" + "\"" 
				+ a.getScore_set() + "\"" + "," + "\"isSubmit\":" + "\"" + strIsSubmit + "\"" + "," 
				+ "\"answer_real_set\":" + "\"" + a.getAnswer_real_set()  + "\"" +"," 
				+ "\"answer_right_set\":" + "\"" + a.getAnswer_right_set()  + "\"" 
				+"}";
		
		System.out.println("answer_real_set:"+a.getAnswer_real_set());
		System.out.println("answer_right_set:"+a.getAnswer_right_set());
		
		showProgressDialog();
		Ion.with(ModelTestQuestionActivity.this)
				.load(Tools.getServerUrl() + "/phonetest/simulation_test_save.do")
				.setBodyParameter("param", param)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						removeProgressDialog();
						if (result != null) {
							System.out.println("result:" + result);
							try {
								String status = result.get("status").getAsString();
								if ("1".equals(status)) {
									if (strIsSubmit.equals("1")) {
										showToast("交卷成功!");
									} else {
										showToast("保存成功!");
									}
									setResult(RESULT_OK);
									finish();
									// Also closes the screen hosting ModelFragment, so the user
									// returns past it.
									if (sClass.equals("ModelFragment")) {
										ModelFragment instance = ModelFragment
												.getInstance();
										instance.getActivity().finish();
									}
								} else {
									showToast(result.get("msg").getAsString());
									// On a refusal the countdown resumes if time is left;
									// initTimer(1) reads the value the last tick stored.
									if (allQEntity.getSurplusTime() > 0) {
										initTimer(1);
									}
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else {
							showToast("网络连接失败");
							e.printStackTrace();
							if (allQEntity.getSurplusTime() > 0) {
								initTimer(1);
							}
						}
					}
				});
	}

	@Override
	public void initData() {
		mAbHttpUtil = AsyncHttpUtil.getInstance();
		// Must run before send's callback, which writes into this object.
		allQEntity = new AllQEntity();
	}

	private AsyncHttpUtil mAbHttpUtil = null;

	/**
	 * Builds the label from the pager's current item, e.g. item 4 of 20 shows "5/20". It needs
	 * mFragmentPagerAdapter to be set first.
	 */
	private void setPageNumber(int currentNumber) {
		txtPageNumber.setText("" + (contentView.getCurrentItem() + 1) + "/"
				+ mFragmentPagerAdapter.getCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		initTimer(1);

		if (RESULT_OK == resultCode && 100 == requestCode) {

			try {
				// Looks up the returned question id. If none matches, p stays 0 and the first
				// question opens.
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
				// Passes the one-based page number to the adapter, e.g. item 2 gives 3.
				mFragmentPagerAdapter.onPageSelected(p+1);
				mFragmentPagerAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFill(String test_id, String answer) {
		int i = 0;
		try {
			for (i = 0; i < title_set.length; i++) {
                 if(test_id.equals(title_set[i])){
                	answer_real_set[i] =answer;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The new AllQEntity is discarded at once, so this writes into allQEntity. Null and "null"
	 * slots become " " in the array itself, e.g. [A, null, C] joins to "A,;, ,;,C".
	 */
	private AllQEntity fillData1() {
		AllQEntity a = new AllQEntity();
		a = allQEntity;
		String s = "";
		for (int i = 0; i < answer_real_set.length; i++) {
			if (answer_real_set[i] == null||answer_real_set[i].equals("null")) {
				answer_real_set[i] = " ";
			}
			s += answer_real_set[i];
			if (i < answer_real_set.length - 1) {
				s += ",;,";
			}
		}
		a.setAnswer_real_set(s);
		return a;
	}
	/**
	 * Joins without normalising, so a null slot becomes the text "null", e.g. [A, null] gives
	 * "A,;,null". fillData1 later treats that as blank.
	 */
	private void fillData() {
		String s = "";
		for (int i = 0; i < answer_real_set.length; i++) {
			s += answer_real_set[i];
			if (i < answer_real_set.length - 1) {
				s += ",;,";
			}
		}
		allQEntity.setAnswer_real_set(s);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key. While mbIsProcess is false, Back leaves as the title bar's
		// back does: the countdown stops and RESULT_OK returns without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mbIsProcess) {
			if(timer!=null)
			{
			timer.cancel();
			}
			setResult(RESULT_OK);
			finish();
		}
		return true;
	}
	
	public List<ExamQuestionFragmentView> getQuestionsFragmentViewList() {
		return questionsFragmentViewList;
	}

	public void setQuestionsFragmentViewList(
			List<ExamQuestionFragmentView> questionsFragmentViewList) {
		this.questionsFragmentViewList = questionsFragmentViewList;
	}
}
