/*
 * Home-screen fragment that turns taps on a QR-scan icon and nine menu buttons into launches of
 * exam, video, ranking, mistake-review and weakness screens. onCreateView inflates the layout and
 * then runs initView, initEvent and initData in that order, so every listener is attached to a
 * view that has already been looked up. Most menu taps first check the current AppUser's resources
 * and either open a screen or do nothing or show a toast. showQR takes a scanned code string and
 * routes it to a web page or a question screen. A static reference set in onCreateView lets other
 * classes reach the fragment through getInstance.
 */
package com.zennerel.nurseexam.fm.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.login.AppUser;
import com.zennerel.nurseexam.fm.main.video.VideoActivity;
import com.zennerel.nurseexam.fm.testonline.activity.ChapterTestActivity;
import com.zennerel.nurseexam.fm.testonline.activity.QuestionActivity;
import com.zennerel.nurseexam.fm.testonline.chongcishijuan.CCSJActivity;
import com.zennerel.nurseexam.fm.testonline.modeltest.ModelTestActivity;
import com.zennerel.nurseexam.fm.testonline.mymistakes.MyMistakesActivity;
import com.zennerel.nurseexam.fm.testonline.quanguomokao.QGMKActivity;
import com.zennerel.nurseexam.fm.testonline.ranking.RankingActivity;
import com.zennerel.nurseexam.fm.testonline.weakness.WeaknessActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.smart.activity.SmartActivity;

public class IndexCF extends Fragment implements IInit {
    //用户菜单
    public static final int ONLINETK = 1;//在线题库
    public static final int MYMISTAKE = 2;//我的错题
    public static final int RANKING = 3;//成绩排名
    public static final int WEAKNESS = 4;//薄弱环节
    public static final int MYPLAN = 5;//学习计划
    public static final int MYVIDEO = 6;//视频课程
    public static final int LOGOUT = 7;//注销

    /**
     * Overwritten on every onCreateView, so it holds the most recently created view's fragment,
     * and getInstance returns null until the first onCreateView has run.
     */
    private static IndexCF instance;

    public static IndexCF getInstance() {
        return instance;
    }

    private View myView;
    private Button logoutBtn;//注销按钮
    private ImageView qrCodeBtn;//二维码按钮
    private MenuButton menuBzzcj;
    private MenuButton menuZjlx;
    private MenuButton menuPslxj;
    private MenuButton menuSppx;
    private MenuButton menuKsccj;
    private MenuButton menuTymkj;
    private MenuButton menuCjpm;
    private MenuButton menuCtcz;
    private MenuButton menuRxts;
    /**
     * Cached host activity, used as the Intent context in every listener and in showQR, and as the
     * caller for the scan request.
     */
    private Activity mActivity = null;

    public Handler handler;//未使用
    public Handler handler2;//未使用

    //二维码
    private Handler qrHandler;//未使用

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        instance = this;

        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container, and the view is not attached here.
        myView = inflater.inflate(R.layout.cf_index, null);

        // The order matters: initEvent dereferences the fields that initView fills, so swapping
        // the two calls would throw a NullPointerException on the first setOnClickListener.
        initView();
        initEvent();
        initData();

