/*
 * Host driver (test code): does what Android's system would do for the app under Robolectric —
 * starts activities that the app asked for, runs the main looper while background tasks finish,
 * and reads or draws what the screen shows. No app logic lives here.
 */
package com.dradatro.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class AppDriver {

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Points the app's static state at this test's application: Robolectric makes a new
	 * application for every test but keeps the classes, as one device process would not.
	 */
	public static void reset() {
		try {
			setStatic("com.dradatro.framework.base.GlobalInfo", "context", app());
			setStatic("com.dradatro.framework.util.FileUtils", "_memoryDirPath",
					app().getFilesDir().getAbsolutePath() + File.separator);
			setStatic("com.dradatro.framework.util.FileUtils", "_sdCardDirPath",
					android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
			setStatic("com.dradatro.framework.system.Session", "currUserVO", null);
			((List<?>) getStatic("com.dradatro.framework.base.BaseActivity", "allActivity")).clear();
			((List<?>) getStatic("com.dradatro.framework.base.BaseService", "allService")).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static java.lang.reflect.Field field(String type, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = Class.forName(type).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void setStatic(String type, String name, Object value) throws ReflectiveOperationException {
		field(type, name).set(null, value);
	}

	private static Object getStatic(String type, String name) throws ReflectiveOperationException {
		return field(type, name).get(null);
	}

	/** Resets the app's state and starts the server stand-in, set as the user's server address. */
	public static MopServer startServer() {
		reset();
		MopServer server = new MopServer(0);
		server.start();
		com.dradatro.framework.base.GlobalInfo.setServiceURL(server.getBaseUrl());
		return server;
	}

	/** Runs the main looper, giving background threads time to post their results. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers a broadcast to the receivers the manifest declares for it, as the system does. */
	public static void deliverToManifestReceivers(Intent intent) {
		List<android.content.pm.ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers.isEmpty()) throw new AssertionError("no receiver declared for " + intent);
		for (android.content.pm.ResolveInfo info : receivers) {
			try {
				((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
						.onReceive(app(), intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper until the condition holds, or at most the given time. */
	public static void settleUntil(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(50);
		}
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the next activity that the given one asked for, or returns null when it asked for none. */
	public static Activity followFrom(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app()).getNextStartedActivity();
		}
		return next == null || next.getComponent() == null ? null : start(next);
	}

	/** Thrown instead of ending the JVM when the app calls System.exit while exits are trapped. */
	public static class ExitCalled extends SecurityException {
		public final int status;

		ExitCalled(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	/** Makes System.exit throw ExitCalled, as the host must outlive the app's process. */
	@SuppressWarnings("removal")
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkPermission(java.security.Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
	}

	@SuppressWarnings("removal")
	public static void releaseExit() {
		System.setSecurityManager(null);
	}

	/** Clicks the dialog's button with the given text. */
	public static void clickDialogButton(Dialog dialog, String text) {
		View button = find(dialog.getWindow().getDecorView(), text);
		if (button == null) throw new AssertionError("no button " + text + " in " + texts(dialog.getWindow().getDecorView()));
		button.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts of a view tree, in drawing order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The dialog showing now, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Draws the view tree into a PNG file. */
	public static void screenshot(View root, File file) throws Exception {
		int width = 480, height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
