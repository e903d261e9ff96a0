/*
 * Drives the card-binding screen with the login reply it reads from the "result" extra: two
 * majors, a card with school_must "1", and a user type. There are two tabs, one for a new account
 * and one for an existing account. click() waits for progress after every tap, so toasts and
 * dialogs from network calls are in place before the next step. pick() and pickSchool() open a
 * row's dialog and choose an entry by position. save() taps a button and checks the toast. The
 * card is refused in every case, so no user is created and no activity is started.
 */
package com.zennerel.nurseexam.fm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** J22 card binding, started as a login's status 91 starts it: pickers, SMS code, input checks, and the card refused. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {
	private StandInServer server;
	private Activity bind;

	@Before
	public void setUp() {
		server = AppHost.server();
		// The majors in this reply fill the major picker in list order, so position 0 is "护理" and
		// position 1 is "助产".
		String reply = "{\"status\":\"91\",\"majorlist\":[{\"major_id\":\"m1\",\"major_name\":\"护理\"},{\"major_id\":\"m2\",\"major_name\":\"助产\"}],"
				+ "\"cardinfolist\":{\"card_id\":\"k1\",\"school_must\":\"1\"},\"role_id\":\"3\",\"unit_id\":\"\",\"user_type\":\"1\"}";
		bind = AppHost.launch(BindAccountActivity.class, new Intent(AppHost.context(), BindAccountActivity.class)
				.putExtra("cardNum", "1234567890123456").putExtra("result", reply).putExtra("ck", (String) null));
	}

	/**
	 * Every tap waits for progress, so a network reply has been handled before the next assertion
	 * reads a toast or a field.
	 */
	private void click(int id) {
		bind.findViewById(id).performClick();
		AppHost.awaitProgress();
	}

	private String text(int id) {
		return ((TextView) bind.findViewById(id)).getText().toString();
	}

	/** Taps a row's picker and chooses the entry at index in its list dialog. */
	private void pick(int row, int index) {
		click(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** Taps the school row and, in the SchoolChooseDialog, a province's school; returns the province. */
	private Object pickSchool(int province, int school) {
		click(R.id.schoolLayout);
		ExpandableListView schools = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// getChildView builds the row view, and the click is made on that view, so selection
		// relies on the row view carrying its own click handling.
		schools.getExpandableListAdapter().getChildView(province, school, false, null, schools).performClick();
		return schools.getExpandableListAdapter().getGroup(province);
	}

	private void save(int button, String expected) {
		click(button);
		assertEquals(expected, AppHost.toast());
	}

	private void fillNewAccount() {
		AppHost.type(bind, R.id.un, "zhaoliu");
		AppHost.type(bind, R.id.pw, "zl123456");
		AppHost.type(bind, R.id.pw2, "zl123456");
		AppHost.type(bind, R.id.name, "赵六");
		AppHost.type(bind, R.id.idcard, "110101199202021234");
		AppHost.type(bind, R.id.phone, "13900000009");
		AppHost.type(bind, R.id.qq, "600006");
		pick(R.id.sexLayout, 1);
		pick(R.id.eduLayout, 3);
		// Major position 0 is the first entry of the reply's majorlist.
		pick(R.id.subLayout, 0);
	}

	@Test
	public void newAccountFillsEveryPickerThenTheCardIsRefused() {
		assertEquals("1234567890123456", text(R.id.carNum));
		fillNewAccount();
		assertEquals("女", text(R.id.sex));
		assertEquals("本科", text(R.id.edu));
		assertEquals("护理", text(R.id.sub));
		// Before a school is chosen, the class picker only answers with a toast, because the class
		// list depends on the school.
		click(R.id.clsLayout);
		assertEquals("请选择学校", AppHost.toast());
		assertEquals("上海", pickSchool(1, 1));
		assertEquals("浦东护理职业学院", text(R.id.school));
		pick(R.id.clsLayout, 0);
		assertEquals("2017级护理1班", text(R.id.cls));

		save(R.id.verifybtn, "发送成功！");
		// The code typed is read from the server store's smsCodes map for this phone, so it is
		// exactly the code the server issued.
		AppHost.type(bind, R.id.verifyCode, server.store().smsCodes.get("13900000009"));
		save(R.id.tab1SaveBtn, "保存失败");
		assertNull(server.store().userByLogin("zhaoliu"));
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void newAccountChecksItsFieldsTakenValuesAndTheSmsCode() {
		// The checks come in a fixed order: empty account, all-digit account, password mismatch,
		// non-Chinese name, missing code, school, class. After those come the server-side checks
		// for a taken login and a taken phone, and last whether the phone matches the one the code
		// went to.
		save(R.id.tab1SaveBtn, "请输入帐号");
		AppHost.type(bind, R.id.un, "12345");
		save(R.id.tab1SaveBtn, "账号不能为全数字");
		fillNewAccount();
		AppHost.type(bind, R.id.pw2, "zl000000");
		save(R.id.tab1SaveBtn, "两次输入的密码不一致");
		AppHost.type(bind, R.id.pw2, "zl123456");
		AppHost.type(bind, R.id.name, "Zhao");
		// The verify button runs the name check too, before any code is sent.
		save(R.id.verifybtn, "姓名必须输入中文");
		save(R.id.tab1SaveBtn, "姓名必须输入中文");
		AppHost.type(bind, R.id.name, "赵六");
		save(R.id.tab1SaveBtn, "请填写验证码");
		AppHost.type(bind, R.id.verifyCode, "123456");
		save(R.id.tab1SaveBtn, "请选择学校");

		pickSchool(0, 0);
		pick(R.id.clsLayout, 1);
		// Choosing a school in another province clears the class picked for the previous school.
		pickSchool(1, 1);
		assertEquals("", text(R.id.cls));
		save(R.id.tab1SaveBtn, "请选择班级");
		pick(R.id.clsLayout, 0);
		AppHost.type(bind, R.id.un, "zhangsan");
		save(R.id.tab1SaveBtn, "登录名已经存在");
		AppHost.type(bind, R.id.un, "zhaoliu");
		AppHost.type(bind, R.id.phone, "13800000001");
		save(R.id.tab1SaveBtn, "电话号码已经存在");
		// The verify button checks for a taken phone on its own, with a differently worded
		// message.
		save(R.id.verifybtn, "手机号码已经存在！");
		AppHost.type(bind, R.id.phone, "13900000009");
		// No code was ever sent to this number in this test, so the check against the phone the
		// code went to fails.
		save(R.id.tab1SaveBtn, "您输入的手机号与您发送验证码的手机号不一致");
		server.fault("/app/phoneloginservice/CheckuserInfo.do", "not json");
		save(R.id.tab1SaveBtn, "网络连接失败");
	}

	@Test
	public void existingAccountBringsItsSchoolThenTheCardIsRefused() {
		// Switches to the existing-account tab, whose fields and save button are separate from the
		// new-account ones.
		click(R.id.bindTab);
		save(R.id.tab2SaveBtn, "请输入帐号");
		AppHost.type(bind, R.id.bindun, "zhangsan");
		AppHost.type(bind, R.id.bindpw, "zs123456");
		View pw = bind.findViewById(R.id.bindpw);
		// The lookup that fills school and class runs when the password field loses focus, so the
		// listener is called directly with hasFocus false.
		pw.getOnFocusChangeListener().onFocusChange(pw, false);
		AppHost.awaitProgress();
		assertEquals("北京市护士学校", text(R.id.school2));
		assertEquals("2016级护理1班", text(R.id.cls2));
		save(R.id.tab2SaveBtn, "请选择专业");
		pick(R.id.subLayout2, 1);
		assertEquals("助产", text(R.id.sub2));
		save(R.id.tab2SaveBtn, "保存失败");

		// With a wrong password, the save reports the account as missing rather than reaching the
		// card check.
		AppHost.type(bind, R.id.bindpw, "wrong");
		save(R.id.tab2SaveBtn, "帐号不存在");
		assertNull(AppHost.nextStarted());
	}
}
