/*
 * Opens the message page from MainActivity's side menu and checks both halves of it. The inbox
 * lists answered questions and opens an answer's detail with its title and content. The question
 * form refuses empty input and, on success, adds the question to the inbox as not yet answered.
 */
package com.zennerel.nurseexam.fm.main.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.fm.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41 the inbox of answers and the question form (MsgCF), an answer's detail (MessageInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {

	@Before
	public void setUp() {
		AppHost.server();
	}

	/** The side menu's message page, which the paid message centre opens. */
	private static MainActivity inbox() {
		MainActivity main = AppHost.launch(MainActivity.class, new Intent(AppHost.context(), MainActivity.class));
		AppHost.awaitProgress();
		((DrawerLayout) main.findViewById(R.id.sliding_menu)).openDrawer(GravityCompat.START);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
		AppHost.awaitProgress();
		AppHost.settle();
		return main;
	}

	private static void open(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.maillist);
		// Uses the list's on-screen child, so the row must currently be visible.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void readAnAnswerAndAskAQuestion() {
		AppHost.buy("10001", "g1");
		AppHost.login("zhangsan", "zs123456", true);
		MainActivity main = inbox();
		assertTrue(AppHost.texts(main).contains("静脉输液时滴速怎么计算？"));
		open(main, 0);
		Activity detail = AppHost.follow();
		assertEquals("静脉输液时滴速怎么计算？", detail.getIntent().getStringExtra("title"));
		assertTrue(detail.getIntent().getStringExtra("content").contains("答：每分钟滴数 = 液体总量(ml) × 滴系数 ÷ 输液时间(分钟)。"));
		assertTrue(AppHost.texts(detail).contains("静脉输液时滴速怎么计算？"));

		// Submitting with an empty input shows a toast and sends nothing. Only after text is set
		// does the submit go to the server.
		AppHost.clickText(main.getWindow().getDecorView(), "提问");
		main.findViewById(R.id.submitButton).performClick();
		assertEquals("请输入您的疑问", AppHost.toast());
		((EditText) main.findViewById(R.id.inputView)).setText("压疮分几期？");
		main.findViewById(R.id.submitButton).performClick();
		AppHost.awaitProgress();
		assertEquals("提问成功，老师回复后可在收件箱查看", AppHost.toast());

		// Rebuilding the inbox shows the new question first. Its detail content wraps the question
		// and says no reply has been given yet.
		main = inbox();
		assertTrue(AppHost.texts(main).contains("压疮分几期？"));
		open(main, 0);
		assertEquals("<p>问：压疮分几期？</p><p>老师尚未回复</p>", AppHost.follow().getIntent().getStringExtra("content"));
	}
}
