package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.framework.base.BaseLinkTarget;
import com.dradatro.framework.base.DBManager;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.dictionary.bo.DictionaryBO;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.pushnotification.bo.Contant;
import com.dradatro.framework.system.DataUpdate;
import com.dradatro.framework.system.NotificationService;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.system.SysPassword;
import com.dradatro.framework.system.SysPreference;
import com.dradatro.framework.system.SystemManage;
import com.dradatro.framework.system.desktop.DesktopActivity;
import com.dradatro.framework.traffic.activity.TrafficActivity;
import com.dradatro.framework.traffic.bo.TrafficBO;
import com.dradatro.framework.traffic.vo.TrafficVO;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.util.DateUtils;
import com.dradatro.stub.AppDriver;
import com.dradatro.stub.MopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

	private MopServer server;

	private Index index;

	@Before
	public void logIn() {
		server = AppDriver.startServer();
		index = (Index) AppDriver.followFrom(CoreFlowTest.login("admin", "123456"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps the tile or row with that text, as the user does. */
	private static Intent tap(Activity activity, AbsListView list, String text) {
		// Only MenuVO items are tapped. A missing name fails the test rather than returning null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MenuVO && text.equals(((MenuVO) item).menuName)) {
				list.performItemClick(null, i, i);
				AppDriver.settle(300);
				// This returns null when the tap starts no activity, as for the in-place target
				// further on.
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no " + text);
	}

	private static GridView grid(Activity activity) {
		return activity.findViewById(GlobalInfo.getResourceId("gridview", "id"));
	}

	/**
	 * List and grid children exist only after measure and layout. 480 by 2000 is tall enough for
	 * the rows these tests reach through getChildAt.
	 */
	private static View layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		return view;
	}

	private Activity openSystemMenu(String name) {
		Activity manage = AppDriver.start(tap(index, grid(index), "系统管理"));
		return AppDriver.start(tap(manage, grid(manage), name));
	}

	@Test
	public void systemManageListsItsChildren() {
		Intent intent = tap(index, grid(index), "系统管理");
		Activity manage = AppDriver.start(intent);
		assertEquals(SystemManage.class, manage.getClass());
		assertEquals(GlobalInfo.getString("title_sys_manage"),
				((TextView) manage.findViewById(GlobalInfo.getResourceId("sys$tv_title", "id"))).getText());
		assertEquals(6, grid(manage).getAdapter().getCount());
		assertEquals(SysPassword.class.getName(), tap(manage, grid(manage), "修改密码").getComponent().getClassName());
	}

	@Test
	public void dataUpdateUpdatesItemsFromTheServer() {
		Activity update = openSystemMenu("数据更新");
		assertEquals(DataUpdate.class, update.getClass());
		ListView items = update.findViewById(GlobalInfo.getResourceId("sys_list_view", "id"));
		layout(items);
		assertEquals(6, items.getAdapter().getCount());
		assertTrue(AppDriver.texts(items).contains("数据字典"));
		// The data update screen has no query button.
		assertFalse(AppDriver.texts(update.getWindow().getDecorView()).contains(GlobalInfo.getString("sys_btn_query")));

		int before = server.getCalls().size();
		items.getChildAt(4).findViewById(GlobalInfo.getResourceId("DataUpdateBut", "id")).performClick();
		AppDriver.settle(800);
		// Updating a single item makes exactly one server call.
		assertEquals(before + 1, server.getCalls().size());
		assertTrue(CoreFlowTest.dialogText().contains(GlobalInfo.getString("sys_dataUpdate_sucess")));
		// nothing changed since the last update, so the dictionary keeps its rows
		assertEquals("dictionary", server.getCalls().get(before).get("ServCode"));
		assertEquals("[男, 女]", String.valueOf(new DictionaryBO().findItemList("sex")));
		// a menu with an empty sort order is taken too
		server.change("menu", "menuId", "m0102", "sortOrder", "");
		// Row 5 must be the menu item, and row 4 is the dictionary one.
		assertEquals("菜单", AppDriver.texts(items.getChildAt(5)).get(0));
		items.getChildAt(5).findViewById(GlobalInfo.getResourceId("DataUpdateBut", "id")).performClick();
		AppDriver.settle(800);
		assertTrue(CoreFlowTest.dialogText().contains(GlobalInfo.getString("sys_dataUpdate_sucess")));

		// With the server down, updating everything fails, and the warning names the item that
		// failed.
		server.stop();
		update.findViewById(GlobalInfo.getResourceId("sys_list_button", "id")).performClick();
		AppDriver.settle(1500);
		String warning = CoreFlowTest.dialogText();
		assertTrue(warning, warning.contains(String.format(GlobalInfo.getString("sys_dataUpdate_fail"), "菜单")));

		// with no items at all, updating everything still ends
		SQLiteDatabase db = new DBManager().getDB();
		db.delete("MOP_CL_VERSION_ITEM", null, null);
		db.close();
		update.findViewById(GlobalInfo.getResourceId("sys_list_button", "id")).performClick();
		AppDriver.settle(300);
		assertTrue(CoreFlowTest.dialogText().contains(GlobalInfo.getString("sys_dataUpdate_sucess")));
	}

	@Test
	public void passwordChangeChecksThenChangesOnTheServer() {
		Activity screen = openSystemMenu("修改密码");
		EditText old = (EditText) CoreFlowTest.view(screen, "password$et_old_psw");
		EditText fresh = (EditText) CoreFlowTest.view(screen, "password$et_new_psw");
		EditText again = (EditText) CoreFlowTest.view(screen, "password$et_affirm_psw");
		View submit = CoreFlowTest.view(screen, "password$btn_submit");

		submit.performClick();
		// Local checks come in a fixed order: empty fields, then the new password equal to the old
		// one, then a confirmation that does not match.
		assertEquals("请填写原始密码和新密码", ShadowToast.getTextOfLatestToast());
		old.setText("123456");
		fresh.setText("123456");
		submit.performClick();
		assertEquals("新密码与旧密码不能相同..", ShadowToast.getTextOfLatestToast());
		fresh.setText("abcdef");
		again.setText("abcdeg");
		submit.performClick();
		assertEquals("新密码与确认密码不一致..", ShadowToast.getTextOfLatestToast());

		old.setText("wrong");
		again.setText("abcdef");
		submit.performClick();
		AppDriver.settle(1000);
		assertTrue(CoreFlowTest.dialogText().contains("密码修改失败"));
		// A wrong old password is turned down and leaves the server's password as it was.
		assertEquals("123456", server.getPassword("admin"));

		old.setText("123456");
		submit.performClick();
		AppDriver.settle(1000);
		assertEquals("abcdef", server.getPassword("admin"));
		// A successful change also updates the local user table.
		assertEquals("abcdef", new UserBO(null).findByLoginName("admin").password);
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void preferencesStoreSettingsAndSwitchThePushAlarm() {
		// Starts from an address that is not the server's, so the later login can only succeed
		// through the preference.
		GlobalInfo.setServiceURL("http://127.0.0.1:1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		CoreFlowTest.view(login, "login$btn_net_setting").performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
		CoreFlowTest.view(login, "login$btn_sys_setting").performClick();
		SysPreference settings = (SysPreference) AppDriver.start(shadowOf(login).getNextStartedActivity());

		EditTextPreference address = (EditTextPreference) settings.findPreference("sys_ws_ip");
		change(address, server.getBaseUrl());
		// change() calls only the listener, so the text is set by hand for the summary to show.
		address.setText(server.getBaseUrl());
		assertEquals(server.getBaseUrl(), address.getSummary());
		assertEquals(server.getBaseUrl(), GlobalInfo.getServiceURL());
		// The session is cleared so the next login really goes through the new address.
		Session.currUserVO = null;
		CoreFlowTest.login("admin", "123456");
		assertEquals("admin", Session.currUserVO.loginName);

		change(settings.findPreference("sys_log_switch"), false);
		assertFalse(GlobalInfo.getBooleanSharedPre("sys_log_switch", true));
		change(settings.findPreference("sys_log_leval"), "W");
		assertEquals("W", GlobalInfo.getStringSharedPre("sys_log_leval", null));
		change(settings.findPreference("sys_log_day"), "3");
		assertEquals("3", GlobalInfo.getStringSharedPre("sys_log_day", null));

		TimeZone zone = TimeZone.getDefault();
		AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
		try {
			// the device's clock at noon, inside the push hours
			int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// If the UTC hour is 20, the offset is (12 - 20) * 3600000 = -28800000 ms, which puts
			// the local hour at 12.
			TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
			change(settings.findPreference("sys_pushrate"), "900000");
			change(settings.findPreference("sys_push_switch"), true);
			assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
			// The interval in ms matches the sys_pushrate value: 900000 ms is 15 minutes.
			assertEquals(900000, shadowOf(alarms).peekNextScheduledAlarm().interval);
			assertEquals(Contant.AWARK_SERVICE,
					shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
			// the alarm's broadcast reaches the push receiver, which posts the notice
			AppDriver.deliverToManifestReceivers(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
			NotificationManager notices = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
			// Waits up to 5000 ms for the receiver's background work to post the notice.
			AppDriver.settleUntil(() -> shadowOf(notices).size() > 0, 5000);
			assertEquals(1, shadowOf(notices).size());
			change(settings.findPreference("sys_push_switch"), false);
			// Turning push off cancels the alarm.
			assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		} finally {
			// The default time zone applies to the whole JVM and would leak into later tests if it
			// were not restored.
			TimeZone.setDefault(zone);
		}
	}

	private static void change(Preference preference, Object value) {
		// The listener has to accept the value. Calling it does not store the value, so checkbox
		// and list values are set afterwards.
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		if (preference instanceof CheckBoxPreference) ((CheckBoxPreference) preference).setChecked((Boolean) value);
		if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
	}

	@Test
	public void pushSectionIsLeftOutWithoutPush() throws Exception {
		java.lang.reflect.Field showPush = GlobalInfo.class.getDeclaredField("isShowPush");
		showPush.setAccessible(true);
		// isShowPush is private and static. The finally block switches it back on for later tests.
		showPush.set(null, false);
		try {
			SysPreference settings = Robolectric.buildActivity(SysPreference.class).setup().get();
			assertNull(settings.getPreferenceScreen().findPreference("sys_push$PreferenceScreen"));
		} finally {
			showPush.set(null, true);
		}
	}

	@Test
	public void desktopChoosesTheStartModule() {
		Activity desktop = openSystemMenu("桌面设置");
		assertEquals(DesktopActivity.class, desktop.getClass());
		ListView tree = desktop.findViewById(GlobalInfo.getResourceId("code_list", "id"));
		int rows = tree.getAdapter().getCount();
		assertEquals(1 + 2 + 6 + 1, rows);
		tree.performItemClick(null, 1, 1);
		// Clicking row 1 collapses 6 rows, and clicking it again brings them back.
		assertEquals(rows - 6, tree.getAdapter().getCount());
		tree.performItemClick(null, 1, 1);
		assertEquals(rows, tree.getAdapter().getCount());

		GridView toolbar = (GridView) ((ViewGroup) desktop.findViewById(GlobalInfo.getResourceId("toolBar", "id"))).getChildAt(0);
		toolbar.performItemClick(null, 0, 0);
		// Saving with nothing checked is refused.
		assertEquals("没有选中任何项", ShadowToast.getTextOfLatestToast());
		layout(tree);
		findChecked(tree.getChildAt(3)).performClick();
		toolbar.performItemClick(null, 0, 0);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		Index next = Robolectric.buildActivity(Index.class).setup().get();
		// The next Index starts the chosen module and passes its MenuVO along.
		assertEquals(MenuVO.class, shadowOf(next).getNextStartedActivity().getSerializableExtra("menuVO").getClass());
	}

	private static View findChecked(View row) {
		if (row instanceof android.widget.CheckBox) return row;
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				View found = findChecked(((ViewGroup) row).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void trafficShowsTheSums() {
		TrafficVO earlier = new TrafficVO();
		earlier.recordId = "t1";
		earlier.type = "0";
		earlier.totle = 2048;
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		earlier.recordDate = DateUtils.calendar2String(first);
		new TrafficBO().add(earlier);

		Activity traffic = openSystemMenu("流量统计");
		assertEquals(TrafficActivity.class, traffic.getClass());
		ListView list = traffic.findViewById(GlobalInfo.getResourceId("sys_list_view", "id"));
		layout(list);
		List<String> texts = AppDriver.texts(list);
		assertTrue(texts.contains(GlobalInfo.getString("sys_traffic_month")));
		assertTrue(texts.contains(GlobalInfo.getString("upload")));
		assertTrue(texts.contains("0B"));
		boolean firstIsToday = first.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The 2048 bytes show as 2K. The test expects a record dated today to be left out of this
		// month column, so on the 1st it reads 0B.
		assertEquals(firstIsToday ? "0B" : "2K", ((TextView) list.getChildAt(1)
				.findViewById(GlobalInfo.getResourceId("month", "id"))).getText());
	}

	/** A business module's in-place menu action. */
	public static class RunningTarget extends BaseLinkTarget {
		public void doPreLink() {
			setRunState(1);
		}
	}

	@Test
	public void menuRoutesRunTargetsAndInstallMissingApps() {
		MenuVO target = new MenuVO();
		target.menuPK = "pk-run";
		target.menuId = "m09";
		target.menuCode = "run";
		target.menuName = "后台任务";
		target.parentId = "";
		target.iconName = "sys_icon_default";
		target.linkUri = RunningTarget.class.getName();
		target.linkTarget = "1";
		target.linkOut = "0";
		target.sortOrder = 9;
		target.userId = "u001";
		new MenuBO().add(target);
		index = Robolectric.buildActivity(Index.class).setup().get();
		GridView grid = grid(index);
		// An in-place target starts no activity. Its run state is stored on the menu row instead.
		assertNull(tap(index, grid, "后台任务"));
		assertEquals(1, new MenuBO().findByCode("run").getRunState());
		layout(grid);
		ViewGroup tile = (ViewGroup) grid.getChildAt(2).findViewById(GlobalInfo.getResourceId("ItemBackgroud$layout", "id"));
		// While the target runs, the tile's last child shows an animation.
		assertTrue(tile.getChildAt(tile.getChildCount() - 1).getBackground() instanceof AnimationDrawable);

		// Starting the missing app is refused, which brings up the download prompt. Checking is
		// turned off before confirming so the installer intent is recorded.
		shadowOf(AppDriver.app()).checkActivities(true);
		Activity contacts = AppDriver.start(tap(index, grid, "通讯录"));
		tap(contacts, grid(contacts), "企业通讯录");
		assertTrue(CoreFlowTest.dialogText().contains("企业通讯录"));
		shadowOf(AppDriver.app()).checkActivities(false);
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
		AppDriver.settle(1500);
		Intent install = shadowOf(contacts).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void backOnIndexGoesHomeWithAnOngoingNotification() {
		shadowOf(AppDriver.app()).clearStartedServices();
		index.onBackPressed();
		Intent start = shadowOf(index).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		Service service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
		Intent home = shadowOf(service).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notice is ongoing and opens Index again.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Index.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void passwordChangeCallsTheServerInTheBackground() {
		Activity screen = openSystemMenu("修改密码");
		((EditText) CoreFlowTest.view(screen, "password$et_old_psw")).setText("123456");
		((EditText) CoreFlowTest.view(screen, "password$et_new_psw")).setText("abcdef");
		((EditText) CoreFlowTest.view(screen, "password$et_affirm_psw")).setText("abcdef");
		PausedExecutorService background = new PausedExecutorService();
		// Background work waits until runAll, so the assertion after the click still sees the old
		// password.
		ShadowPausedAsyncTask.overrideExecutor(background);
		CoreFlowTest.view(screen, "password$btn_submit").performClick();
		assertEquals("the click returns before the call", "123456", server.getPassword("admin"));
		background.runAll();
		// Runs the task's result step on the main thread, which shows the success dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abcdef", server.getPassword("admin"));
		assertTrue(CoreFlowTest.dialogText().contains("密码修改成功"));
	}

	@Test
	public void trafficOfSeveralDaysIsTheLatestTotal() {
		TrafficBO bo = new TrafficBO();
		for (String[] day : new String[][] { { "2024-06-03", "1024" }, { "2024-06-04", "3072" } }) {
			TrafficVO vo = new TrafficVO();
			// The date doubles as the record id so the two days' rows do not collide.
			vo.recordId = day[0];
			vo.type = "1";
			vo.recordDate = day[0];
			vo.totle = Long.parseLong(day[1]);
			bo.add(vo);
		}
		// each day's row holds the counter's running total: 3K in all, not 1K + 3K
		assertEquals("3K", bo.statisticDays("2024-06-01", "2024-06-30").get("1"));
	}
}
