package com.zennerel.nurseexam.fm.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.general.tools.payhelper.activity.PaySelectActivity;
import com.general.tools.payhelper.bean.PayInfo;
import com.google.gson.JsonObject;
import com.zennerel.nurseexam.AppHost;
import com.zennerel.nurseexam.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

/** The shop tests' common part: a fresh stand-in server, a remembered login, and the steps through the shop's screens. */
abstract class ShopHost {
	protected StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
		AppHost.login("zhangsan", "zs123456", true);
	}

	@After
	public void tearDown() {
		PaySelectActivity.testPayer = null;
	}

	/** Waits until the view shows this text. */
	static void shows(final View root, final String text) {
		AppHost.waitFor(() -> AppHost.texts(root).contains(text));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page of a tab, once its request is answered. */
	static View page(FragmentActivity a, Class<? extends Fragment> tab) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f)) {
				AppHost.awaitProgress();
				return f.getView();
			}
		throw new AssertionError("no tab " + tab);
	}

	/** Opens a goods' details as its catalogue row does, and waits for them. */
	static ShopDetailsActivity details(String type, String id) {
		ShopDetailsActivity d = AppHost.launch(ShopDetailsActivity.class, new Intent(AppHost.context(), ShopDetailsActivity.class)
				.putExtra("param_type", type).putExtra("param_id", id));
		AppHost.waitFor(() -> text(d, R.id.txtname).length() > 0);
		return d;
	}

	/** Puts one piece of a goods in the cart through its details and the add-to-cart screen. */
	static Intent addToCart(String type, String id) {
		details(type, id).findViewById(R.id.tv_addcart).performClick();
		AppHost.follow().findViewById(R.id.btnsbmint).performClick();
		AppHost.awaitProgress();
		return AppHost.nextStarted();
	}

	/** Picks a province in the region picker that the anchor opens (its first city and county). */
	static void pickRegion(View anchor, String province) {
		anchor.performClick();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) AppHost.find(dialog.getWindow().getDecorView(), NumberPicker.class);
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(province));
		AppHost.press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** Submits an order and opens the payment screen it starts. */
	static Activity submit(Activity order, int button) {
		order.findViewById(button).performClick();
		AppHost.awaitProgress();
		assertEquals("订单生成成功！", AppHost.toast());
		return AppHost.follow();
	}

	static PayInfo payInfo(Activity pay) {
		return (PayInfo) pay.getIntent().getSerializableExtra("PAY_INFO");
	}

	/** A field of the user's latest order, as the server keeps it. */
	String latest(String key) {
		List<JsonObject> l = server.store().orders("10001");
		return l.get(l.size() - 1).get(key).getAsString();
	}
}
