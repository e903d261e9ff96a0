// Stand-in for the zemin.notification library's notification entry: what one notification
// shows, made by NotificationBuilder and posted by NotificationDelegater.send.
package zemin.notification;

import android.graphics.drawable.Drawable;

public class NotificationEntry {
	int layoutId;
	Drawable icon;
	CharSequence title;
	CharSequence text;
}
