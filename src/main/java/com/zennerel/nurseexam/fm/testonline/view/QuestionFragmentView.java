/*
 * Shows one practice question whose correct answer and analysis appear as soon as a choice is
 * made. setData must come before the view is created, since onCreateView runs initView and then
 * initData on the stored entity. initData renders the question into one WebView and feeds the
 * split correct answers and options to a ChoiceSheetView, with the timer row hidden. When the
 * sheet reports a check, onCheck first builds and shows the analysis page. It then joins the
 * choices and forwards them with the test id to the OnFillInanswers listener.
 */
package com.zennerel.nurseexam.fm.testonline.view;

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

public class QuestionFragmentView extends Fragment implements IInit,ChoiceSheetView.CheckListener{

	static final String mimeType = "text/html";
    static final String encoding = "utf-8";
    /**
     * Pairs by index with NEW_STR, so both arrays must keep the same length; each entry is used as
     * a replaceAll regex and contains no metacharacter.
     */
    private String[] REPLACING_STR=new String[] {"&lt;", "&gt;", "middle" , "&quot;" };
	private String[] NEW_STR=new String[] {"<", ">","text-top","\'"};
	private QEntity data;
	/**
	 * The answer given through setData, passed to the choice sheet with the correct answers and
	 * options.
	 */
	private String answer_real;
	private View contentView;
	private LayoutInflater mInflater;
	private LinearLayout optionsView;
	private ChoiceSheetView choiceSheetView;
	private WebView webviewQuestion;
	private WebView webviewAnalysis;
	private LinearLayout contentSheetView;
	private LinearLayout ll_examtime;
	private TextView title;
	private OnFillInanswers onFillInanswers;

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
		title = (TextView) contentView.findViewById(R.id.title);
		title.getText();
		optionsView = (LinearLayout) contentView.findViewById(R.id.optionsView);
		ll_examtime = (LinearLayout) contentView.findViewById(R.id.ll_examtime);
		// The timer row is hidden here, and nothing in this class shows it again.
		ll_examtime.setVisibility(View.GONE);
		
		webviewQuestion = (WebView)contentView.findViewById(R.id.webviewQuestion);
		webviewAnalysis = (WebView)contentView.findViewById(R.id.webviewAnalysis);
		contentSheetView = (LinearLayout) contentView.findViewById(R.id.contentSheetView);
		// The choice sheet is built in code and appended to contentSheetView, filling its width.
		choiceSheetView = new ChoiceSheetView(getActivity());
		contentSheetView.addView(choiceSheetView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentSheetView.setPadding(10, 10, 10, 10);
		// Runs last because it needs the WebViews and the choice sheet found above.
		initData();
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void initData() {
		String question;
		// Any exception silently skips the rest. With a null entity getQuestion returns an empty
		// page, then reading the analysis throws, so the question and the choices stay unset.
		try {
			question = getQuestion(data);
			localHtmlImage(question, data.getAnalysis());
			// The correct answer splits on ";;" and the option set on ",;,", so "A;;C" gives two
			// answers and "A. x,;,B. y" gives two options.
			String[] true_answer=data.getTrue_answer().split(";;");
			String[] cOp = data.getOption_set().split(",;,");
			choiceSheetView.setOptions(true_answer,cOp,answer_real);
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
		this.answer_real = answer_real;
	}
	/**
	 * Not guarded, so a null data or answer throws to the caller. A missing analysis shows an
	 * empty one.
	 */
	public void showAnalysis(){
		// The page is rebuilt on each call from the current entity. The replacements run on the
		// bare analysis before it is wrapped, so the wrapper keeps valign='middle'.
		String analysis = data.getAnalysis() == null ? "" : data.getAnalysis();
		for (int i = 0;i<REPLACING_STR.length;i++) {
			analysis = analysis.replaceAll(REPLACING_STR[i], NEW_STR[i]);
		}
		String stranalysis = "<table width='100%;'align='center'border='0'cellpadding='0px;'cellspacing='0px;'><tr"+
				 "align='center'  style='height: 25px;'><td align='left' valign='middle'"+
			     "style='border-right:0px;margin:20px auto; width:80px; height:28px; border-left:#E1E1E1 solid 1px;  border-right:#E1E1E1 solid 1px; border-top:#E1E1E1 solid 1px;border-bottom:#E1E1E1 solid 1px; background:#F9F9F9;'>"+
					 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'>正确答案是："+"</font><font style='line-height: 25px;font-weight:bold; color:#EE2222'>"+data.getTrue_answer() +"</font><br>" +
					 "<font style='line-height: 25px;font-weight:bold; color:#E25A31'>解析："+"</font><br>" +
		        	analysis+"</tr></table>";
		// Repeated calls reload the same page and leave it visible.
		webviewAnalysis.loadDataWithBaseURL(null,stranalysis,mimeType, encoding, null);
		webviewAnalysis.setVisibility(View.VISIBLE);
	}
	/**
	 * A null analysis is taken as empty, so the question page is loaded all the same.
	 */
	private void localHtmlImage(String question,String analysis){
		try {
			// The replacements run over the whole assembled question, so getQuestion's own
			// valign='middle' wrappers become text-top too.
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
			// Only the question page is loaded here; the analysis view is filled later by
			// showAnalysis.
			webviewQuestion.loadDataWithBaseURL(null,question,mimeType, encoding, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds stacked tables: a type header, an optional shared stem, the numbered topic, then each
	 * option. Any exception returns what was built so far, which is empty when q is null.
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
		try {
			// Runs inside the same try as the report. If it throws, for example on a null entity,
			// the listener is never called; otherwise every check reveals the answer before
			// reporting.
			showAnalysis();
			String s = "";
			// Joins with ";;", skipping nulls and never putting the separator first: ["A", null,
			// "C"] gives "A;;C" and [null, "B"] gives "B". A single element is passed as is, even
			// when null.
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
			// An unset listener throws here, and that exception is swallowed.
			onFillInanswers.onFill(data.getTest_id(),s);
		} catch (Exception e) {
			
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
}
