package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseActivityGroup;
import com.dradatro.framework.base.DBManager;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.outsystem.bo.OutSystemBO;
import com.dradatro.framework.outsystem.vo.OutSystemVO;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.tree.vo.TreeNodeVO;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.view.DateTimeDialog;
import com.dradatro.framework.view.ProgressBarDialog;
import com.dradatro.framework.view.TreeDialog;
import com.dradatro.stub.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric tests that drive the framework's dialogs and base screens through their real
 * layouts, finding views by resource name.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Activity host;
	/**
	 * Listeners append here, and tests compare its toString, so the order of the calls matters.
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Before
	public void setUp() {
		AppDriver.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Looks a view up by its resource name. The container must be a Dialog, an Activity or a View;
	 * anything else fails the cast.
	 */
	static View v(Object in, String name) {
		int id = GlobalInfo.getResourceId(name, "id");
		return in instanceof Dialog ? ((Dialog) in).findViewById(id)
				: in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static String text(Object in, String name) {
		return ((TextView) v(in, name)).getText().toString();
	}

	@Test
	public void dialogsShowIconsAndRunListeners() {
		String[] icons = { "sys_confirm_tip", "sys_confirm_error", "sys_confirm_alert" };
		// i picks the success, error and warning dialogs in turn, so icons[i] must follow the same
		// order.
		for (int i = 0; i < 3; i++) {
			if (i == 0) DialogUtil.displaySucess(host, "保存成功", x -> got.add("ok"));
			if (i == 1) DialogUtil.displayError(host, "保存失败", x -> got.add("ok"));
			if (i == 2) DialogUtil.displayWarn(host, "请注意", x -> got.add("ok"));
			Dialog dialog = AppDriver.dialog();
			// The icon is the title's left compound drawable.
			assertEquals(GlobalInfo.getResourceId(icons[i], "drawable"),
					shadowOf(((TextView) v(dialog, "dialog_title")).getCompoundDrawables()[0]).getCreatedFromResId());
			AppDriver.clickDialogButton(dialog, GlobalInfo.getString("define"));
			assertFalse(dialog.isShowing());
		}
		Dialog question = DialogUtil.displayQuestion(host, "删除", "确定删除？", x -> got.add("yes"), x -> got.add("no"));
		// Cancel runs the second listener, so "no" is recorded.
		AppDriver.clickDialogButton(question, GlobalInfo.getString("cancel"));
		Dialog resizeable = DialogUtil.displayResizeableQuestion(host, "确认", "确定提交？", 300, "提交", x -> got.add("yes"), null);
		assertEquals(300, v(resizeable, "dialog_scroll").getLayoutParams().height);
		AppDriver.clickDialogButton(resizeable, "提交");
		// Three "ok" from the loop, "no" from cancel, then "yes" from the custom button.
		assertEquals("[ok, ok, ok, no, yes]", got.toString());

		TextView body = new TextView(host);
		// A View body is placed inside dialog_scroll, which takes the given height.
		DialogUtil.displaySucess(host, body, 200, null);
		View scroll = v(AppDriver.dialog(), "dialog_scroll");
		assertEquals(scroll, body.getParent());
		assertEquals(200, scroll.getLayoutParams().height);
		AppDriver.dialog().dismiss();

		// With the app's own process reported as background, displayQuestion shows nothing and
		// returns null. It still runs the positive listener, so got[5] is "auto" after the five
		// earlier entries.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(host.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
		assertNull(DialogUtil.displayQuestion(host, "删除", "确定删除？", x -> got.add("auto"), null));
		assertNull(AppDriver.dialog());
		assertEquals("auto", got.get(5));
	}

	@Test
	public void dateTimeDialogWritesPickedDateInThePattern() {
		EditText day = new EditText(host);
		new DateTimeDialog(host, day, "yyyy-MM-dd");
		day.performClick();
		Dialog dialog = AppDriver.dialog();
		// A pattern without hours hides the time picker.
		assertEquals(View.GONE, v(dialog, "timepicker").getVisibility());
		((DatePicker) v(dialog, "datepicker")).updateDate(2024, 2, 5);
		v(dialog, "picker_positiveButton").performClick();
		assertEquals("2024-03-05", day.getText().toString());
		assertFalse(dialog.isShowing());

		EditText time = new EditText(host);
		time.setText("2023-12-31 08:30");
		new DateTimeDialog(host, time, "yyyy-MM-dd HH:mm");
		time.performClick();
		dialog = AppDriver.dialog();
		DatePicker date = (DatePicker) v(dialog, "datepicker");
		TimePicker clock = (TimePicker) v(dialog, "timepicker");
		// The field's existing text presets the pickers. December shows as month 11.
		assertEquals("2023 11 31 8:30", date.getYear() + " " + date.getMonth() + " " + date.getDayOfMonth() + " "
				+ clock.getHour() + ":" + clock.getMinute());
		// Only the hour changes; the preset minute 30 is kept.
		clock.setHour(17);
		v(dialog, "picker_positiveButton").performClick();
		assertEquals("2023-12-31 17:30", time.getText().toString());
	}

	@Test
	public void progressShowsUnitsAndPercent() {
		ProgressBarDialog progress = new ProgressBarDialog(host);
		progress.setCancelListener(x -> got.add("cancel"));
		// With a max of 5 M, half of it reads "2.5/5M 50%".
		progress.setMax(5 * ProgressBarDialog.M);
		progress.show();
		progress.setProgress(2.5 * ProgressBarDialog.M);
		// The texts are checked only after the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.5/5M 50%", text(progress, "progress_number") + " " + text(progress, "progress_percent"));
		// A max of 2048 reads as 2K, so 1536 shows as 1.5, or 75%.
		progress.setMax(2048);
		progress.setProgress(1536);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.5/2K 75%", text(progress, "progress_number") + " " + text(progress, "progress_percent"));
		v(progress, "confirm_negativeButton").performClick();
		assertFalse(progress.isShowing());
		assertEquals("[cancel]", got.toString());

		progress = new ProgressBarDialog(host);
		progress.hideNegativeButton();
		progress.show();
		assertEquals(View.GONE, v(progress, "confirm_negativeButton").getVisibility());
	}

	private static View row(ListView list, String title) {
		// Rows exist only after layout, which needs the looper idled. Only rows currently shown
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
		}
		throw new AssertionError(title + " not in " + AppDriver.texts(list));
	}

	private TreeDialog tree(View field) {
		// The tree id "area" must match the MOP_CL_TREE row made by areaTree. onConfirm records
		// node ids in the order they are handed back.
		return new TreeDialog(host, field, "area", new String[] { "area" }, null) {
			public void onConfirm(List<TreeNodeVO> nodes) {
				for (TreeNodeVO node : nodes) got.add(node.id);
			}
		};
	}

	private static void areaTree() {
		SQLiteDatabase db = new DBManager().getDB();
		// The tree's sql selects dictionary items by code in sortOrder. The three *File columns
		// name the id, label and parent columns of its rows.
		db.execSQL("insert into MOP_CL_TREE (treeId, sql, idFile, nameFile, parentIdFile) values (?,?,?,?,?)", new Object[] { "area",
				"select * from MOP_CL_DIC_ITEM where dictionaryCode=? order by sortOrder", "itemId", "itemValue", "parentId" });
		// This gives two roots, gd and hn, with gz and sz under gd, sorted 1 to 4.
		db.execSQL("insert into MOP_CL_DIC_ITEM (itemId, itemValue, parentId, sortOrder, dictionaryCode) values (?,?,?,1,?),(?,?,?,2,?),(?,?,?,3,?),(?,?,?,4,?)",
				new Object[] { "gd", "广东", null, "area", "gz", "广州", "gd", "area", "sz", "深圳", "gd", "area", "hn", "海南", null, "area" });
		db.close();
	}

	@Test
	public void treeDialogDrillsAndHandsBackTheChosenNodes() {
		areaTree();
		TextView field = new TextView(host);
		tree(field);
		field.performClick();
		Dialog dialog = AppDriver.dialog();
		ListView list = (ListView) v(dialog, "tree_id");
		// Clicking a title drills into that node. The list then shows a back-to-top row followed
		// by the children.
		v(row(list, "广东"), "TreeItemTitle").performClick();
		row(list, "广州");
		assertEquals("[" + GlobalInfo.getString("back_to_top") + ", 广州, 深圳]", AppDriver.texts(list).toString());
		assertEquals("广东", text(dialog, "tree_title"));
		v(row(list, "广州"), "TreeItemRadio").performClick();
		v(dialog, "tree_positiveButton").performClick();
		assertEquals("[gz]", got.toString());
		assertFalse(dialog.isShowing());

		TreeDialog multi = tree(field);
		multi.setMultiable();
		multi.setDefaultValue(List.of("hn"));
		field.performClick();
		dialog = AppDriver.dialog();
		list = (ListView) v(dialog, "tree_id");
		assertTrue(((CheckBox) v(row(list, "海南"), "TreeItemCheckBox")).isChecked());
		v(dialog, "tree_positiveButton").performClick();
		assertEquals(GlobalInfo.getString("please_selectOne"), ShadowToast.getTextOfLatestToast());
		v(row(list, "广东"), "TreeItemCheckBox").performClick();
		v(row(list, "广东"), "TreeItemTitle").performClick();
		v(row(list, "深圳"), "TreeItemCheckBox").performClick();
		v(dialog, "tree_positiveButton").performClick();
		// got still holds gz from the single-choice part, then gd and sz in the order they were
		// checked.
		assertEquals("[gz, gd, sz]", got.toString());
	}

	/** A business module's screen built on BaseActivityGroup. */
	public static class Group extends BaseActivityGroup {
		/**
		 * This list hides the test's got and records scanned codes and chosen menu codes.
		 */
		final List<String> got = new ArrayList<String>();

		protected void onCreate(Bundle state) {
			super.onCreate(state);
			setContentView(GlobalInfo.getResourceId("sys_square_main", "layout"));
			setModuleTitle("工单", false);
		}

		public void onScanned(String barCode) {
			got.add(barCode);
		}

		public void onOptionsItemSelected(MenuVO menuVO) {
			got.add(menuVO.menuCode);
		}
	}

	private static MenuVO menu(String id, String code, String parentId, String icon) {
		MenuVO menu = new MenuVO();
		menu.menuId = id;
		menu.menuCode = code;
		menu.menuName = "菜单" + code;
		menu.parentId = parentId;
		menu.iconName = icon;
		// sortOrder is the id's second character, so m1 sorts before m3.
		menu.sortOrder = id.charAt(1);
		return menu;
	}

	@Test
	public void activityGroupTitleMenuAndScanner() {
		Group group = Robolectric.buildActivity(Group.class).setup().get();
		assertEquals("工单", text(group, "sys$tv_title"));
		group.setMenuList(List.of(menu("m1", "new", "m0", null), menu("m2", "sign", "m0", null)));
		RoboMenu options = new RoboMenu(group);
		assertTrue(group.onPrepareOptionsMenu(options));
		// Item 1 is "sign", which reaches this screen's onOptionsItemSelected.
		group.onOptionsItemSelected(options.getItem(1));

		OutSystemVO zxing = new OutSystemVO();
		zxing.systemCode = "zxing";
		// The '@' separates package and class, and the leading dot makes the class relative to the
		// package, as the assertion below expects.
		zxing.uri = "com.google.zxing.client.android@.CaptureActivity";
		new OutSystemBO().add(zxing);
		group.startScanner();
		Intent scan = shadowOf(group).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());
		// The SCAN_RESULT extra of an OK result is handed to onScanned.
		shadowOf(group).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234"));
		assertEquals("[sign, 6901234]", group.got.toString());

		v(group, "sys$btn_return").performClick();
		assertTrue(group.isFinishing());
	}

	/** A business module's screen with the option menu of its menu code. */
	public static class MenuHost extends BaseActivity {
		final List<String> chosen = new ArrayList<String>();

		protected void onCreate(Bundle state) {
			super.onCreate(state);
			setMenuCode("orders");
		}

		public List<String> getDisabledMenuItem() {
			return List.of("del");
		}

		public void onOptionsItemSelected(MenuVO menuVO) {
			chosen.add(menuVO.menuCode);
		}
	}

	@Test
	public void optionMenuFromMenuCode() {
		UserVO user = new UserVO();
		user.userId = "u001";
		Session.currUserVO = user;
		// Items hang under the "orders" root m0. They are listed out of sort order, and sign has
		// an icon name with no drawable.
		new MenuBO().upgrade(user, List.of(menu("m0", "orders", "", "sys_icon"), menu("m3", "sign", "m0", "no_such_icon"),
				menu("m1", "new", "m0", "sys_message"), menu("m2", "del", "m0", "sys_record")));
		MenuHost screen = Robolectric.buildActivity(MenuHost.class).setup().get();
		RoboMenu options = new RoboMenu(screen);
		assertTrue(screen.onPrepareOptionsMenu(options));
		// The root itself is not an item, and "del" is dropped by getDisabledMenuItem.
		assertEquals(2, options.size());
		// Items follow sortOrder, so new (m1) comes before sign (m3).
		assertEquals("菜单new 菜单sign", options.getItem(0).getTitle() + " " + options.getItem(1).getTitle());
		assertEquals(GlobalInfo.getResourceId("sys_message", "drawable"), shadowOf(options.getItem(0).getIcon()).getCreatedFromResId());
		// An icon name with no drawable falls back to sys_icon_default.
		assertEquals(GlobalInfo.getResourceId("sys_icon_default", "drawable"), shadowOf(options.getItem(1).getIcon()).getCreatedFromResId());
		screen.onOptionsItemSelected(options.getItem(1));
		assertEquals("[sign]", screen.chosen.toString());
	}

	@Test
	public void progressSetBeforeShowIsDrawnOnShow() {
		ProgressBarDialog progress = new ProgressBarDialog(host);
		progress.setMax(2048);
		progress.setProgress(1024);
		progress.show();
		shadowOf(Looper.getMainLooper()).idle();
		// Values set before show still appear: 1024 of 2048 reads "1/2K 50%".
		assertEquals("1/2K 50%", text(progress, "progress_number") + " " + text(progress, "progress_percent"));
	}

	@Test
	public void treeDialogKeepsACheckedRowCheckedWhenRedrawn() {
		areaTree();
		TextView field = new TextView(host);
		tree(field).setMultiable();
		field.performClick();
		ListView list = (ListView) v(AppDriver.dialog(), "tree_id");
		v(row(list, "广东"), "TreeItemCheckBox").performClick();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // as when the row scrolls off and back
		// The check has to come from the tree's own state, because the redraw rebinds the row
		// view.
		assertTrue(((CheckBox) v(row(list, "广东"), "TreeItemCheckBox")).isChecked());
		v(AppDriver.dialog(), "tree_positiveButton").performClick();
		assertEquals("[gd]", got.toString());
	}
}
