/*
 * Shows a question title above one check box per choice text taken from QuestionData. Nothing is
 * inflated at construction. setData with non-null data inflates view_choice_question into this
 * view, sets the title and appends a check box for each entry of choiceQuestionList.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.testonline.data.QuestionData;

/**
 * 问题
 */
public class CopyOfQuestionView extends LinearLayout implements IInit {
	private Context mContext;
	private View contentView;
	private LayoutInflater mInflater;
	private TextView title;
	private LinearLayout optionsView;

	private QuestionData data;

	public CopyOfQuestionView(Context context) {
		super(context);
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public QuestionData getData() {
		return data;
	}

	public void setData(QuestionData data) {
		// Null data is ignored and leaves the view empty. Each accepted call inflates
		// view_choice_question into this view again before filling it.
		if (data != null && data.choiceQuestionList.size() >= 0) {
			this.data = data;

			initView();
			initEvent();
			initData();
		}
	}

	@Override
	public void initView() {
		contentView = mInflater.inflate(R.layout.view_choice_question, this);
		title = (TextView) contentView.findViewById(R.id.title);
		optionsView = (LinearLayout) contentView
				.findViewById(R.id.optionsView);
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {
		title.setText(data.title);
		for (int i = 0; i < data.choiceQuestionList.size(); i++) {
			CheckBox cbox = new CheckBox(mContext);
			cbox.setText(data.choiceQuestionList.get(i));
			optionsView.addView(cbox, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

}
