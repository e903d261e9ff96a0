/*
 * Renders one choice question as a LinearLayout. setData stores the QuestionData, inflates the
 * layout into this view, adds a ChoiceSheetView, and loads two WebViews. One WebView shows the
 * question HTML, which is the title followed by one labelled paragraph per option. The other shows
 * the analysis, which showAnalysis makes visible.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.data.QuestionData;
import com.zennerel.nurseexam.globle.Constant;

/**
 * 选择类题目
 */
public class QuestionView extends LinearLayout implements IInit {
	private LayoutInflater mInflater;
	private Context mContext;
	private QuestionData data;
	private View contentView;
	private ChoiceSheetView choiceSheetView;

	private TextView title;
	private LinearLayout optionsView, contentSheetView;
	private WebView webviewQuestion, webviewAnalysis;

	/**
	 * Content type and charset passed to both WebViews.
	 */
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";

	public QuestionData getData() {
		return data;
	}

	public void setData(QuestionData data) {
		
		// size() is never negative, so in practice the check only requires non-null data; a null
		// option list throws here.
		if (null != data
				&&data.choiceQuestionList.size() >= 0) {
			this.data = data;
			initView();
			initEvent();
			initData();
		}
	}

	public QuestionView(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void initView() {
		// Passing this as the root attaches the inflated layout to this view and returns this.
		contentView = mInflater.inflate(R.layout.view_choice_question, this);
		title = (TextView) contentView.findViewById(R.id.title);
		optionsView = (LinearLayout) contentView.findViewById(R.id.optionsView);
		webviewQuestion = (WebView) contentView.findViewById(R.id.webviewQuestion);
		webviewAnalysis = (WebView) contentView.findViewById(R.id.webviewAnalysis);
		contentSheetView = (LinearLayout) contentView
				.findViewById(R.id.contentSheetView);

		choiceSheetView = new ChoiceSheetView(mContext);
		contentSheetView.addView(choiceSheetView);
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {
		String question =  getQuestion(data);
		localHtmlImage(question, data.anlysis);
	}
	
	public void showAnalysis(){
		webviewAnalysis.setVisibility(LinearLayout.VISIBLE);
	}
	
	private void localHtmlImage(String question, String analysis) {
		try {
			// A null base URL loads the HTML with no page origin.
			webviewQuestion.loadDataWithBaseURL(null, question, mimeType, encoding, null);
			webviewAnalysis.loadDataWithBaseURL(null, analysis, mimeType, encoding, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String getQuestion(QuestionData q) {
		String oRet = "";
		try {
			oRet += q.title;
			for (int i = 0; i < q.choiceQuestionList.size(); i++) {
				String op = q.choiceQuestionList.get(i);
				// Option i is labelled with QUESTION_OPTIONS[i]. If there are more options than
				// labels, the index throws, the catch below swallows it, and the HTML built so far
				// is returned.
				oRet += "<p> " + Constant.QUESTION_OPTIONS[i] + " . "+ op + "</p>";
			}
		} catch (Exception ex) {

		}
		return oRet;
	}

}
