/*
 * A minus button, a numeric field and a plus button, built in code, that keep the amount between 1
 * and goods_storage. Button clicks step the value and report it to the listener. Typed input is
 * checked in afterTextChanged: values above the stock are rewritten to the stock, and values below
 * 1 are left in the field without a report. fromButton marks text set by onClick, so
 * afterTextChanged does not report the same change a second time.
 */
package com.zennerel.nurseexam.fm.shop;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数量加减控件：“-” 数量 “+”，数量在1到库存之间
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {

	public interface OnAmountChangeListener {
		void onAmountChange(View view, int amount);
	}

	/**
	 * Upper bound for the amount. While it is 1, the default, neither button can move the value
	 * away from 1.
	 */
	private int goods_storage = 1;
	private boolean fromButton = false;
	private OnAmountChangeListener mListener;
	private EditText etAmount;
	private Button btnDecrease;
	private Button btnIncrease;

	public AmountView(Context context) {
		this(context, null);
	}

	public AmountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 40dp converted to pixels; the buttons use this width and the field is 1.5 times as wide.
		int w = (int) (40 * getResources().getDisplayMetrics().density);
		btnDecrease = new Button(context);
		btnDecrease.setText("-");
		btnDecrease.setOnClickListener(this);
		addView(btnDecrease, new LayoutParams(w, LayoutParams.WRAP_CONTENT));
		etAmount = new EditText(context);
		etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
		etAmount.setGravity(Gravity.CENTER);
		etAmount.setText("1");
		etAmount.addTextChangedListener(this);
		addView(etAmount, new LayoutParams(w * 3 / 2, LayoutParams.WRAP_CONTENT));
		btnIncrease = new Button(context);
		btnIncrease.setText("+");
		btnIncrease.setOnClickListener(this);
		addView(btnIncrease, new LayoutParams(w, LayoutParams.WRAP_CONTENT));
	}

	public EditText getEtAmount() {
		return etAmount;
	}

	public void setGoods_storage(int goods_storage) {
		this.goods_storage = goods_storage;
	}

	public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
		this.mListener = onAmountChangeListener;
	}

	@Override
	public void onClick(View v) {
		// Empty or unparsable text counts as 0, so "+" turns it into 1 and "-" does nothing.
		int amount = toAmount(etAmount.getText().toString());
		if (v == btnDecrease && amount > 1) {
			amount--;
		} else if (v == btnIncrease && amount < goods_storage) {
			amount++;
		} else {
			return;
		}
		// Raised only around setText so that afterTextChanged returns early for this change.
		fromButton = true;
		etAmount.setText(String.valueOf(amount));
		etAmount.setSelection(etAmount.getText().length());
		fromButton = false;
		if (mListener != null) {
			mListener.onAmountChange(this, amount);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 只有用户输入（输入框有焦点）才通知，代码setText不通知
		if (fromButton || !etAmount.hasFocus() || TextUtils.isEmpty(s.toString())) {
			return;
		}
		int value = toAmount(s.toString());
		if (value > goods_storage) {
			// Rewriting the text runs afterTextChanged again, and this time the value is within
			// range and gets reported. For example, with stock 5, typing 12 rewrites the field to
			// "5", and the nested call reports 5.
			etAmount.setText(String.valueOf(goods_storage));
			etAmount.setSelection(etAmount.getText().length());
			return;
		}
		if (value < 1) {
			// 0, and text that parses to 0, stays in the field with no report.
			return;
		}
		if (mListener != null) {
			mListener.onAmountChange(this, value);
		}
	}

	private int toAmount(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// Also covers numbers too large for an int; the resulting 0 is then ignored as below
			// 1.
			return 0;
		}
	}
}
