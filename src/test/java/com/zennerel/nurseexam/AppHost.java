package com.zennerel.nurseexam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.zennerel.nurseexam.fm.main.HomeActivity;
import com.zennerel.nurseexam.service.MessageService;
import com.zennerel.nurseexam.fm.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StandInServer;

/** The host's part for tests and the start runner: the stand-in server, activity launches, waits and screen reading. */
public class AppHost {
	private static StandInServer server;
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<Activity, ActivityController<? extends Activity>>();

	/** A fresh stand-in server for each test, with the app's settings pointed at it, a fresh cookie jar and no request of an earlier test in flight. */
	public static StandInServer server() {
		if (server != null) {
			server.stop();
		}
		try {
			server = StandInServer.start();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		server.pointApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Ion.getDefault(context()).getCookieMiddleware().clear();
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saved login details, as LoginActivity keeps them after a remembered login: un, pw and the seed user's uid. */
	public static void saveLogin(String un, String pw) {
		context().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("un", un).putString("pw", pw)
				.putString("uid", server.store().userByLogin(un).get("userUID").getAsString()).commit();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on it), at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper for a while, so that the answers of the requests in flight arrive. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 1500;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Hands the result of a finished activity to the one that started it, which then resumes, as Android does. */
	public static void returnResult(Activity from, Activity to) {
		Intent started = from.getIntent();
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		CONTROLLERS.get(to).pause().resume();
	}

	/** Pauses and resumes an activity, as coming back to it from another screen does. */
	public static void resume(Activity activity) {
		CONTROLLERS.get(activity).pause().resume();
	}

	/** Logs a seed user in through LoginActivity, with "remember me" ticked or not. */
	public static void login(String un, String pw, boolean remember) {
		fillLogin(launch(LoginActivity.class, new Intent(context(), LoginActivity.class)), un, pw, remember);
		nextStarted();
	}

	/** Types the login details into an open LoginActivity and waits until the login finishes it. */
	public static void fillLogin(final Activity login, String un, String pw, boolean remember) {
		((EditText) login.findViewById(R.id.un)).setText(un);
		((EditText) login.findViewById(R.id.pw)).setText(pw);
		((CheckBox) login.findViewById(R.id.cBoxAutoLog)).setChecked(remember);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** Opens HomeActivity as StartActivity does, and waits for its device check. */
	public static HomeActivity home() {
		HomeActivity home = launch(HomeActivity.class, new Intent(context(), HomeActivity.class));
		awaitProgress();
		return home;
	}

	/** Waits until no progress dialog of an open screen shows, that is until the screens' requests are answered. */
	public static void awaitProgress() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					Context owner = d.getContext();
					while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
						owner = ((ContextWrapper) owner).getBaseContext();
					}
					if (d instanceof ProgressDialog && d.isShowing() && !(owner instanceof Activity && ((Activity) owner).isFinishing())) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Runs MessageService, which the application starts: Robolectric records the start without
	 * running it, and its ActivityManager must list the service as running, as Android's does.
	 */
	public static ServiceController<MessageService> runMessageService() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context(), MessageService.class);
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return service;
	}

	/** Buys goods for a seed user the way only a test may: an order marked paid in the server's store. */
	public static void buy(String uid, String goodsId) {
		JsonArray items = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("goods_id", goodsId);
		item.addProperty("count", 1);
		items.add(item);
		server.store().markPaid(server.store().addOrder(uid, items).get("order_id").getAsString());
	}

	/** Clicks the first visible view showing this text (or the nearest clickable parent of it). */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first visible view of this class under root, or null. */
	public static View find(View v, Class<? extends View> cls) {
		return find(v, cls::isInstance);
	}

	private static View find(View v, String text) {
		return find(v, (View w) -> w instanceof TextView && text.equals(((TextView) w).getText().toString()));
	}

	private static View find(View v, Predicate<View> wanted) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (wanted.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for an alert dialog showing this message, then returns it. */
	public static AlertDialog dialogWith(final String message) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button, and lets the click's message run. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The intent of the next activity the app started, or null. */
	public static Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start another activity, then starts it as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		});
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			return launch(cls, next[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a person sees: the latest showing dialog's, else the activity's. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Types text into the field with this id, as a person fills it in. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Turns the question pager to a page and taps these option letters on it, as a person does. */
	public static void answer(Activity activity, int page, String... letters) {
		View view = questionPage(activity, page);
		for (String letter : letters) {
			clickText(view, letter);
		}
	}

	/** The option letters checked on a page of the question pager. */
	public static List<String> checked(Activity activity, int page) {
		List<String> out = new ArrayList<String>();
		for (View v : questionPage(activity, page).getTouchables()) {
			if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).isChecked()) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	private static View questionPage(Activity activity, int page) {
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.contentView)).setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.contentView + ":" + page).getView();
	}

	/** The texts of a paper's row on a tab of a paper list (ModelFragment tabs); taps the row when tap is set. */
	public static List<String> paper(Activity host, String tab, String pageName, boolean tap) {
		clickText(host.getWindow().getDecorView(), tab);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(host.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		android.widget.ListView list = (android.widget.ListView) f.getView().findViewById(R.id.listview);
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(pageName)) {
				if (tap) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					shadowOf(Looper.getMainLooper()).idle();
				}
				return rows.get(i);
			}
		}
		throw new AssertionError("no paper " + pageName + " on " + tab);
	}

	/** Runs action, which starts a countdown on activity, then leaves activity for good: every countdown thread it started must end. */
	public static void countdownEndsWithScreen(Activity activity, Runnable action) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		final List<Thread> started = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-")) started.add(t);
		if (started.isEmpty()) throw new AssertionError("no countdown started");
		CONTROLLERS.get(activity).pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : started) if (t.isAlive()) return false;
				return true;
			}
		});
	}

	public static void waitFinished(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** The background colour of each cell of an answer grid (NotDoneActivity, QuestionResultReviewActivity). */
	public static int[] cells(Activity grid) {
		android.widget.GridView g = (android.widget.GridView) grid.findViewById(R.id.gridview);
		int[] colors = new int[g.getAdapter().getCount()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = ((android.graphics.drawable.ColorDrawable) g.getAdapter().getView(i, null, g).findViewById(R.id.title).getBackground()).getColor();
		}
		return colors;
	}

	/** The texts of each row of a list. */
	public static List<List<String>> rows(android.widget.AbsListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> out = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), out);
			rows.add(out);
		}
		return rows;
	}

	/** The texts a person sees under a view (a list row, a fragment's page). */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}
}
