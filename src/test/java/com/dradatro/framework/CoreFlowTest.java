package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;

import com.dradatro.framework.base.DBManager;
import com.dradatro.framework.base.DataUpdateService;
import com.dradatro.framework.base.IExitSystem;
import com.dradatro.framework.base.SoftwareManager;
import com.dradatro.framework.base.ILoginCallBack;
import com.dradatro.framework.callback.bo.CallbackBO;
import com.dradatro.framework.callback.vo.CallbackVO;
import com.dradatro.framework.dictionary.bo.DictionaryBO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.system.Session;
import com.dradatro.stub.AppDriver;
import com.dradatro.stub.MopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app end to end under Robolectric against a MopServer started before each test and
 * stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreFlowTest {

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
	 * Starts Launcher with the credentials as extras. It waits up to 10 s until Launcher starts
	 * another screen or shows a dialog.
	 */
	static Activity login(String name, String password) {
		Intent intent = new Intent(AppDriver.app(), Launcher.class);
		intent.putExtra("loginName", name);
		intent.putExtra("password", password);
		Activity screen = AppDriver.start(intent);
		// Uses peek rather than get so the started activity stays queued for AppDriver.followFrom.
		AppDriver.settleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || AppDriver.dialog() != null, 10000);
		AppDriver.settle(100);
		return screen;
	}

	/**
	 * Opens and closes its own database handle. The table name is concatenated into the SQL, so
	 * pass fixed table names only.
	 */
	static int count(String table) {
		SQLiteDatabase db = new DBManager().getDB();
		Cursor cursor = db.rawQuery("select count(*) from " + table, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	static String dialogText() {
		Dialog dialog = AppDriver.dialog();
		// Fails the test when no dialog is showing.
		assertNotNull("a dialog shows", dialog);
		return AppDriver.texts(dialog.getWindow().getDecorView()).toString();
	}

	static View view(Activity activity, String id) {
		return activity.findViewById(GlobalInfo.getResourceId(id, "id"));
	}

	@Test
	public void onlineLoginSyncsDataAndShowsTopMenus() {
		// Login must still sync and show the menus after the server blanks menu m0102's sortOrder.
		server.change("menu", "menuId", "m0102", "sortOrder", "");
		Activity launcher = login("admin", "123456");
		assertEquals("u001", Session.currUserVO.userId);
		assertEquals(1, count("MOP_CL_USER"));
		assertTrue(count("MOP_CL_MENU") >= 9);
		assertTrue(count("MOP_CL_DIC_ITEM") >= 5);
		assertEquals(1, count("MOP_CL_OUTSYSTEM"));
		assertTrue(count("MOP_CL_VERSION") >= 6);
		// A value of "1" marks the first full sync as done. The later login below relies on it to
		// update in the background.
		assertEquals("1", GlobalInfo.getStringSharedPre("sys_is_init", "0"));

		Activity index = AppDriver.followFrom(launcher);
		assertEquals(Index.class, index.getClass());
		GridView grid = index.findViewById(GlobalInfo.getResourceId("gridview", "id"));
		List<String> texts = AppDriver.texts(index.getWindow().getDecorView());
		assertTrue(texts.contains("系统管理"));
		assertTrue(texts.contains("通讯录"));
		assertEquals(2, grid.getAdapter().getCount());
		assertNotNull(view(index, "index$btn_logout"));
		assertNotNull(view(index, "index$btn_exit"));

		// a later start updates in the background instead
		shadowOf(AppDriver.app()).clearStartedServices();
		login("admin", "123456");
		assertEquals(DataUpdateService.class.getName(),
				shadowOf(AppDriver.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void laterStartKeepsTheDictionaryAndTakesItsChanges() {
		login("admin", "123456");
		server.change("dictionary", "itemId", "d02", "itemValue", "女性");
		shadowOf(AppDriver.app()).clearStartedServices();
		login("admin", "123456");
		// Robolectric records started services but does not run them, so the test runs
		// DataUpdateService itself from the intent the app sent.
		Robolectric.buildService(DataUpdateService.class, shadowOf(AppDriver.app()).getNextStartedService()).create().startCommand(0, 1);
		// The sex list keeps its first item and takes the changed d02 value, and the priority list
		// is untouched. The wait is up to 10 s.
		AppDriver.settleUntil(() -> String.valueOf(new DictionaryBO().findItemList("sex")).equals("[男, 女性]"), 10000);
		assertEquals("[男, 女性]", String.valueOf(new DictionaryBO().findItemList("sex")));
		assertEquals("[高, 中, 低]", new DictionaryBO().findItemList("priority").toString());
	}

	@Test
	public void wrongPasswordShowsTheServersReasonThenLogin() {
		Activity launcher = login("admin", "wrong");
		assertTrue(dialogText().contains("用户名或密码错误"));
		// Confirming the error dialog leads to Login and leaves no user in Session.
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
		assertEquals(Login.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertNull(Session.currUserVO);
	}

	@Test
	public void launcherTakesAUserFromAnotherScreenOrApp() {
		login("admin", "123456");
		// The session is cleared so that only the intents below can log a user in.
		Session.currUserVO = null;
		Intent intent = new Intent(AppDriver.app(), Launcher.class);
		intent.putExtra("loginName", "admin");
		intent.putExtra("dradatro.activityName", Index.class.getName());
		AppDriver.start(intent);
		AppDriver.settleUntil(() -> AppDriver.dialog() != null || Session.currUserVO != null, 10000);
		assertNull("the saved password is not used without auto login", Session.currUserVO);

		intent = new Intent(AppDriver.app(), Launcher.class);
		intent.putExtra("dradatro.userVO", new UserVO());
		intent.putExtra("loginName", "admin");
		intent.putExtra("password", "123456");
		AppDriver.start(intent);
		AppDriver.settleUntil(() -> Session.currUserVO != null, 10000);
		assertEquals("a user with no version of this app logs in as usual", "admin", Session.currUserVO.loginName);
	}

	@Test
	public void cancelStopsAnAppDownloadAndStaysOnTheScreen() throws Exception {
		// Port 0 picks a free port; the socket listens on loopback only with a backlog of 1.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		CountDownLatch cancelled = new CountDownLatch(1);
		Thread sender = new Thread(() -> {
			try (Socket client = socket.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Skips the request headers up to the blank line. A closed connection yields null,
				// and the resulting exception is caught below.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = client.getOutputStream();
				// Announces 4 << 20 = 4194304 bytes but sends only 4096 until the cancel, so the
				// download is still running when the dialog is used.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (4 << 20) + "\r\n\r\n").getBytes());
				out.write(new byte[4096]);
				out.flush();
				cancelled.await(10, TimeUnit.SECONDS);
				out.write(new byte[(4 << 20) - 4096]);
			} catch (Exception e) {
				// the app closed the connection
			}
		});
		sender.start();
		Activity index = AppDriver.followFrom(login("admin", "123456"));
		File folder = FileUtils.createDirByState("software");
		new SoftwareManager(index).installOtherApk("http://127.0.0.1:" + socket.getLocalPort() + "/app", "code=x", "x");
		// Waits until the partial file exists and holds data before pressing the dialog's negative
		// button.
		AppDriver.settleUntil(() -> folder.listFiles().length > 0 && folder.listFiles()[0].length() > 0, 5000);
		AppDriver.dialog().findViewById(GlobalInfo.getResourceId("confirm_negativeButton", "id")).performClick();
		cancelled.countDown();
		sender.join(10000);
		AppDriver.settle(300);
		socket.close();
		// A file under 1 MiB shows that the download stopped at the cancel instead of finishing
		// the 4 MiB body.
		assertTrue(folder.listFiles()[0].length() < 1 << 20);
		assertFalse(index.isFinishing());
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void offlineLoginUsesSavedUsers() {
		login("admin", "123456");
		server.stop();
		Session.currUserVO = null;
		// Offline mode is set after the server stops, so the logins below are checked against
		// saved users only.
		GlobalInfo.setBooleanSharedPre("sys_online_mode", false);

		login("admin", "wrong");
		assertTrue(dialogText().contains(GlobalInfo.getString("sys_login_passwordError")));
		login("nobody", "x");
		assertTrue(dialogText().contains(GlobalInfo.getString("sys_login_noLocalAccount")));
		assertNull(Session.currUserVO);
		UserVO noPassword = new UserVO();
		noPassword.userId = "u009";
		noPassword.loginName = "lisi";
		// A saved user with no password must be refused whatever password is typed.
		new UserBO(null).add(noPassword);
		login("lisi", "x");
		assertTrue(dialogText().contains(GlobalInfo.getString("sys_login_passwordError")));

		Activity launcher = login("admin", "123456");
		assertEquals("admin", Session.currUserVO.loginName);
		assertEquals(Index.class, AppDriver.followFrom(launcher).getClass());
	}

	@Test
	public void loginOffersSavedUsers() throws Exception {
		login("admin", "123456");
		// Sleeps over a second so the two saved logins differ in time. The newer one is prefilled
		// below.
		Thread.sleep(1100);
		login("zhangsan", "654321");

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText name = (EditText) view(login, "login$et_loginName");
		EditText password = (EditText) view(login, "login$et_passWord");
		assertEquals("zhangsan", name.getText().toString());
		assertEquals("654321", password.getText().toString());

		view(login, "login$imgbtn_selectUser").performClick();
		assertTrue(login.getSelUserPopupWin().isShowing());
		View popup = login.getSelUserPopupWin().getContentView();
		ListView users = popup.findViewById(GlobalInfo.getResourceId("login$userSel$lv_userList", "id"));
		// The popup is not attached to a window in the test, so its ListView has no child rows
		// until it is measured and laid out.
		layout(popup);
		assertEquals(2, users.getAdapter().getCount());
		// Row 1 is the older login. Picking it fills that user's saved password and dismisses the
		// popup.
		users.performItemClick(users.getChildAt(1), 1, 1);
		assertEquals("admin", name.getText().toString());
		assertEquals("123456", password.getText().toString());
		assertNull(login.getSelUserPopupWin());

		view(login, "login$imgbtn_selectUser").performClick();
		popup = login.getSelUserPopupWin().getContentView();
		users = popup.findViewById(GlobalInfo.getResourceId("login$userSel$lv_userList", "id"));
		layout(popup);
		// Deleting row 0 removes that user from both the list and MOP_CL_USER.
		users.getChildAt(0).findViewById(GlobalInfo.getResourceId("login$userSel$iv_delUser", "id")).performClick();
		assertEquals(1, users.getAdapter().getCount());
		assertEquals(1, count("MOP_CL_USER"));
		assertNull(new UserBO(null).findByLoginName("zhangsan"));
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
	}

	@Test
	public void autoLoginSkipsTheLoginScreen() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) view(login, "login$et_loginName")).setText("admin");
		((EditText) view(login, "login$et_passWord")).setText("123456");
		((CheckBox) view(login, "isAutoLogin")).setChecked(true);
		// With the auto-login box checked, a later Launcher with no extras must log in on its own.
		view(login, "login$btn_submit").performClick();
		AppDriver.settle(1500);
		AppDriver.followFrom(login);
		// The session is cleared so the Launcher below can only use the saved auto login.
		Session.currUserVO = null;

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		AppDriver.settle(1500);
		assertEquals("admin", Session.currUserVO.loginName);
		assertEquals(Index.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newVersionDownloadsAndInstalls() {
		login("zhangsan", "654321");
		// This account's login reports a newer version, so the upgrade dialog shows.
		assertTrue(dialogText().contains(GlobalInfo.getString("sys_discover_newVersion")));
		// While trapped, the app's process exit surfaces as AppDriver.ExitCalled. releaseExit in
		// finally ends the trap even if the test fails.
		AppDriver.trapExit();
		AppDriver.ExitCalled exit = null;
		try {
			AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("upgrade"));
			AppDriver.settle(2000);
		} catch (AppDriver.ExitCalled e) {
			exit = e;
		} finally {
			AppDriver.releaseExit();
		}
		assertNotNull("the app exits after starting the install", exit);
		Intent install = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a non-empty downloaded package file.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertNull(Session.currUserVO);
	}

	@Test
	public void declinedUpgradeGoesToIndex() {
		Activity launcher = login("zhangsan", "654321");
		// Cancelling the upgrade dialog still continues to Index.
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("cancel"));
		assertEquals(Index.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	/** Registers a business module's callback class, as the callback sync stores it. */
	static void register(String recordId, String targetId, String className) {
		CallbackVO callback = new CallbackVO();
		callback.recordId = recordId;
		callback.targetId = targetId;
		callback.targetType = "02";
		callback.className = className;
		new CallbackBO().add(callback);
	}

	@Test
	public void logoutRunsCallbacksAndReturnsToLogin() {
		// Callbacks are registered before login so the loginSystem one fires during this login.
		register("r1", "exitSystem", RecordingCallback.class.getName());
		register("r2", "loginSystem", RecordingCallback.class.getName());

		Activity index = AppDriver.followFrom(login("admin", "123456"));
		AppDriver.settle(500);
		assertTrue(RecordingCallback.calls.contains("login"));

		view(index, "index$btn_logout").performClick();
		assertTrue(dialogText().contains("admin"));
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
		AppDriver.settle(500);
		// The exit callback receives the logout title as its type.
		assertTrue(RecordingCallback.calls.contains("exit:" + GlobalInfo.getString("sys_logout_title")));
		assertNull(Session.currUserVO);
		assertTrue(index.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutGoesOnWhenAnExitCallbackCannotBeLoaded() {
		// This class cannot be loaded, yet logout must still clear the session and go to Login.
		register("r3", "exitSystem", "com.dradatro.NoSuchCallback");
		Activity index = AppDriver.followFrom(login("admin", "123456"));
		view(index, "index$btn_logout").performClick();
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
		AppDriver.settle(500);
		assertNull(Session.currUserVO);
		assertEquals(Login.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	/** A business module's login and exit callback. */
	public static class RecordingCallback implements IExitSystem, ILoginCallBack {
		/**
		 * The list is static and never cleared between tests, so checks use contains rather than
		 * equality.
		 */
		static List<String> calls = new ArrayList<String>();

		public BaseWsResponse doInBackgroundHand(Context context) {
			return new BaseWsResponse();
		}

		public void loadingDialog(Context context) {
		}

		public Boolean onPostExecute(BaseWsResponse response, Context context, String type) {
			calls.add("exit:" + type);
			return true;
		}

		public void onPostExecute(BaseWsResponse response, Context context) {
			calls.add("login");
		}

		public String getActionName() {
			return "record";
		}
	}

	@Test
	public void exitAsksThenEndsTheProcess() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Back on Login asks before exiting; cancelling keeps Login open.
		login.onBackPressed();
		assertTrue(dialogText().contains(GlobalInfo.getString("sys_exit_confirm")));
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("cancel"));
		assertFalse(login.isFinishing());

		Activity index = AppDriver.followFrom(login("admin", "123456"));
		view(index, "index$btn_exit").performClick();
		AppDriver.trapExit();
		try {
			AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
			fail("the process should end");
		} catch (AppDriver.ExitCalled e) {
			// The process ends with status 0.
			assertEquals(0, e.status);
		} finally {
			AppDriver.releaseExit();
		}
		assertTrue(index.isFinishing());
		assertNull(Session.currUserVO);
	}
}
