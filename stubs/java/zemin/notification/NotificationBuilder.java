// Stand-in for the zemin.notification library's NotificationBuilder (in-app notifications),
// which no registry serves. Written from the app's callers: it only gathers what one
// notification shows; NotificationDelegater.send posts it.
package zemin.notification;

import android.graphics.drawable.Drawable;

public class NotificationBuilder {

	/** A builder for a global (in-app) notification. */
	public static V1 global() {
		return new V1();
	}

	public static class V1 {
		private final NotificationEntry entry = new NotificationEntry();

		/** The layout the notification is shown in (android:id/icon, android:id/title, android:id/text1). */
		public V1 setLayoutId(int layoutId) {
			entry.layoutId = layoutId;
			return this;
		}

		public V1 setIconDrawable(Drawable icon) {
			entry.icon = icon;
			return this;
		}

		public V1 setTitle(CharSequence title) {
			entry.title = title;
			return this;
		}

		public V1 setText(CharSequence text) {
			entry.text = text;
			return this;
		}

		public NotificationEntry getNotification() {
			return entry;
		}
	}
}
