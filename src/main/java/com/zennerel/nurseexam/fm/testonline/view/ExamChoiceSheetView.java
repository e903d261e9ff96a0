/*
 * Builds the exam answer sheet for one question: a row of radio buttons for a single answer, or
 * check boxes for several. setOptions must run first; it sizes the ids and checks arrays from the
 * option count, clears this view and picks the layout. Every button shows
 * Constant.QUESTION_OPTIONS at its index, uses that index as its id and can start checked from
 * answer_real. The registered CheckListener gets the checks array whenever a selection changes.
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
 * 考试 单选或者多选试题的选项展示，RadioGroup or CheckBox
 */
public class ExamChoiceSheetView extends LinearLayout implements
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
     * Stores labels by option index. Single choice fills only slot 0; multi choice leaves null in
     * slots whose boxes are unchecked.
     */
    private String[] checks;
    /**
     * Holds the previously given answer: a single label for radio buttons, or ";;"-separated
     * labels for check boxes.
     */
    private String answer_real;

    public ExamChoiceSheetView(Context context) {
        super(context);
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This layout is discarded once setOptions calls removeAllViews.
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
     *
     */
    public void setOptions(String[]true_answer, String[] cOps,String answer_real) {
        try {
            System.out.println("oprion:" + true_answer.length);
        this.answer_real = answer_real;
            count = cOps.length;//选项长度
            ids = new int[count];
            checks = new String[count];

            removeAllViews();

            // true_answer decides the mode: two or more entries give check boxes, one or none give
            // radio buttons. cOps contributes only its length, and labels come from
            // Constant.QUESTION_OPTIONS.
            if (true_answer.length > 1) {
                singleChoice = false;
                drawMultiChoicesView();
            } else {
                singleChoice = true;
                drawSingleChoiceView();
            }
        } catch (Exception e) {
            // A failure part-way, for example from a null array, is only printed, so the sheet may
            // stay empty or incomplete.
            e.printStackTrace();
        }
    }

    /**
     * 绘制单选view
     */
    private void drawSingleChoiceView() {
        radioGroup = new FlowRadioGroup(mContext);
        radioGroup.setGravity(Gravity.CENTER);
        addView(radioGroup,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < count; i++) {
            RadioButton r = (RadioButton) LayoutInflater.from(mContext)
                    .inflate(R.layout.rb, null);
            // Using the index as the id lets the listener below turn checkedId back into a label.
            r.setId(i);
            ids[i] = i;
            radioGroup.addView(r);
            r.setText(Constant.QUESTION_OPTIONS[i]);

            // The text "null" stands for no saved answer, and any other value is matched ignoring
            // case. The group listener is added only after this loop, so a restored answer never
            // triggers onCheck.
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
                            // The same array is reused for each pick, with slot 0 replaced.
                            // Errors, such as a missing listener, are caught silently.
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
        // A single listener serves every box; it locates the changed box by comparing it with the
        // view looked up for each index.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    for (int i = 0; i < ids.length; i++) {
                        CheckBox checkBox = (CheckBox) findViewById(ids[i]);
                        if (buttonView.equals(checkBox)) {
                            if (isChecked) {
                                // For example, with four options and the second and fourth boxes
                                // checked, the array sent is null, label 1, null, label 3.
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
        predicateLayout.setGravity(Gravity.CENTER);
        addView(predicateLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < count; i++) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext)
                    .inflate(R.layout.cb, null);
            predicateLayout.addView(checkBox);
            checkBox.setText(Constant.QUESTION_OPTIONS[i]);
            checkBox.setId(i);
            // Because the listener is attached first, restoring saved answers below does call
            // onCheck. Without a CheckListener, the exception raised is caught and ignored.
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
            ids[i] = i;

            if (answer_real != null) {
                // For "b;;d", the parts "b" and "d" each check the box whose label equals them,
                // ignoring case.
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
     * Gets the checks array on each selection change; it is null until setOnCheckListener supplies
     * one.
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
