package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradatro.framework.attachment.bo.AttachmentBO;
import com.dradatro.framework.attachment.vo.AttachmentVO;
import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseActivityGroup;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.sign.SignActivity;
import com.dradatro.framework.system.CameraActivity;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.stub.AppDriver;
import com.dradatro.stub.MopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Native graphics make bitmaps really encode, decode and draw, which the pixel and size checks
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

	private MopServer server;

	/** A business module's screen. */
	public static class Module extends BaseActivity {
		String photo;

		@Override
		public void onPhotoed(String absolutePath, String fileName) {
			photo = absolutePath + "|" + fileName;
		}
	}

	/** A business module's screen group. */
	public static class ModuleGroup extends BaseActivityGroup {
		String photo;

		@Override
		public void onPhotoed(String absolutePath, String fileName) {
			photo = absolutePath + "|" + fileName;
		}
	}

	@Before
	public void setUp() {
		server = AppDriver.startServer();
		CoreFlowTest.login("admin", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The intent that opened CameraActivity. returnTo must pass the same one back to the caller.
	 */
	private Intent request;

	/** Starts the CameraActivity the caller asked for. */
	private CameraActivity camera(Activity caller) {
		request = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CameraActivity.class, request).setup().get();
	}

	/** Hands the finished CameraActivity's result back to its caller, as the system does. */
	private void returnTo(Activity caller, CameraActivity camera) {
		assertTrue(camera.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	/** The camera app's answer to the pending IMAGE_CAPTURE request. */
	private static void answer(CameraActivity camera, int resultCode, Intent data) {
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
		assertEquals(3202, capture.requestCode);
		shadowOf(camera).receiveResult(capture.intent, resultCode, data);
	}

	/**
	 * A small 64×48 bitmap in the "data" extra, as a camera app returns a thumbnail.
	 */
	private static Intent thumbnail() {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return new Intent().putExtra("data", bitmap);
	}

	private static File photo(String name) {
		return new File(FileUtils.getMemoryDirPath() + File.separator + "photo", name);
	}

	@Test
	public void cameraWithPreviewUploadsThePhoto() {
		Module module = Robolectric.buildActivity(Module.class).setup().get();
		module.startCamera("p1", true, "b1", "tag1", "jpg");
		CameraActivity camera = camera(module);
		ImageView preview = (ImageView) CoreFlowTest.view(camera, "photoPreView");
		View upload = CoreFlowTest.view(camera, "btn_photoUpload");
		upload.performClick();
		// Uploading before any photo is taken only shows a toast.
		assertEquals(GlobalInfo.getString("sys_camera_nophoto"), ShadowToast.getTextOfLatestToast());

		answer(camera, Activity.RESULT_OK, thumbnail());
		// The thumbnail is stored under the requested name with its 64-pixel width unchanged.
		assertEquals(64, BitmapFactory.decodeFile(photo("p1.jpg").getPath()).getWidth());
		assertNotNull(preview.getDrawable());
		upload.performClick();
		AppDriver.settle(1000);
		MopServer.Upload sent = server.getUploads().get(0);
		assertEquals("tag1", sent.fields.get("tag"));
		assertEquals("b1", sent.fields.get("businessDataId"));
		assertEquals("jpg", sent.fields.get("type"));
		assertEquals("p1.jpg", sent.files.get(0).fileName);
		assertTrue(CoreFlowTest.dialogText().contains(GlobalInfo.getString("upload_sucess")));
		// A successful upload deletes the local photo and clears the preview.
		assertFalse(photo("p1.jpg").exists());
		assertNull(preview.getDrawable());

		// Clicking the preview starts a new capture for the same name.
		preview.performClick(); // take it again
		answer(camera, Activity.RESULT_OK, thumbnail());
		server.stop();
		upload.performClick();
		AppDriver.settle(1000);
		assertTrue(CoreFlowTest.dialogText().contains(GlobalInfo.getString("upload_fail")));
		// A failed upload keeps the photo on disk.
		assertTrue(photo("p1.jpg").exists());
	}

	@Test
	public void cameraWithoutPreviewReturnsThePhoto() throws Exception {
		ModuleGroup group = Robolectric.buildActivity(ModuleGroup.class).setup().get();
		group.startCamera("p2", false, "b2", "tag2", null);
		CameraActivity camera = camera(group);
		// the camera app wrote a large picture and answers with its uri
		File big = new File(AppDriver.app().getCacheDir(), "IMG_0001.jpg");
		Bitmap full = Bitmap.createBitmap(1280, 1920, Bitmap.Config.ARGB_8888);
		full.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(big);
		full.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		answer(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		returnTo(group, camera);
		assertEquals(photo("p2.jpg").getAbsolutePath() + "|p2.jpg", group.photo);
		Bitmap stored = BitmapFactory.decodeFile(photo("p2.jpg").getPath());
		Display display = camera.getWindowManager().getDefaultDisplay();
		assertTrue(stored.getWidth() <= display.getWidth() && stored.getHeight() <= display.getHeight());

		group.startCamera("p2", false, "b2", "tag2", null);
		camera = camera(group);
		answer(camera, Activity.RESULT_OK, thumbnail());
		returnTo(group, camera);
		// A second photo with the same name gets a "(1)" suffix, and the first file is kept.
		assertEquals(photo("p2(1).jpg").getAbsolutePath() + "|p2(1).jpg", group.photo);
		assertTrue(photo("p2.jpg").exists());

		group.startCamera("p2", false, "b2", "tag2", null);
		camera = camera(group);
		// A cancelled capture returns nothing and only finishes the camera screen.
		answer(camera, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void signatureIsSavedAndShownAgain() {
		Intent intent = new Intent(AppDriver.app(), SignActivity.class).putExtra("returnImagePath", true);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		View submit = CoreFlowTest.view(sign, "sign$btn_submit");
		// Submitting an empty pad shows a toast and writes no file.
		submit.performClick();
		assertEquals(GlobalInfo.getString("sys_sign_no_signed"), ShadowToast.getTextOfLatestToast());
		File file = new File(FileUtils.getFilePath("sign"), "sign_u001.png");
		assertFalse(file.exists());

		View pad = signView(sign);
		long t = SystemClock.uptimeMillis();
		// A stroke from (20,20) to (100,100). Pixel (60,60) lies on it.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		submit.performClick();
		assertTrue(dark(BitmapFactory.decodeFile(file.getPath()).getPixel(60, 60)));
		assertTrue(sign.isFinishing());
		// With returnImagePath set, the saved file's path comes back in the result.
		assertEquals(file.getAbsolutePath(), shadowOf(sign).getResultIntent().getStringExtra("signImagePath"));

		SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
		View saved = signView(again);
		Bitmap shown = Bitmap.createBitmap(saved.getWidth(), saved.getHeight(), Bitmap.Config.ARGB_8888);
		saved.draw(new Canvas(shown));
		assertTrue(dark(shown.getPixel(60, 60)));
		// (20,100) is off the stroke, so the reopened pad must leave it light.
		assertFalse(dark(shown.getPixel(20, 100)));

		// a long press clears the pad, and the empty pad never overwrites the saved signature
		assertEquals(GlobalInfo.getString("sys_sign_clear"), ShadowToast.getTextOfLatestToast());
		long down = SystemClock.uptimeMillis();
		saved.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 60, 0));
		// Idles past the long-press timeout so the long press fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		saved.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 60, 0));
		saved.draw(new Canvas(shown));
		assertFalse(dark(shown.getPixel(60, 60)));
		CoreFlowTest.view(again, "sign$btn_submit").performClick();
		assertEquals(GlobalInfo.getString("sys_sign_no_signed"), ShadowToast.getTextOfLatestToast());
		assertTrue(dark(BitmapFactory.decodeFile(file.getPath()).getPixel(60, 60)));
	}

	private static View signView(Activity sign) {
		View pad = ((LinearLayout) CoreFlowTest.view(sign, "signMain")).getChildAt(0);
		// The pad must be larger than 100×100 so the touch coordinates used fall inside it.
		assertTrue("the pad is laid out", pad.getWidth() > 100 && pad.getHeight() > 100);
		return pad;
	}

	/**
	 * Dark means every channel is below 128, whatever the alpha.
	 */
	private static boolean dark(int pixel) {
		return Color.red(pixel) < 128 && Color.green(pixel) < 128 && Color.blue(pixel) < 128;
	}

	private static String file(String name, String text) throws Exception {
		File file = new File(AppDriver.app().getFilesDir(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getAbsolutePath();
	}

	private static void row(AttachmentBO bo, String id, String businessId, String path) {
		AttachmentVO vo = new AttachmentVO();
		vo.attachId = id;
		vo.attachName = new File(path).getName();
		vo.businessDataId = businessId;
		vo.businessType = "doc";
		vo.localPath = path;
		// "0" marks a row not yet uploaded.
		vo.isUpload = "0";
		bo.add(vo);
	}

	@Test
	public void attachmentsUploadDownloadAndDelete() throws Exception {
		AttachmentBO bo = new AttachmentBO();
		row(bo, "a1", "b1", file("f1.txt", "one"));
		row(bo, "a2", "b1", file("f2.txt", "two"));
		row(bo, "a3", "b1", file("f3.txt", "three"));
		row(bo, "a4", "b2", file("f4.txt", "four"));

		bo.upload("a1", AppDriver.app());
		// Once a row is marked uploaded, uploading it again sends nothing.
		bo.upload("a1", AppDriver.app());
		List<MopServer.Upload> uploads = server.getUploads();
		assertEquals(1, uploads.size());
		assertEquals("b1", uploads.get(0).fields.get("businessDataId"));
		assertEquals("doc", uploads.get(0).fields.get("type"));
		assertEquals("one", new String(uploads.get(0).files.get(0).bytes, StandardCharsets.UTF_8));
		assertEquals("1", bo.get("a1").isUpload);

		// The batch sends only b1's rows not yet uploaded (a2, a3), as two files in a single
		// request.
		bo.uploadBatch("b1", AppDriver.app());
		uploads = server.getUploads();
		assertEquals(2, uploads.size());
		assertEquals("b1", uploads.get(1).fields.get("businessDataId"));
		assertEquals("f2.txt", uploads.get(1).files.get(0).fileName);
		assertEquals("f3.txt", uploads.get(1).files.get(1).fileName);
		assertEquals(2, uploads.get(1).files.size());
		List<AttachmentVO> rows = bo.listByBusinessId("b1");
		assertEquals(3, rows.size());
		for (AttachmentVO vo : rows) assertEquals("1", vo.isUpload);

		bo.download("att001", AppDriver.app());
		String notice = new String(Files.readAllBytes(new File(FileUtils.getFilePath("attachment"), "meeting-notice.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(notice.startsWith("关于召开"));

		// Deleting b1 removes its rows and their local files, while b2's row and file stay.
		bo.deleteBatch("b1");
		assertTrue(bo.listByBusinessId("b1").isEmpty());
		assertFalse(new File(AppDriver.app().getFilesDir(), "f1.txt").exists());
		assertNotNull(bo.get("a4"));
		assertTrue(new File(AppDriver.app().getFilesDir(), "f4.txt").exists());
	}

	@Test
	public void cameraReadsTheUriWhenTheExtrasHoldNoThumbnail() throws Exception {
		ModuleGroup group = Robolectric.buildActivity(ModuleGroup.class).setup().get();
		group.startCamera("p3", false, "b3", "tag3", null);
		CameraActivity camera = camera(group);
		File shot = new File(AppDriver.app().getCacheDir(), "IMG_0002.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// No "data" thumbnail here, so the photo must be read from the uri.
		answer(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)).putExtra("output", Uri.fromFile(shot)));
		returnTo(group, camera);
		assertEquals(photo("p3.jpg").getAbsolutePath() + "|p3.jpg", group.photo);
		assertEquals(64, BitmapFactory.decodeFile(photo("p3.jpg").getPath()).getWidth());
	}

	@Test
	public void signatureFileThatIsNoImageOpensBlankAndAFailedSaveIsNoSuccess() throws Exception {
		File file = new File(FileUtils.getFilePath("sign"), "sign_u001.png");
		file.getParentFile().mkdirs();
		// An empty file is no image, so the pad opens blank instead of failing.
		file.createNewFile();
		Intent intent = new Intent(AppDriver.app(), SignActivity.class).putExtra("returnImagePath", true);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		// Removed after the activity has read it. The directory below then makes the save fail.
		file.delete();
		file.mkdir(); // the file's place can no longer be written
		View pad = signView(sign);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		CoreFlowTest.view(sign, "sign$btn_submit").performClick();
		// A failed save must not show the success toast or close the screen.
		assertFalse(GlobalInfo.getString("sys_sign_save_successed").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sign.isFinishing());
	}
}
