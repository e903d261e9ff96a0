/*
 * Shows the answer options of one question as a row of radio buttons or a row of check boxes, and
 * reports what the user picks. Nothing is built until setOptions is called. setOptions sizes the
 * shared ids and checks arrays from the option count, clears this view, and picks the single or
 * multi layout by how many correct answers are given. Each button is labelled
 * Constant.QUESTION_OPTIONS[i] with id i and may be pre-checked from answer_real. Changes are
 * pushed to the CheckListener as the checks array.
 */
package com.zennerel.nurseexam.fm.testonline.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.globle.Constant;

/**
 * 单选或者多选试题的选项展示，RadioGroup or CheckBox
 */
public class ChoiceSheetView extends LinearLayout implements
        IInit {
    private Context mContext;
    private View contentView;
    private LayoutInflater mInflater;
    private PredicateLayout predicateLayout;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean singleChoice = true;
    private int count;
    private int[] ids;
    /**
     * Holds the selected option labels by option index. Single choice only ever writes index 0;
     * multi choice writes null for each unchecked index.
     */
    private String[] checks;
    /**
     * Holds the saved answer. In single choice it is one label, compared whole; in multi choice it
     * holds labels separated by ";;".
     */
    private String answer_real;

    public ChoiceSheetView(Context context) {
        super(context);
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated into this view, but setOptions later removes it with removeAllViews.
        contentView = mInflater.inflate(R.layout.view_choice_sheet, this);

        initView();
        initEvent();
        initData();
    }

    /**
     * 设置多选或者单选的选项
     *
     *
     * @param cOps         选项内容数组
     * @param answer_real  真实的答案
     */
    public void setOptions(String[]true_answer, String[] cOps,String answer_real) {
        try {
            System.out.println("oprion:" + true_answer.length);
            this.answer_real = answer_real;
            count = cOps.length;
            ids = new int[count];
            checks = new String[count];

            removeAllViews();

            // More than one entry in true_answer selects check boxes, otherwise radio buttons; a
            // two-element array gives a multi-choice sheet. cOps only sets the count, and the
            // button text comes from Constant.QUESTION_OPTIONS.
            if (true_answer.length > 1) {
                singleChoice = false;
                drawMultiChoicesView();
            } else {
                singleChoice = true;
                drawSingleChoiceView();
            }
        } catch (Exception e) {
            // Any exception while building, such as a null argument, is printed and leaves the
            // view empty or partly built.
            e.printStackTrace();
        }
    }

    /**
     * 绘制单选view
     */
    private void drawSingleChoiceView() {
        radioGroup = new FlowRadioGroup(mContext);
        addView(radioGroup,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        radioGroup.setGravity(Gravity.CENTER);
        for (int i = 0; i < count; i++) {
            RadioButton r = (RadioButton) LayoutInflater.from(mContext)
                    .inflate(R.layout.rb, null);
            // The id equals the option index, which lets the group listener map checkedId back to
            // its index and label.
            r.setId(i);
            ids[i] = i;
            radioGroup.addView(r);
            r.setText(Constant.QUESTION_OPTIONS[i]);

            // Matching ignores case, and the literal text "null" means there is no saved answer.
            // This runs before the group listener is attached, so restoring a saved answer does
            // not call onCheck.
            if(!"null".equals(answer_real)){
                if (Constant.QUESTION_OPTIONS[i].equalsIgnoreCase(answer_real)) {
                    r.setChecked(true);
                }
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == checkedId) {
                            checks[0] = Constant.QUESTION_OPTIONS[i];
                            // Each selection overwrites checks[0] in the same array and passes
                            // that array on. Any exception, including one from an unset listener,
                            // is swallowed.
                            onCheckListener.onCheck(checks);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 绘制多选view
     */
    private void drawMultiChoicesView() {
        // One listener is shared by all check boxes. It finds the box that changed by comparing
        // buttonView with the view found for each id.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    for (int i = 0; i < ids.length; i++) {
                        CheckBox checkBox = (CheckBox) findViewById(ids[i]);
                        if (buttonView.equals(checkBox)) {
                            if (isChecked) {
                                // With four options where the first and third are checked, checks
                                // holds label 0, null, label 2, null, and the whole array is sent
                                // on each change.
                                checks[i] = Constant.QUESTION_OPTIONS[i];
                            } else {
                                checks[i] = null;
                            }
                            onCheckListener.onCheck(checks);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        predicateLayout = new PredicateLayout(mContext);
        predicateLayout.setOrientation(HORIZONTAL);
        predicateLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        predicateLayout.setGravity(Gravity.CENTER);
        addView(predicateLayout);

        for (int i = 0; i < count; i++) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext)
                    .inflate(R.layout.cb, null);
            predicateLayout.addView(checkBox);
            checkBox.setText(Constant.QUESTION_OPTIONS[i]);
            checkBox.setId(i);
            // The listener is attached before saved answers are restored, so each pre-checked box
            // does reach onCheck. If no CheckListener is set yet, the resulting exception is
            // swallowed.
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
            ids[i] = i;

            if (answer_real != null) {
                // Splitting "a;;c" gives "a" and "c"; a box is checked when its label matches any
                // part, ignoring case.
                String[] answers = answer_real.split(";;");

                for (int j = 0; j < answers.length; j++) {
                    if (Constant.QUESTION_OPTIONS[i].equalsIgnoreCase(answers[j])) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

    }

    /**
     * Receives the checks array on every change and stays null until setOnCheckListener is called.
     */
    private CheckListener onCheckListener;

    public CheckListener getOnCheckListener() {
        return onCheckListener;
    }

    public void setOnCheckListener(CheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface CheckListener {
        public void onCheck(String[] checks);
    }

}
