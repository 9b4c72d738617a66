package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseActivityGroup;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.iface.bo.InterfaceBO;
import com.dradatro.framework.iface.vo.InterfaceVO;
import com.dradatro.framework.location.BGpsManager;
import com.dradatro.framework.location.LocationService;
import com.dradatro.framework.location.LocationUpload;
import com.dradatro.framework.location.LocationUtils;
import com.dradatro.framework.location.WriteUploadService;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Location features, with providers and fixes simulated through Robolectric's LocationManager
 * shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** A business module's screen: takes the positions startGPS delivers. */
	public static class Screen extends BaseActivity {
		final List<String> got = new ArrayList<String>();

		@Override
		public boolean isLoginFilte() {
			// Returns false; the tests open this screen without logging in.
			return false;
		}

		@Override
		public void onLocationChanged(String latitude, String longitude) {
			got.add(latitude + "," + longitude);
		}
	}

	/**
	 * Same as Screen, but as an activity group.
	 */
	public static class Group extends BaseActivityGroup {
		final List<String> got = new ArrayList<String>();

		@Override
		public void onLocationChanged(String latitude, String longitude) {
			got.add(latitude + "," + longitude);
		}
	}

	/** The device's geocoding backend, as a Robolectric shadow of Geocoder: it knows the test's addresses. */
	@Implements(Geocoder.class)
	public static class ShadowGeocoderBackend {
		/**
		 * Volatile so that a list replaced by the test is seen by a background thread.
		 */
		static volatile List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			// Returns true so the app treats geocoding as available.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	private MopServer server;
	private LocationManager lm;

	@Before
	public void setUp() {
		server = AppDriver.startServer();
		lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void gps(boolean on) {
		// Only the GPS provider is switched; the network provider keeps its state.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private void fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Settles 300 ms so the listeners receive the fix before the test checks.
		AppDriver.settle(300);
	}

	/**
	 * Sets GlobalInfo's private static mapSP by reflection to choose the baidu or google path.
	 */
	private static void mapSP(String value) throws Exception {
		Field f = GlobalInfo.class.getDeclaredField("mapSP");
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The host runs the service the app started (a copy: the PendingIntent keeps its own). */
	private static ServiceController<?> run(Class<? extends android.app.Service> type, Intent intent) {
		return Robolectric.buildService(type, new Intent(intent)).create().startCommand(0, 1);
	}

	/** The next start of that service the app asked for. */
	private static Intent started(Class<?> type) {
		// Drains started services until one of the given class turns up. Starts of other classes
		// are consumed and lost.
		for (Intent i; (i = shadowOf(AppDriver.app()).getNextStartedService()) != null;) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	/**
	 * Polls up to 150 times at 100 ms each, about 15 s, then asserts.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			AppDriver.settle(100);
		}
		assertTrue(done.call());
	}

	@Test
	@Config(shadows = ShadowGeocoderBackend.class)
	public void baiduScreenOpensSettingsThenGetsPositionAndAddress() throws Exception {
		mapSP("baidu");
		gps(false);
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.startGPS();
		// With GPS off, startGPS shows a toast and opens the location settings for a result.
		assertEquals(GlobalInfo.getString("sys_location_providerEnabled"), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
		gps(true);
		// Any result from settings, even CANCELED, rechecks the provider and starts
		// LocationService once GPS is on.
		shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
		AppDriver.settle(100);
		assertEquals("LOCATION", started(LocationService.class).getAction());
		fix(LocationManager.GPS_PROVIDER, 23.1200001, 113.2644443);
		// Coordinates are rounded to six decimals with trailing zeros dropped: 23.1200001 becomes
		// 23.12 and 113.2644443 becomes 113.264444.
		assertEquals(Arrays.asList("23.12,113.264444"), screen.got);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广州市天河区体育西路");
		ShadowGeocoderBackend.addresses = Arrays.asList(address);
		// The fix sent while stopped must not reach the screen; after restart the next fix does.
		// The list below holds only two entries.
		BGpsManager.getInstance().stop();
		AppDriver.settle(100);
		fix(LocationManager.GPS_PROVIDER, 23.13, 113.27);
		BGpsManager.getInstance().restart();
		AppDriver.settle(100);
		fix(LocationManager.GPS_PROVIDER, 23.14, 113.28);
		// The address comes from the Geocoder shadow asynchronously, so it is polled.
		until(() -> "广州市天河区体育西路".equals(BGpsManager.getInstance().getAddress()));
		assertEquals(Arrays.asList("23.12,113.264444", "23.14,113.28"), screen.got);
	}

	@Test
	public void googleScreenGetsPosition() throws Exception {
		mapSP("google");
		gps(true);
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.startGPS();
		AppDriver.settle(100);
		assertEquals("LOCATION", started(LocationService.class).getAction());
		// The google path takes a network-provider fix.
		fix(LocationManager.NETWORK_PROVIDER, 23.1200001, 113.3);
		assertEquals(Arrays.asList("23.12,113.3"), screen.got);
	}

	@Test
	public void groupOpensSettingsThenLocationServiceFeedsIt() throws Exception {
		gps(false);
		Group group = Robolectric.buildActivity(Group.class).setup().get();
		group.startGPS();
		assertEquals(GlobalInfo.getString("sys_location_providerEnabled"), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(group).peekNextStartedActivityForResult().intent;
		gps(true);
		shadowOf(group).receiveResult(settings, Activity.RESULT_CANCELED, null);
		run(LocationService.class, started(LocationService.class));
		fix(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
		assertEquals(Arrays.asList("31.2304,121.4737"), group.got);
	}

	@Test
	public void timedCollectionWritesAndUploads() throws Exception {
		final android.app.Activity launcher = CoreFlowTest.login("admin", "123456");
		until(() -> shadowOf(launcher).peekNextStartedActivity() != null); // first-start sync done
		InterfaceVO vo = new InterfaceVO();
		vo.code = "location";
		vo.isValid = "1";
		vo.protocol = "webservice";
		vo.timeOut = 10;
		vo.parameterTmp = "<Service><Header><ServCode>location</ServCode><Time>{{Time}}</Time><AuthCode>{{AuthCode}}</AuthCode><Operator>{{Operator}}</Operator></Header>"
				+ "<Body><loginName>{{loginName}}</loginName><taskId>{{taskId}}</taskId><location>{{location}}</location></Body></Service>";
		// Registers the upload interface; the {{...}} placeholders in the template are filled at
		// upload time.
		new InterfaceBO().upgrade(Arrays.asList(vo));
		HashMap<String, String> p = new HashMap<String, String>();
		try {
			// Without UPLOAD_INTERFACE and LOCATION_TAG in the parameters, the timer is refused
			// with a RuntimeException.
			LocationUtils.startAlarmTimer("巡检", 30, 60, p);
			fail();
		} catch (RuntimeException refused) {
		}
		p.put(LocationUtils.UPLOAD_INTERFACE, "location");
		p.put(LocationUtils.LOCATION_TAG, "location");
		p.put("taskId", "T1");
		gps(false);
		// With GPS off, startAlarmTimer returns false.
		assertFalse(LocationUtils.startAlarmTimer("巡检", 30, 60, p));
		gps(true);
		assertTrue(LocationUtils.startAlarmTimer("巡检", 30, 60, p));
		ServiceController<?> location = run(LocationService.class, started(LocationService.class));
		assertTrue(LocationUtils.isCollecting());
		assertEquals("巡检", LocationUtils.getCollectingName());
		AlarmManager am = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		// Two repeating alarms are set: collection every 30 s and upload every 60 s, the second
		// arguments times 1000.
		assertEquals(2, alarms.size());
		Intent collect = null, upload = null;
		for (ScheduledAlarm a : alarms) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			assertEquals(LocationUtils.COLLECT_ACTION.equals(i.getAction()) ? 30000 : 60000, a.interval);
			if (LocationUtils.COLLECT_ACTION.equals(i.getAction())) collect = i; else upload = i;
		}
		final File file = new File(FileUtils.getFilePath("location"), collect.getStringExtra("fileName"));
		// The file holds the interface code, then the tag, then the extra parameters as JSON.
		// After that comes one "longitude,latitude,time" line per fix, longitude first.
		final String header = "location\nlocation\n{\"taskId\":\"T1\"}\n";
		fix(LocationManager.NETWORK_PROVIDER, 23.12, 113.3);
		final String p1 = "113.3,23.12," + LocationService.getTime();
		run(WriteUploadService.class, collect);
		until(() -> file.exists() && (header + p1 + "\n").equals(read(file)));
		run(WriteUploadService.class, upload);
		// A successful upload empties the file. The sent location field ends each point with "|".
		until(() -> file.length() == 0);
		assertEquals("admin", server.getLocations().get(0).get("loginName"));
		assertEquals("T1", server.getLocations().get(0).get("taskId"));
		assertEquals(p1 + "|", server.getLocations().get(0).get("location"));
		fix(LocationManager.NETWORK_PROVIDER, 23.13, 113.31);
		final String p2 = "113.31,23.13," + LocationService.getTime();
		run(WriteUploadService.class, collect);
		until(() -> (header + p2 + "\n").equals(read(file)));
		// Stopping collection cancels only the collect alarm and stops LocationService. The upload
		// alarm stays for one last upload.
		LocationUtils.stopAlarmTimer(LocationUtils.COLLECT_ACTION, AppDriver.app());
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(LocationService.class.getName(), shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
		location.destroy();
		assertFalse(LocationUtils.isCollecting());
		assertNull(LocationUtils.getCollectingName());
		run(WriteUploadService.class, upload);
		// The final upload after collection stops deletes the file and cancels the upload alarm.
		until(() -> !file.exists() && shadowOf(am).getScheduledAlarms().size() == 0);
		assertEquals(p2 + "|", server.getLocations().get(1).get("location"));
	}

	@Test
	public void refusedUploadKeepsFileAndReturnsReason() throws Exception {
		// the stand-in refuses a tag it does not know; an older refused file comes after a newer good one
		String refused = "location\ntrack\n{\"taskId\":\"T2\"}\n113.3,23.12,2024-06-01 08:00:00\n";
		File a = FileUtils.readFileByState("location", "a.txt", true);
		Files.write(a.toPath(), refused.getBytes("UTF-8"));
		a.setLastModified(System.currentTimeMillis() - 60000);
		File b = FileUtils.readFileByState("location", "b.txt", true);
		Files.write(b.toPath(), refused.replace("track", "location").getBytes("UTF-8"));
		// The refused file's reason is returned. File a is kept byte for byte, and only b reaches
		// the server.
		assertEquals("没有位置数据", new LocationUpload().upload(AppDriver.app()));
		assertEquals(refused, read(a));
		assertEquals(1, server.getLocations().size());
	}

	/**
	 * Each point is given longitude first, then latitude; the tolerance is 1 m.
	 */
	@Test
	public void distanceIsHaversineMetres() {
		// Tian'anmen to Guangzhou Tower on a 6378137 m sphere
		assertEquals(1892680, LocationUtils.getDistance(116.3975, 39.9087, 113.3245, 23.1064), 1);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
