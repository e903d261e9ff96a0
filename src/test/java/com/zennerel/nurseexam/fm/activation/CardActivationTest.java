/*
 * Drives the card activation screen and its picker screens through AppHost, against a fresh server
 * in each test. The first test feeds a short card number and then a 16-digit one, leaving the
 * field each time so that its focus check runs. It then confirms that the pickers and submit each
 * stop at the first missing input. The second test walks the two-step school picker, the class
 * picker and the major picker, reading the id and name each one puts in its result intent.
 */
package com.zennerel.nurseexam.fm.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21 card activation: every card is refused; the school, class and major pickers and the input checks. */
@RunWith(RobolectricTestRunner.class)
public class CardActivationTest {

	@Before
	public void setUp() {
		// Each call stops the previous server and clears the cookie jar, so a login from an
		// earlier test does not carry over.
		AppHost.server();
	}

	/**
	 * Calls the field's focus listener as a loss of focus would, so the check that runs on leaving
	 * the field fires without focus having to move. It then waits out the progress dialog of any
	 * request the check sends.
	 */
	private static void leave(Activity activity, int id) {
		View field = activity.findViewById(id);
		field.getOnFocusChangeListener().onFocusChange(field, false);
		AppHost.awaitProgress();
	}

	@Test
	public void everyCardIsRefusedSoThePickersStayShut() {
		AppHost.login("zhangsan", "zs123456", true);
		Activity card = AppHost.launch(CardActivationActivity.class, new Intent(AppHost.context(), CardActivationActivity.class));
		AppHost.type(card, R.id.txtcard_no, "12345");
		leave(card, R.id.txtcard_no);
		assertEquals("卡号输入错误！", AppHost.toast());
		AppHost.type(card, R.id.txtcard_no, "1234567890123456");
		leave(card, R.id.txtcard_no);
		// The 16-digit number draws a different toast than the 5-digit one, so it gets past the
		// first input check.
		assertEquals("卡号无效", AppHost.toast());

		card.findViewById(R.id.lay_major).performClick();
		assertEquals("请先填写卡号！", AppHost.toast());
		card.findViewById(R.id.txt_school).performClick();
		assertEquals("请先填写卡号！", AppHost.toast());
		card.findViewById(R.id.btnsubmit).performClick();
		assertEquals("请输入卡号密码", AppHost.toast());
		AppHost.type(card, R.id.txt_password, "888888");
		card.findViewById(R.id.btnsubmit).performClick();
		assertEquals("请选择专业", AppHost.toast());
		// None of the refused steps may have started another screen.
		assertNull(AppHost.nextStarted());
		card.findViewById(R.id.btncancel).performClick();
		assertTrue(card.isFinishing());
	}

	@Test
	public void schoolClassAndMajorPickersHandBackTheChoice() {
		Activity school1 = AppHost.launch(School1Activity.class, new Intent(AppHost.context(), School1Activity.class));
		AppHost.awaitProgress();
		assertTrue(AppHost.texts(school1).contains("北京"));
		AppHost.clickText(school1.getWindow().getDecorView(), "上海");
		Activity school2 = AppHost.follow();
		assertTrue(AppHost.texts(school2).contains("上海市卫生学校"));
		AppHost.clickText(school2.getWindow().getDecorView(), "浦东护理职业学院");
		// School1 receives school2's result, finishes with the chosen school and hands back its id
		// s3 and its name.
		AppHost.returnResult(school2, school1);
		assertTrue(school1.isFinishing());
		assertEquals("s3", shadowOf(school1).getResultIntent().getStringExtra("param_id"));
		assertEquals("浦东护理职业学院", shadowOf(school1).getResultIntent().getStringExtra("param_name"));

		// The class picker lists the classes of the school named by the school_id extra.
		Activity classes = AppHost.launch(ClassActivity.class, new Intent(AppHost.context(), ClassActivity.class).putExtra("school_id", "s1"));
		AppHost.awaitProgress();
		AppHost.clickText(classes.getWindow().getDecorView(), "2016级护理2班");
		assertEquals("c12", shadowOf(classes).getResultIntent().getStringExtra("param_id"));

		Activity majors = AppHost.launch(MajorSelectActivity.class, new Intent(AppHost.context(), MajorSelectActivity.class)
				.putExtra("majorinfolist", "[{\"major_id\":\"m1\",\"major_name\":\"护理\"},{\"major_id\":\"m2\",\"major_name\":\"助产\"}]"));
		AppHost.clickText(majors.getWindow().getDecorView(), "助产");
		assertEquals("m2", shadowOf(majors).getResultIntent().getStringExtra("param_id"));
		assertEquals(Activity.RESULT_OK, shadowOf(majors).getResultCode());
	}
}
