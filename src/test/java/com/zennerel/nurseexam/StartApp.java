package com.zennerel.nurseexam;

import android.app.Activity;
import android.content.Intent;

import com.zennerel.nurseexam.fm.login.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StandInServer;

/**
 * The start command (README): the launcher StartActivity in Robolectric against the stand-in server.
 * -Dstart.user=LOGINNAME saves that seed user's login details first; without it none are saved.
 * Prints the foreground activity and its texts, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = AppHost.server();
		String user = System.getProperty("start.user", "");
		if (!user.isEmpty()) {
			AppHost.saveLogin(user, server.store().userByLogin(user).get("password").getAsString());
		}
		AppHost.launch(StartActivity.class, new Intent(AppHost.context(), StartActivity.class));
		Activity screen = AppHost.follow();
		AppHost.settle();
		System.out.println("Foreground activity: " + screen.getClass().getName());
		System.out.println("Texts: " + AppHost.texts(screen));
		File png = new File("target/start.png");
		AppHost.screenshot(screen, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