        return myView;
    }

    @Override
    public void initView() {
        qrCodeBtn = (ImageView) myView.findViewById(R.id.qrCodeBtn);

        menuBzzcj=(MenuButton)myView.findViewById(R.id.main_menu_bzzcj);
        menuZjlx=(MenuButton)myView.findViewById(R.id.main_menu_zjlx);
        menuPslxj=(MenuButton)myView.findViewById(R.id.main_menu_pslxj);
        menuSppx=(MenuButton)myView.findViewById(R.id.main_menu_sppx);
        menuKsccj=(MenuButton)myView.findViewById(R.id.main_menu_ksccj);
        menuTymkj=(MenuButton)myView.findViewById(R.id.main_menu_tymkj);
        menuCjpm=(MenuButton)myView.findViewById(R.id.main_menu_cjpm);
        menuCtcz=(MenuButton)myView.findViewById(R.id.main_menu_ctcz);
        menuRxts=(MenuButton)myView.findViewById(R.id.main_menu_rxts);


    }

    @Override
    public void initEvent() {
        qrCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(mActivity, CaptureActivity.class);
                // The scan is started from the activity, not the fragment, so the result with
                // request code 0 is delivered to the host activity's onActivityResult rather than
                // to this fragment.
                mActivity.startActivityForResult(i, 0);
            }
        });
            menuBzzcj.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the screen only when the user's test-online list contains this exact
                    // label; otherwise the tap does nothing and gives no feedback.
                    if(IsExist("模拟试卷"))
                    {
                        Intent i = new Intent();
                        i.setClass(mActivity, ModelTestActivity.class);
                        startActivity(i);
                    }


                }
            });
        menuZjlx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(IsExist("同步练习"))
                {
                    Intent i = new Intent();
                    i.setClass(mActivity, ChapterTestActivity.class);
                    startActivity(i);
                }


            }
        });
        menuPslxj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(IsExist("冲刺试卷"))
                {
                    Intent i = new Intent();
                    i.setClass(mActivity, CCSJActivity.class);
                    startActivity(i);
                }


            }
        });

        menuSppx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUser a = AppUser.getInstance();

                // A null or empty video array shows a toast instead of opening the screen. The
                // cast requires the host activity to be a SmartActivity, or a ClassCastException
                // is thrown here.
                if(a.getR().getVideo() == null || a.getR().getVideo().length == 0)
                {
                    ((SmartActivity)getActivity()).showToast("您没有定制视频培训");
                }
                else{

                    Intent i = new Intent();
                    i.setClass(mActivity, VideoActivity.class);
                    startActivity(i);
                }

            }
        });

        menuKsccj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(IsExist("预测试卷"))
                {
                    Intent i = new Intent();
                    i.setClass(mActivity, QGMKActivity.class);
                    // The same activity serves two menus, and only this extra tells them apart:
                    // "7" here, "3" for the national mock entry below.
                    i.putExtra("ExamType", "7");
                    startActivity(i);
                }
            }
        });
        menuTymkj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(IsExist("全国模考"))
                {
                    Intent i = new Intent();
                    i.setClass(mActivity, QGMKActivity.class);
                    i.putExtra("ExamType", "3");
                    startActivity(i);
                }
            }
        });
        menuCjpm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AppUser a = AppUser.getInstance();

                if(a.getR().getScoresRank() == null ||  a.getR().getScoresRank().length == 0)
                {
                    ((SmartActivity)getActivity()).showToast("您没有定制成绩排名");
                }
                else{

                    Intent i = new Intent();
                    i.setClass(mActivity, RankingActivity.class);
                    startActivity(i);
                }

            }
        });
        menuCtcz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The mistake-review screen is gated on the same label as the model-test menu, so
                // it opens only for users who have that entry.
                if(IsExist("模拟试卷"))
                {
                    Intent i = new Intent();
                    i.setClass(mActivity, MyMistakesActivity.class);
                    startActivity(i);
                }

            }
        });
        menuRxts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The weakness screen uses the same gate as the mistake-review screen.
                if(IsExist("模拟试卷"))
                {
                    Intent i = new Intent();
                    i.setClass(mActivity, WeaknessActivity.class);
                    startActivity(i);
                }

            }
        });
    }

    @Override
    public void initData() {
    }



    /**
     * Routes a scanned code. Example: "x?id=A_12" splits on '?' or '=' into ["x","id","A_12"], the
     * third part splits on '_' into key "A" and value "12", which opens the answer-analysis page
     * for id 12. Keys are matched case-insensitively.
     */
    public void showQR(String qrcode) {
        String  url ;

        String[] idcode = qrcode.split("\\?|\\=");
        // Any other piece count, for example a code with no '?' or with a second '=', skips both
        // special pages and falls through to the question screen.
        if (idcode.length == 3) {
            String[] values = idcode[2].split("\\_"); //格式为 key_value
            // A value that itself contains '_', such as "A_1_2", yields three pieces and also
            // falls through.
            if (values.length == 2) {
                String key = values[0];
                String value = values[1];
                if (key.toUpperCase().equals("A")) { //解析答案
                    // The analysis page is passed as a relative path with an empty title.
                    url = String.format("/phoneQr_code/analysis_qr_code.do?analysis_qr_code_id=%s", value);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, UserShowWebPageActivity.class);
                    intent.putExtra("weburl", url);
                    intent.putExtra("title", "");
                    startActivity(intent);
                    return;
                } else if (key.toUpperCase().equals("B")) {
                    //历年试卷页面
                    url = String.format("/upload/html/history/%s.html", value);
                    // For key "B" the value goes into both the history page path and the displayed
                    // title, so "B_abc" opens abc.html with a title beginning "abc".
                    String title = String.format("%s年护士执业考试", value);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, UserShowWebPageActivity.class);
                    intent.putExtra("weburl", url);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    return;
                }
            }
        }

        //其他二维码作为试题打开
        Intent i = new Intent();
        // Fallback path: the whole raw code is passed unchanged, along with a fixed "MainActivity"
        // caller tag.
        i.setClass(mActivity, QuestionActivity.class);
        i.putExtra("qrcode", qrcode);
        i.putExtra("class", "MainActivity");
        startActivity(i);
    }

    /**
     * Returns true only if the test-online array holds an entry equal to one of six known labels.
     * For any other name, checkName stays null and no equals call matches, so the result is false.
     * A null array also returns false, and matching is exact and case-sensitive.
     */
    private  boolean IsExist(String name)
    {
        AppUser user = AppUser.getInstance();
        AppUser.Resources r = user.getR();
        String[]  s = r.getTestOnline();
        String checkName = null;
        if(s != null)
        {
            if(name.equals("同步练习"))
                checkName = "同步练习";
            else if(name.equals("模拟试卷"))
                checkName = "模拟试卷";
            else if(name.equals("冲刺试卷"))
                checkName = "冲刺试卷";
            else if(name.equals("预测试卷"))
                checkName = "预测试卷";
            else if(name.equals("本校模考"))
                checkName = "本校模考";
            else if(name.equals("全国模考"))
                checkName = "全国模考";
            // Stops at the first match; duplicate entries in the array make no difference.
            for(int i=0;i<s.length;i++)
            {
                // Calls equals on the array element, so a null element before any match would
                // throw a NullPointerException.
                if(s[i].equals(checkName) )  return true;
            }
        }

        return false;
    }


}
