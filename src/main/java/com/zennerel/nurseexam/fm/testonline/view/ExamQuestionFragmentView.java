/*
 * Shows one timed exam question as a fragment. setData must supply the QEntity before the view is
 * created, because onCreateView runs initView, which then runs initData on that entity. initData
 * reads the total and remaining time from the app's shared preferences and renders two pages into
 * two WebViews: the question, and the answer with its analysis. It also hands the split correct
 * answers and options to an ExamChoiceSheetView. The sheet calls back onCheck, which joins the
 * checked choices and forwards them with the test id to the OnFillInanswers listener, while the
 * analysis page stays hidden until showAnalysis and destroyWebView releases both WebViews.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.data.QEntity;
import com.smart.util.SmartStrUtil;

public class ExamQuestionFragmentView extends Fragment implements IInit,ExamChoiceSheetView.CheckListener{

	static final String mimeType = "text/html";
    static final String encoding = "utf-8";
    /**
     * Pairs by index with NEW_STR, so the two arrays must keep the same length; each entry is used
     * as a replaceAll regex, which works because none contains a regex metacharacter.
     */
    private String[] REPLACING_STR=new String[] {"&lt;", "&gt;", "middle" , "&quot;" };
	private String[] NEW_STR=new String[] {"<", ">","text-top","\'"};
	private QEntity data;
	/**
	 * The answer given through setData, handed to the choice sheet along with the correct answers
	 * and the options.
	 */
	private String answer_real;
	private View contentView;
	private LayoutInflater mInflater;
	private LinearLayout optionsView;
	private ExamChoiceSheetView choiceSheetView;
	private WebView webviewQuestion;
	private WebView webviewAnalysis;
	private LinearLayout contentSheetView;
	private LinearLayout ll_examtime;
	private TextView title;
	private TextView tv_timeall;//考试时间总时长
	private TextView tv_timeremaining;//剩余时间
	private TextView tv_type;//题型
	private TextView tv_topic;//题号
	private OnFillInanswers onFillInanswers;
	private SharedPreferences share;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		contentView = inflater.inflate(R.layout.fragment_view_question, null);
		mInflater = inflater;
		initView();
		return contentView;
	}

	@Override
	public void initView() {
		System.out.println("question Type:init");
		title = (TextView) contentView.findViewById(R.id.title);
		title.getText();
		optionsView = (LinearLayout) contentView.findViewById(R.id.optionsView);
		webviewQuestion = (WebView)contentView.findViewById(R.id.webviewQuestion);
		webviewAnalysis = (WebView)contentView.findViewById(R.id.webviewAnalysis);
		contentSheetView = (LinearLayout) contentView.findViewById(R.id.contentSheetView);
		// The choice sheet is built in code and appended to contentSheetView, filling its width
		// and taking its own height.
		choiceSheetView = new ExamChoiceSheetView(getActivity());
		contentSheetView.addView(choiceSheetView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentSheetView.setPadding(10, 10, 10, 10);
		ll_examtime = (LinearLayout) contentView.findViewById(R.id.ll_examtime);
		tv_timeall = (TextView) contentView.findViewById(R.id.tv_timeall);
		tv_timeremaining = (TextView) contentView.findViewById(R.id.tv_timeremaining);
		tv_type = (TextView) contentView.findViewById(R.id.tv_type);
		tv_topic = (TextView) contentView.findViewById(R.id.tv_topic);
		// Must be assigned before initData runs, because initData reads the exam times from it.
		share = getActivity().getSharedPreferences("com.zennerel.nurseexam.share",
				getActivity().MODE_PRIVATE);
		// Runs last because it uses the WebViews, the choice sheet and the preferences looked up
		// above.
		initData();
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void initData() {
		// Any exception silently aborts the remaining steps; since the first step reads data, a
		// null entity leaves the time, the question and the choices all unset.
		try {
			System.out.println("question Type:"+data.getTest_type());
			// Missing keys default to 120 for both values.
			int totalTime = share.getInt("TotalTime", 120);
			int surplusTime = share.getInt("SurplusTime", 120);
			setTime(totalTime,surplusTime);
			String question = getQuestion(data);
			localHtmlImage(question, data.getAnalysis());
			// The correct answer splits on ";;" and the option set on ",;,", so "A;;C" gives two
			// answers and "A. x,;,B. y" gives two options.
			String[] true_answer=data.getTrue_answer().split(";;");
			String[] cOp = data.getOption_set().split(",;,");
			choiceSheetView.setOptions(true_answer,cOp,getAnswer_real());
			choiceSheetView.setOnCheckListener(this);
		} catch (Exception e) {
		}
	}
	/**
	 * A null entity is ignored and the previous one kept, while answer_real is always overwritten;
	 * call before the view is created so initData sees both values.
	 */
	public void setData(QEntity data ,String answer_real) {
		if(null != data){
			this.data = data;
		}
		setAnswer_real(answer_real);
	}
	/**
	 * Only reveals the analysis page that initData already loaded, and throws once destroyWebView
	 * has nulled the view.
	 */
	public void showAnalysis(){
		webviewAnalysis.setVisibility(View.VISIBLE);
	}
	/**
	 * Loads the question, and the analysis that showAnalysis reveals. A null analysis is taken as
	 * empty.
	 */
	private void localHtmlImage(String question,String analysis){
		try {
			// The question arrives fully wrapped from getQuestion, so the replacements also turn
			// its own valign='middle' into text-top. The analysis is replaced before tt wraps it,
			// so that wrapper keeps middle.
			for (int i = 0;i<REPLACING_STR.length;i++) {
				question = question.replaceAll(REPLACING_STR[i], NEW_STR[i]);
				analysis = analysis == null ? "" : analysis.replaceAll(REPLACING_STR[i], NEW_STR[i]);
			}
			String tt = "<table width='100%;'align='center'border='0'cellpadding='0px;'cellspacing='0px;'><tr"+
							 "align='center'  style='height: 25px;'><td align='left' valign='middle'"+
							 "style='border-right:0px;margin:20px auto; width:80px; height:28px; border-left:#E1E1E1 solid 1px;  border-right:#E1E1E1 solid 1px; border-top:#E1E1E1 solid 1px;border-bottom:#E1E1E1 solid 1px; background:#F9F9F9;'>"+
							 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'>正确答案是："+"</font><font style='line-height: 25px;font-weight:bold; color:#EE2222'>"+data.getTrue_answer() +"</font><br>" +
							 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'>解析："+"</font><br>" +
				        	analysis+"</tr></table>";
			webviewQuestion.loadDataWithBaseURL(null,question,mimeType, encoding, null);
			webviewAnalysis.loadDataWithBaseURL(null,tt,mimeType, encoding, null);
		} catch (Exception e) {
			// On failure the error is only printed, and either view may keep its previous content.
			e.printStackTrace();
		}
	}
	/**
	 * Builds the page as stacked tables: a type header, an optional shared stem, the numbered
	 * topic, then the options. Any exception returns what was built so far, which is empty when q
	 * is null.
	 */
	private String getQuestion(QEntity q){
		String oRet = "";
		try {
			//getCommon_title()共用题目类的数据,为空则不是共用题目
			String commonTitle = q.getCommon_title();
			String type = q.getTest_type();
			String number = q.getTest_num();
			String[] op = q.getOption_set().split(",;,");
			oRet = "<table width='100%;'align='center'border='0'cellpadding='0px;'cellspacing='0px;'><tr"+
					 "align='center'  style='height: 25px;'><td align='left' valign='middle'"+
				     "style='border-right:0px;margin:20px auto; width:80px; height:28px; border-left:#E1E1E1 solid 1px;  border-right:#E1E1E1 solid 1px; border-top:#E1E1E1 solid 1px;border-bottom:#E1E1E1 solid 1px; background:#F9F9F9;'>"+
					 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'> "+type+"</font></tr></table><br>";
			// The shared stem is added only when it is non-empty and not a lone ideographic space
			// (U+3000).
			if(!SmartStrUtil.isEmpty(commonTitle) && !commonTitle.equals("\u3000")){
				oRet += "<table width='100%;'align='center'border='0'cellpadding='0px;'cellspacing='0px;'><tr"+
						 "align='center'  style='height: 25px;'><td align='left' valign='middle'"+
						 "style='border-right:0px;margin:20px auto; width:80px; height:28px; border-left:#E1E1E1 solid 1px;  border-right:#E1E1E1 solid 1px; border-top:#E1E1E1 solid 1px;border-bottom:#E1E1E1 solid 1px; background:#F9F9F9;'>"+
						 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'>共用题干："+"</font>" +
						commonTitle+"</table><br>";
			}
			oRet += "<table width='100%;'align='center'border='0'cellpadding='0px;'cellspacing='0px;'><tr"+
					 "align='center'  style='height: 25px;'><td align='left' valign='middle'"+
					 "style='border-right:0px;margin:20px auto; width:80px; height:28px; border-left:#E1E1E1 solid 1px;  border-right:#E1E1E1 solid 1px; border-top:#E1E1E1 solid 1px;border-bottom:#E1E1E1 solid 1px; background:#F9F9F9;'>"+
					 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'>"+"第" +
					number+"题："+"</font>";
			oRet += q.getTopic()+  "</table><br>";
			oRet += "<table width='100%;'align='center'border='0'cellpadding='0px;'cellspacing='0px;'><tr"+
					 "align='center'  style='height: 25px;'><td align='left' valign='middle'"+
					 "style='border-right:0px;margin:20px auto; width:80px; height:28px; border-left:#E1E1E1 solid 1px;  border-right:#E1E1E1 solid 1px; border-top:#E1E1E1 solid 1px;border-bottom:#E1E1E1 solid 1px; background:#F9F9F9;'>";
			// Each option is followed by a line break, so "A. x,;,B. y" renders as two lines.
			for(int i = 0; i < op.length; i++){
				String s = op[i];
				oRet += s+ "<br>";
			}
			oRet += "</table><br>";
		} catch (Exception e) {
			
		}
		return oRet;
	}
	@Override
	public void onCheck(String[] checks) {
		// Joins the checked choices with ";;", skipping nulls, and never puts the separator first:
		// ["A", null, "C"] gives "A;;C" and [null, "B"] gives "B". A one-element array is passed
		// through as is, even when null. Any exception, such as no listener having been set, is
		// swallowed and nothing is reported.
		try {
			String s = "";
			if(checks.length > 1){
				for(int i = 0; i < checks.length; i++){
					if(checks[i] != null){
						s += checks[i];
					}
					if(i < checks.length -1){
						if(checks[i+1] != null && s.length() > 0){
							s += ";;";
						}
					}
				}
			}else{
				s = checks[0];
			}
			onFillInanswers.onFill(data.getTest_id(),s);
		} catch (Exception e) {
			
		}
	}
	//在此进行时间的显示和修改
	public void setTime(int totalTime, int surplusTime) {
		// Does nothing before initView has found the layout. The total is shown as given, while
		// the remaining value is divided by 60 with integer truncation, so 120 shows as 2 and 59
		// as 0.
		if(ll_examtime != null){
			if(ll_examtime.getVisibility() == View.GONE){
				ll_examtime.setVisibility(View.VISIBLE);
			}
			tv_timeall.setText(Integer.toString(totalTime)+"分钟");
			tv_timeremaining.setText(Integer.toString(surplusTime / 60)+"分钟");
		}
	}
	
	/**
	 * Receives the test id and the joined answer string each time the sheet reports a check.
	 */
	public static interface OnFillInanswers{
		public void onFill(String testId, String answers);
	}
	
	public OnFillInanswers getOnFillInanswers() {
		return onFillInanswers;
	}

	public void setOnFillInanswers(OnFillInanswers onFillInanswers) {
		this.onFillInanswers = onFillInanswers;
	}

	public String getAnswer_real() {
		return answer_real;
	}

	public void setAnswer_real(String answer_real) {
		this.answer_real = answer_real;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	//释放webview
	public void destroyWebView(){
		// pauseTimers acts process-wide, so it also pauses the timers of any other WebView in the
		// app. clearCache(true) also removes cached disk files.
		if (webviewQuestion != null) {
			webviewQuestion.clearHistory();
			webviewQuestion.clearCache(true);
			webviewQuestion.loadDataWithBaseURL(null,"",mimeType, encoding, null);
			webviewQuestion.pauseTimers();
			// Once the fields are nulled, showAnalysis must not be called on this instance.
			webviewQuestion = null;

		}
		if (webviewAnalysis != null) {
			webviewAnalysis.clearHistory();
			webviewAnalysis.clearCache(true);
			webviewAnalysis.loadDataWithBaseURL(null,"",mimeType, encoding, null);
			webviewAnalysis.pauseTimers();
			webviewAnalysis = null;
		}
	}
}
