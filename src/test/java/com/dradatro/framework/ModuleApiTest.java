package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.baselist.BaseListActivity;
import com.dradatro.framework.baselist.BaseListAdapter;
import com.dradatro.framework.baselist.BaseListAsyTask;
import com.dradatro.framework.baselist.Page;
import com.dradatro.framework.dictionary.bo.DictionaryBO;
import com.dradatro.framework.dictionary.bo.DictionaryParser;
import com.dradatro.framework.dictionary.vo.DictionaryVO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.DomWsResponseParser;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.parameter.bo.ParameterBO;
import com.dradatro.framework.parameter.vo.ParameterVO;
import com.dradatro.framework.personalized.bo.PersonalizedBO;
import com.dradatro.framework.personalized.vo.PersonalizedVO;
import com.dradatro.framework.recevier.MesReceiver;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.ZLibUtils;
import com.dradatro.framework.view.LoadingDialog;
import com.dradatro.stub.AppDriver;
import com.dradatro.stub.MopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ModuleApiTest {

	@Before
	public void setUp() {
		// AppDriver.reset() runs before every test, but Orders.total and Session.currUserVO are
		// still set by each test itself before the screens that read them are built.
		AppDriver.reset();
	}

	/** A business module's paged list: 10 rows a page out of total. */
	public static class Orders extends BaseListActivity<DictionaryVO, String, Void> {
		/**
		 * Static because Robolectric creates the activity, so the test can only hand the row count
		 * over before buildActivity.
		 */
		static int total;
		final List<String> got = new ArrayList<String>();

		protected void onCreate(Bundle state) {
			super.onCreate(state);
			dataAdapter = new BaseListAdapter<DictionaryVO>(this, 10) {
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView row = new TextView(context);
					row.setText(billLists.get(position).itemValue);
					return row;
				}
			};
			moreLinearLayout.setVisibility(View.VISIBLE);
		}

		protected BaseListAsyTask<DictionaryVO, String, Void> getGetDataAsyTask() {
			return new BaseListAsyTask<DictionaryVO, String, Void>(this) {
				protected Page<DictionaryVO> doInBackground(String... params) {
					List<DictionaryVO> rows = new ArrayList<DictionaryVO>();
					// Page n starts at row (n - 1) * 10 and stops at total or after 10 rows. With
					// total 23, page 3 covers rows 20 to 22, which is 3 rows.
					for (int i = (dataAdapter.getNextPageNum() - 1) * 10; i < total && rows.size() < 10; i++) {
						DictionaryVO row = new DictionaryVO();
						row.itemValue = "工单" + i;
						rows.add(row);
					}
					// The page carries total so the list can tell when its last row has come in.
					return new Page<DictionaryVO>(total, rows);
				}
			};
		}

		protected void QueryButtonOnClickFun() {
			got.add("query");
		}
	}

	@Test
	public void pagedListLoadsPageByPage() {
		Session.currUserVO = new UserVO();
		Orders.total = 23;
		Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
		AppDriver.settle(300);
		// The first load shows a LoadingDialog, and settling must close it again.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
		assertNull(AppDriver.dialog());
		ListView list = orders.getBillListView();
		// The 10 rows of page 1 plus the loading footer.
		assertEquals(11, list.getCount());
		assertEquals(orders.getLoadingFooter(), list.getAdapter().getView(10, null, list));
		assertFalse(AppDriver.texts(orders.getWindow().getDecorView()).contains(GlobalInfo.getString("sys_dataUpdate_all")));
		// 20 rows plus the loading footer make 21, and 23 rows plus the finish footer make 24. A
		// scroll past the end loads nothing more, so the count stays at 24.
		for (int rows : new int[] { 21, 24, 24 }) {
			// The last rows are in view, so the idle state that follows asks for the next page.
			orders.onScroll(list, list.getCount() - 10, 10, list.getCount());
			orders.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			AppDriver.settle(300);
			assertEquals(rows, list.getCount());
		}
		// The finish footer takes the loading footer's place rather than being added beside it.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(orders.getFinishFooter(), list.getAdapter().getView(23, null, list));

		WidgetTest.v(orders, "more_btn_query").performClick();
		assertEquals("[query]", orders.got.toString());
		WidgetTest.v(orders, "more_btn_return").performClick();
		assertTrue(orders.isFinishing());

		// With no rows at all, the list shows the empty-list dialog in place of any rows.
		Orders.total = 0;
		Robolectric.buildActivity(Orders.class).setup();
		AppDriver.settle(300);
		assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("当前工单列表为空！"));
	}

	private static DictionaryVO item(String id, String code, String value, String sortOrder) {
		DictionaryVO item = new DictionaryVO();
		item.itemId = id;
		item.dictionaryCode = code;
		item.itemValue = value;
		item.sortOrder = sortOrder;
		return item;
	}

	@Test
	public void tablesThroughTheirBOs() {
		// Items of one code come back by numeric sort order: "9" before "10", though as strings
		// "10" would sort first. The "level" item is left out.
		new DictionaryBO().upgrade(List.of(item("d1", "sex", "男", "10"), item("d2", "level", "高", "1"), item("d3", "sex", "女", "9")));
		assertEquals("[女, 男]", new DictionaryBO().findItemList("sex").toString());

		ParameterBO parameters = new ParameterBO(AppDriver.app(), null);
		ParameterVO parameter = new ParameterVO();
		parameter.parameter = "pageSize";
		parameter.value = "10";
		parameters.add(parameter);
		// The same object is changed after add; the update finds the row by its parameter name and
		// changes exactly one row.
		parameter.value = "20";
		assertEquals(1, parameters.update(parameter));
		assertEquals("20", parameters.get("pageSize").value);
		assertEquals(1, parameters.delete("pageSize"));

		PersonalizedBO personalized = new PersonalizedBO(null);
		PersonalizedVO config = new PersonalizedVO();
		config.personalizedId = "p1";
		config.userId = "u001";
		config.configValue = "grid";
		personalized.add(config);
		config.configValue = "list";
		assertEquals(1, personalized.update(config));
		assertEquals("list", personalized.get("p1").configValue);
		assertEquals(1, personalized.delete("p1"));
	}

	/** A business module's SMS notice: messages about orders. */
	public static class OrderSms extends MesReceiver {
		public boolean recevieMes(String number, String content) {
			// Only a message from that number that mentions an order is claimed.
			return "10086".equals(number) && content.contains("工单");
		}
	}

	/** A GSM SMS-DELIVER PDU from 10086 with a UCS2 text, as the radio hands it on. */
	private static byte[] pdu(String text) {
		// UTF-16BE takes two bytes a character, so "您有新工单" becomes 10 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0, 4, 5, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0,
				(byte) body.length });
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	/** Sends SMS_RECEIVED ordered to the receiver and a lower one; the intent the notice opens, or null. */
	private static Intent sms(MesReceiver receiver, String text, List<String> later) {
		Context app = AppDriver.app();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notices so that posted.get(0) belongs to this message.
		notices.cancelAll();
		BroadcastReceiver lower = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				later.add(text);
			}
		};
		String action = "android.provider.Telephony.SMS_RECEIVED";
		IntentFilter filter = new IntentFilter(action);
		// The module's receiver gets priority 100 and the lower one the default 0. A message the
		// module claims and aborts never reaches the lower receiver, so `later` lists only the
		// texts that were let through.
		filter.setPriority(100);
		app.registerReceiver(receiver, filter);
		app.registerReceiver(lower, new IntentFilter(action));
		app.sendOrderedBroadcast(new Intent(action).putExtra("pdus", new byte[][] { pdu(text) }), null);
		// The ordered broadcast is delivered on the main looper, and this runs it to the end.
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistering keeps the next call from delivering to a second copy of the same
		// receivers.
		app.unregisterReceiver(receiver);
		app.unregisterReceiver(lower);
		List<Notification> posted = shadowOf(notices).getAllNotifications();
		return posted.isEmpty() ? null : shadowOf(posted.get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void smsNoticeOpensTheModule() {
		List<String> later = new ArrayList<String>();
		OrderSms receiver = new OrderSms();
		// The class name is the screen the notice is meant to open.
		receiver.setClassName(Index.class.getName());
		Intent open = sms(receiver, "您有新工单", later);
		// With no user logged in, the notice opens Launcher and carries the module's name as an
		// extra.
		assertEquals(Launcher.class.getName(), open.getComponent().getClassName());
		assertEquals(Index.class.getName(), open.getStringExtra("dradatro.activityName"));
		// A message that is not claimed posts no notice.
		assertNull(sms(receiver, "你好", later));
		assertEquals("[你好]", later.toString());

		Session.currUserVO = new UserVO();
		// With a user logged in, the notice opens the module directly. A receiver with no class
		// name still opens Launcher.
		assertEquals(Index.class.getName(), sms(receiver, "您有新工单", later).getComponent().getClassName());
		assertEquals(Launcher.class.getName(), sms(new OrderSms(), "您有新工单", later).getComponent().getClassName());
		assertEquals("[你好]", later.toString());
	}

	@Test
	public void compressedCallsTalkToTheServer() throws Exception {
		MopServer server = AppDriver.startServer();
		// isCompress is private and static, so it is set through reflection. The finally block
		// turns it off again so later tests send plain calls.
		Field compress = GlobalInfo.class.getDeclaredField("isCompress");
		compress.setAccessible(true);
		compress.set(null, true);
		try {
			TemplateData data = new TemplateData();
			data.putString("lastUpdateTime", "");
			data.putString("clientType", "ANDROID");
			BaseWsResponse response = new WsCaller<BaseWsResponse>(data, "admin", new DictionaryParser()).invoke("dictionary");
			assertNull(response.getFaultDesc(), response.getFaultCode());
			assertFalse(((List<?>) response.getHashMap().get("itemList")).isEmpty());
			Map<String, String> call = server.getCalls().get(0);
			// The server logs what it read out of the compressed request. Matching values show the
			// header and body survived compression.
			assertEquals("dictionary admin ANDROID", call.get("ServCode") + " " + call.get("Operator") + " " + call.get("clientType"));
		} finally {
			compress.set(null, false);
			server.stop();
		}
	}

	@Test
	public void cutAndNestedRepliesAreRead() throws Exception {
		// a reply cut short is handed back as it came, not waited on for ever
		String cut = MopServer.compress("<Service><Header><ServCode>x</ServCode></Header></Service>").substring(0, 8);
		// Runs on another thread with a 10 second limit, so a decompress that never returns fails
		// the test with a timeout instead of hanging the run.
		assertEquals(cut, ForkJoinPool.commonPool().submit(() -> ZLibUtils.decompress(cut)).get(10, TimeUnit.SECONDS));
		// an element whose one child is an element is read through
		BaseWsResponse response = new DomWsResponseParser<BaseWsResponse>(new BaseWsResponse()).getResponse("<Service><Header>"
				+ "<ServCode>x</ServCode><Time>t</Time></Header><Body><result><state>1</state></result></Body></Service>");
		// The value comes from the nested result element and is stored under the child's own name.
		assertEquals("1", response.getHashMap().get("state"));
	}
}
