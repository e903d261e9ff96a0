// Stand-in for the zemin.notification library's NotificationGlobal: how global (in-app)
// notifications are shown. The view is the floating (heads-up) notification; the board keeps
// them in the notification shade. Read by NotificationDelegater.send.
package zemin.notification;

public class NotificationGlobal {
	boolean viewEnabled = true;
	boolean boardEnabled = true;

	public void setViewEnabled(boolean enabled) {
		viewEnabled = enabled;
	}

	public void setBoardEnabled(boolean enabled) {
		boardEnabled = enabled;
	}
}
