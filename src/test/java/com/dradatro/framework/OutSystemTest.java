package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.outsystem.AbstractWebKit;
import com.dradatro.framework.outsystem.bo.OutSystemBO;
import com.dradatro.framework.outsystem.vo.OutSystemVO;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.framework.weather.Weather;
import com.dradatro.stub.AppDriver;
import com.dradatro.stub.MopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OutSystemTest {

	/**
	 * The scanner component that startScanner and startApk("zxing") are expected to target.
	 */
	private static final ComponentName ZXING = new ComponentName("com.google.zxing.client.android",
			"com.google.zxing.client.android.CaptureActivity");

	private MopServer server;

	/** A business module's screen. */
	public static class Module extends BaseActivity {
		String scanned;

		@Override
		public void onScanned(String barCode) {
			scanned = barCode;
		}
	}

	@Before
	public void setUp() {
		server = AppDriver.startServer();
		// the device refuses to start what no installed app handles
		shadowOf(AppDriver.app()).checkActivities(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Module module() {
		CoreFlowTest.login("admin", "123456");
		return Robolectric.buildActivity(Module.class).setup().get();
	}

	/** Installs an app's activity on the device, as the host's part. */
	private static void install(ComponentName component, IntentFilter filter) throws Exception {
		shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(component);
		if (filter != null) {
			// An implicit startActivity only matches filters with CATEGORY_DEFAULT, so without it
			// the action lookup would find no activity.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	private static Map<String, String> params(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Arguments come as key, value pairs. A LinkedHashMap keeps their order, which the URL
		// assertions depend on.
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	private static void add(String code, String uri) {
		OutSystemVO vo = new OutSystemVO();
		vo.systemCode = code;
		vo.systemName = code;
		vo.uri = uri;
		new OutSystemBO().add(vo);
	}

	@Test
	public void installedSystemsOpenWithExtrasAndScanResults() throws Exception {
		install(ZXING, null);
		Module module = module();
		module.startScanner();
		ShadowActivity.IntentForResult scan = shadowOf(module).getNextStartedActivityForResult();
		assertEquals(ZXING, scan.intent.getComponent());
		shadowOf(module).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
		assertEquals("6901234567892", module.scanned);

		// The value " u001 " arrives trimmed. A request code of -1 starts the activity plainly,
		// not for a result.
		new OutSystemBO().startApk(module, "zxing", params("userId", " u001 "), -1);
		Intent open = shadowOf(module).getNextStartedActivity();
		assertEquals(ZXING, open.getComponent());
		assertEquals("u001", open.getStringExtra("userId"));

		ComponentName notice = new ComponentName("com.dradatro.notice", "com.dradatro.notice.NoticeActivity");
		install(notice, new IntentFilter("com.dradatro.action.NOTICE"));
		// A stored URI that is an action name is started as an intent with that action, here for
		// result with request code 7.
		add("notice", "com.dradatro.action.NOTICE");
		new OutSystemBO().startApk(module, "notice", null, 7);
		ShadowActivity.IntentForResult byAction = shadowOf(module).getNextStartedActivityForResult();
		assertEquals("com.dradatro.action.NOTICE", byAction.intent.getAction());
		assertEquals(7, byAction.requestCode);
	}

	@Test
	public void missingSystemIsDownloadedAndInstalled() throws Exception {
		Module module = module();
		module.startScanner();
		// With the scanner not installed, a tip dialog offers to fetch it.
		assertTrue(CoreFlowTest.dialogText().contains(String.format(GlobalInfo.getString("sys_uninstall_tip"), "条码扫描")));
		// The installer is registered only now, so the install intent can start while
		// checkActivities is on.
		install(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart"),
				IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
		AppDriver.clickDialogButton(AppDriver.dialog(), GlobalInfo.getString("define"));
		AppDriver.settle(2000);
		Intent installApk = shadowOf(module).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installApk.getType());
		// The downloaded file holds exactly what the stub server serves for the package.
		assertEquals("ZXing barcode scanner package", new String(Files.readAllBytes(new File(installApk.getData().getPath()).toPath()), "UTF-8"));
	}

	/** A business module's embedded page. */
	static class Page extends AbstractWebKit {
		List<String> calls = new ArrayList<String>();

		Page(Activity context, WebView webView) {
			super(context, webView);
		}

		public void ProgressBar(WebView view, int newProgress) {
			calls.add("progress " + newProgress);
		}

		public void receivedTitle(WebView view, String title) {
			calls.add("title " + title);
		}

		public void webPress(WebView view, String url) {
			calls.add("link " + url);
		}
	}

	@Test
	public void webPagesLoadWithTheParameters() {
		Module module = module();
		String site = server.getBaseUrl() + "/oa/";
		add("oa", site + "index.html?from=mop");
		WebView web = new OutSystemBO().viewWeb(module, "oa", params("userId", "u001", "unitId", "d01"));
		// The stored URI already has "?", so the parameters are joined with "&" in map order.
		assertEquals(site + "index.html?from=mop&userId=u001&unitId=d01", shadowOf(web).getLastLoadedUrl());

		Page page = new Page(module, new WebView(module));
		page.initWebView(site + "list.html", params("userId", "u001"));
		ShadowWebView shadow = shadowOf(page.webView);
		// A URL without a query gets "?" before the first parameter.
		assertEquals(site + "list.html?userId=u001", shadow.getLastLoadedUrl());
		shadow.getWebChromeClient().onProgressChanged(page.webView, 60);
		shadow.getWebChromeClient().onReceivedTitle(page.webView, "通知公告");
		shadow.getWebViewClient().shouldOverrideUrlLoading(page.webView, site + "item.html?id=1");
		assertEquals(Arrays.asList("progress 60", "title 通知公告", "link " + site + "item.html?id=1"), page.calls);
		// A followed link is reported to webPress and then loaded in the same view.
		assertEquals(site + "item.html?id=1", shadow.getLastLoadedUrl());
	}

	@Test
	public void weatherOfACityComesFromTheSetAddress() {
		// The weather address is read from this shared preference.
		GlobalInfo.setStringSharedPre("sys_weather_uri", server.getBaseUrl() + "/data/");
		Weather beijing = new Weather(AppDriver.app(), "北京");
		assertEquals("2℃~-8℃", beijing.getTodayTemp());
		assertEquals("晴", beijing.getTodayWeather());
		assertEquals("多云", beijing.getTomorrowWeather());
		assertEquals("3℃~-6℃", beijing.getTomorrowTemp());
		assertEquals("阴转小雪", beijing.getAfterTomWeather());
		assertEquals("北风4-5级", beijing.getAfterTomWind());

		// the city database is made once: a city added to it is found by the next lookup
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtils.getFilePath("db") + "/db_weather.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into city (name, code) values (?, ?)", new Object[] { "沪", "101020100" });
		db.close();
		assertEquals("小雨", new Weather(AppDriver.app(), "沪").getTodayWeather());
		// A city that is not in the database gives empty strings, not null.
		assertEquals("", new Weather(AppDriver.app(), "火星").getTodayTemp());
	}

	@Test
	public void anUnknownSystemHasNoWebPage() {
		// An unknown system code gives no WebView at all.
		assertNull(new OutSystemBO().viewWeb(module(), "crm", params("userId", "u001")));
	}
}
