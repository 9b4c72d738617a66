/*
 * The program's start in its host: launches Launcher through Robolectric as the launcher intent
 * would, lets it run, prints the texts of the screen it ends on and saves that screen as
 * target/screen.png. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.dradatro.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dradatro.framework.Launcher;
import com.dradatro.framework.base.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MopServer server = new MopServer(0);
		server.start();
		try {
			// the user's server address, as typed into the settings screen
			GlobalInfo.setServiceURL(server.getBaseUrl());

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(AppDriver.app(), Launcher.class.getName());
			Activity screen = AppDriver.start(intent);
			for (int i = 0; i < 10; i++) {
				AppDriver.settle(1500);
				Activity next = AppDriver.followFrom(screen);
				if (next == null) break;
				screen = next;
			}
			Dialog dialog = AppDriver.dialog();
			View root = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getName() + (dialog != null ? " (dialog)" : ""));
			for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
			if (dialog != null) {
				for (String text : AppDriver.texts(dialog.getWindow().getDecorView())) {
					System.out.println("  [dialog] " + text);
				}
			}
			File png = new File("target/screen.png");
			AppDriver.screenshot(root, png);
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
