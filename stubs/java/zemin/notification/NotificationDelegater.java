// Stand-in for the zemin.notification library's NotificationDelegater, which no registry serves.
// Written from the app's callers: it posts each entry through the support library's
// NotificationCompat and the system NotificationManager. The application calls
// NotificationDelegater.initialize(this) once in onCreate; send needs it.
package zemin.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

public class NotificationDelegater {

	private static final String CHANNEL = "global";
	private static final long VIEW_TIME = 5000;
	private static NotificationDelegater instance;
	private static boolean debug;

	private final NotificationGlobal global = new NotificationGlobal();
	private Context context;
	private int nextId = 1;

	public static synchronized NotificationDelegater getInstance() {
		if (instance == null) {
			instance = new NotificationDelegater();
		}
		return instance;
	}

	/** Gives the delegater the application context; call once before any send. */
	public static void initialize(Context context) {
		NotificationDelegater d = getInstance();
		d.context = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) d.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息通知",
					NotificationManager.IMPORTANCE_HIGH));
		}
	}

	public static void debug(boolean enabled) {
		debug = enabled;
	}

	public NotificationGlobal global() {
		return global;
	}

	public synchronized void send(NotificationEntry entry) {
		if (context == null) {
			throw new IllegalStateException("NotificationDelegater.initialize(Context) was not called");
		}
		if (debug) {
			Log.d("NotificationDelegater", "send " + entry.title + ": " + entry.text);
		}
		if (!global.viewEnabled && !global.boardEnabled) {
			return;
		}
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(entry.title)
				.setContentText(entry.text)
				.setAutoCancel(true)
				.setPriority(global.viewEnabled ? NotificationCompat.PRIORITY_HIGH
						: NotificationCompat.PRIORITY_DEFAULT);
		Bitmap icon = entry.icon == null ? null : toBitmap(entry.icon);
		if (icon != null) {
			b.setLargeIcon(icon);
		}
		if (entry.layoutId != 0) {
			RemoteViews view = new RemoteViews(context.getPackageName(), entry.layoutId);
			view.setTextViewText(android.R.id.title, entry.title);
			view.setTextViewText(android.R.id.text1, entry.text);
			if (icon != null) {
				view.setImageViewBitmap(android.R.id.icon, icon);
			}
			b.setCustomContentView(view);
		}
		if (!global.boardEnabled) {
			// 只有浮动视图：显示一会儿后收起
			b.setTimeoutAfter(VIEW_TIME);
		}
		NotificationManagerCompat.from(context).notify(nextId++, b.build());
	}

	private static Bitmap toBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		return bitmap;
	}
}
