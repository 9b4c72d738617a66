package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.log.ErrorReport;
import com.dradatro.framework.log.LogService;
import com.dradatro.framework.log.LogUpload;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.log.UEHandler;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.util.DateUtils;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.stub.AppDriver;
import com.dradatro.stub.MopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	private MopServer server;

	@Before
	public void startServer() {
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Writes a one-line log named "<date>.log" and backdates its modified time by whole days. The
	 * long literal keeps the day arithmetic from overflowing int.
	 */
	private static File logFile(String date, long daysAgo) throws Exception {
		File file = new File(FileUtils.getFilePath(FileUtils.LOGPATH), date + ".log");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("line of " + date + "\n").getBytes(StandardCharsets.UTF_8));
		file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
		return file;
	}

	private static String daysAgo(int days) {
		// days is an int, but multiplying by the long literal makes the product long, so large
		// spans do not wrap.
		return DateUtils.getDateString(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * Polls every 100 ms, up to 200 times (about 20 s). A missing file reads as empty. It returns
	 * the last content read even if the text never appears, so the caller's assertion message
	 * shows what was actually written.
	 */
	private static String waitFor(File file, String text) throws Exception {
		String content = "";
		for (int i = 0; i < 200 && !content.contains(text); i++) {
			Thread.sleep(100);
			content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}
		return content;
	}

	@Test
	public void sessionStartCollectsTheAppsLogIntoTodaysFile() throws Exception {
		// Starting the session must already have queued LogService. The service is then driven by
		// hand below.
		Intent started = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(LogService.class.getName(), started.getComponent().getClassName());
		// A three-day retention with level W: the 4-day-old file must be removed and the 3-day-old
		// one kept, and info lines are dropped while warn and error lines are kept.
		GlobalInfo.setStringSharedPre("sys_log_day", "3");
		GlobalInfo.setStringSharedPre("sys_log_leval", "W");
		File old = logFile(daysAgo(4), 4), kept = logFile(daysAgo(3), 3);
		// Retention runs during create/startCommand, so the deletion can be asserted straight
		// after.
		ServiceController<LogService> service = Robolectric.buildService(LogService.class).create().startCommand(0, 1);
		assertFalse(old.exists());
		assertTrue(kept.exists());

		Logger.info(Logger.LOG_LOGIN, "dropped info");
		Logger.warn(Logger.LOG_LOGIN, "kept warn");
		Logger.error(Logger.LOG_SYSTEM_ERROR, new IllegalStateException("boom"), "kept error");
		File today = new File(FileUtils.getFilePath(FileUtils.LOGPATH), DateUtils.getDateString(new Date()) + ".log");
		// Writing is not synchronous, so wait for the last line logged. The earlier lines are then
		// present too.
		String content = waitFor(today, "kept error");
		// A line is ※-separated: type name, exception flag (0/1), message, then the exception
		// text.
		assertTrue(content, content.contains("※login※0※kept warn※"));
		assertTrue(content, content.contains("※sys_error※1※kept error※java.lang.IllegalStateException: boom"));
		assertFalse(content, content.contains("dropped info"));

		// The service is stopped, the switch is turned off and the session start is rerun. With
		// logging off, that start must stop LogService instead of starting it.
		service.destroy();
		GlobalInfo.setBooleanSharedPre("sys_log_switch", false);
		((Session) AppDriver.app()).onCreate();
		assertEquals(LogService.class.getName(),
				shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * ListView creates row views only on layout, so lay it out before reaching into a row.
	 */
	private static View uploadButton(ListView list, int row) {
		layout(list);
		return list.getChildAt(row).findViewById(GlobalInfo.getResourceId("logUploadBut", "id"));
	}

	/**
	 * Waits up to 100 × 100 ms while the dialog still says "uploading", then returns the final
	 * dialog text.
	 */
	private static String afterUpload() {
		for (int i = 0; i < 100 && CoreFlowTest.dialogText().contains(GlobalInfo.getString("uploading")); i++) {
			AppDriver.settle(100);
		}
		return CoreFlowTest.dialogText();
	}

	/**
	 * An exact 480×800 measure gives the list room to create every row.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	@Test
	public void uploadSendsALogFileThenEmptiesTodaysAndDeletesOlder() throws Exception {
		File older = logFile(daysAgo(1), 1);
		File today = logFile(DateUtils.getDateString(new Date()), 0);
		Activity screen = AppDriver.start(new Intent(AppDriver.app(), LogUpload.class));
		ListView list = screen.findViewById(GlobalInfo.getResourceId("sys_list_view", "id"));
		layout(list);
		// Rows list today's file first (row 0), then the older one (row 1).
		assertEquals(2, list.getChildCount());
		// 19B is "line of " (8 bytes) plus the date name plus one newline, as written by logFile.
		assertEquals("[" + today.getName() + ", 19B]", AppDriver.texts(list.getChildAt(0)).subList(0, 2).toString());

		// An unknown path makes the server answer 404. A failed upload must leave the file in
		// place.
		GlobalInfo.setServiceURL(server.getBaseUrl() + "/none");
		uploadButton(list, 1).performClick();
		assertTrue(afterUpload().contains(GlobalInfo.getString("sys_uploadLog_fail") + ":HTTP 404"));
		assertTrue(older.exists());

		GlobalInfo.setServiceURL(server.getBaseUrl());
		uploadButton(list, 1).performClick();
		// The "uploading" dialog is shown as soon as the button is clicked, before the request
		// ends.
		assertTrue(CoreFlowTest.dialogText().contains(GlobalInfo.getString("uploading")));
		assertTrue(afterUpload().contains(GlobalInfo.getString("sys_uploadLog_sucess")));
		MopServer.Upload upload = server.getUploads().get(0);
		assertEquals("log", upload.fields.get("tag"));
		assertEquals("line of " + older.getName().replace(".log", "\n"), new String(upload.files.get(0).bytes, StandardCharsets.UTF_8));
		assertFalse(older.exists());

		// Today's file is still being written, so after upload it is emptied rather than deleted.
		// Only the older file's row disappears.
		uploadButton(list, 0).performClick();
		afterUpload();
		assertEquals(today.getName(), server.getUploads().get(1).files.get(0).fileName);
		assertEquals(0, today.length());
		assertEquals(1, list.getAdapter().getCount());
	}

	private static Activity crashOnABackgroundThread() throws Exception {
		// Clears activities started by earlier steps, such as login, so the next one read is the
		// crash report.
		shadowOf(AppDriver.app()).clearNextStartedActivities();
		Thread crash = new Thread(() -> {
			throw new IllegalArgumentException("bad row");
		});
		crash.start();
		// Join so the uncaught-exception handler has run before the started activity is checked.
		crash.join();
		Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ErrorReport.class.getName(), intent.getComponent().getClassName());
		// errorLog starts with the crashing thread's id and a ※ separator.
		assertTrue(intent.getStringExtra("errorLog").startsWith(crash.getId() + "※"));
		return AppDriver.start(intent);
	}

	private static View button(Activity activity, String id) {
		return activity.findViewById(GlobalInfo.getResourceId(id, "id"));
	}

	@Test
	public void backgroundCrashIsReportedThenIndexReturns() throws Exception {
		AppDriver.followFrom(CoreFlowTest.login("admin", "123456"));
		Activity report = crashOnABackgroundThread();
		button(report, "btnREPORT").performClick();
		Map<String, String> sent = server.getReports().get(0);
		// The report sends each ※-separated field of errorLog under these keys, in this order,
		// trimmed.
		String[] line = report.getIntent().getStringExtra("errorLog").split("※");
		String[] keys = { "threadId", "logTime", "logType", "isException", "logMsg", "exception", "phoneModle",
				"sysVersion", "loginName", "userName" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], line[i].trim(), sent.get(keys[i]));
		}
		assertEquals("admin", sent.get("loginName"));
		assertTrue(report.isFinishing());
		// A report sent while logged in returns to Index.
		assertEquals(Index.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelledReportSendsNothingAndGoesToLogin() throws Exception {
		Activity report = crashOnABackgroundThread();
		button(report, "btnCANCEL").performClick();
		assertTrue(report.isFinishing());
		assertTrue(server.getReports().isEmpty());
		// No login happened in this test, and cancelling goes to Login.
		assertEquals(Login.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainThreadCrashIsSavedAndOfferedAtTheNextIndexStart() throws Exception {
		// Id 1 makes the handler treat this thread as the main thread. In that case it saves the
		// error and exits instead of opening the report.
		Thread main = new Thread() {
			@Override
			public long getId() {
				return 1;
			}
		};
		// Turns System.exit into ExitCalled. It is released in finally so later tests exit
		// normally.
		AppDriver.trapExit();
		try {
			UEHandler.getIntan().uncaughtException(main, new IllegalStateException("main boom"));
			fail("the process should end");
		} catch (AppDriver.ExitCalled e) {
			assertEquals(0, e.status);
		} finally {
			AppDriver.releaseExit();
		}
		String saved = GlobalInfo.getStringSharedPre("sys_last_error", "");
		// The message field is empty here because only the exception was passed.
		assertTrue(saved, saved.contains("※sys_error※1※※java.lang.IllegalStateException: main boom"));
		assertTrue(GlobalInfo.getBooleanSharedPre("sys_report_error", false));

		// The saved error is offered at the next Index start, after login.
		AppDriver.followFrom(CoreFlowTest.login("admin", "123456"));
		Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(ErrorReport.class.getName(), intent.getComponent().getClassName());
		assertEquals(saved, intent.getStringExtra("errorLog"));
		Activity report = AppDriver.start(intent);
		button(report, "btnCANCEL").performClick();
		// Cancelling clears both the saved text and the report flag, so the error is offered only
		// once.
		assertEquals("", GlobalInfo.getStringSharedPre("sys_last_error", null));
		assertFalse(GlobalInfo.getBooleanSharedPre("sys_report_error", true));
		assertNull(shadowOf(report).getNextStartedActivity());
	}
}
