/*
 * Opens the system camera as soon as the activity is created and stores the returned image as a
 * JPEG in a "photo" folder under FileUtils.getMemoryDirPath(). The file is named from the
 * "photoName" extra, or from a random UUID when that extra is missing. With preview on, the photo
 * is shown in an ImageView; tapping the image retakes it, and the upload button sends the file
 * through HttpCaller along with systemTag and businessDataId. With preview off, the activity
 * returns the file's absolute path and name to the caller right away. The photoFile and finished
 * fields are shared between the steps: finish() deletes the file unless finishPhotoAction has
 * marked it as returned.
 */
package com.dradatro.framework.system;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.iface.HttpCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.util.BitmapUtil;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.framework.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class CameraActivity extends BaseActivity implements View.OnClickListener{
	private ImageView takePhoto_imageView; //拍摄图片区
	private Button upLoad_button;//上传按钮
	/**
	 * Suffix counter used by getPhotoFile. It is never reset, so numbering continues across
	 * retakes.
	 */
	private int fileIndex=1;
	/**
	 * Stays false when the activity starts with no extras, because the default of true is applied
	 * only when the bundle is read.
	 */
	private boolean preView;
	private File photoFile;
	private Intent photoIntent;
	private HttpCaller httpCaller;
	private String photoType;
	private String businessDataId;
	private String systemTag;
	private String photoName;
	/**
	 * Set by finishPhotoAction so that finish() keeps the file handed to the caller; takePhoto
	 * clears it again.
	 */
	private boolean finished;
	int jpegQuality = 90;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			businessDataId = bundle.getString("businessDataId");
			photoType = bundle.getString("photoType");
			photoName = bundle.getString("photoName");
			systemTag = bundle.getString("systemTag");
			preView = bundle.getBoolean("preView",true);
		}
		// TextUtils.isEmpty treats a missing extra and an empty string the same, so both get a
		// UUID name.
		if(TextUtils.isEmpty(photoName)){
			photoName = UUID.randomUUID().toString();
		}
		// Without preview, no layout is set and the activity only waits for the camera result.
		if(preView) {
			initGUI();
		}
		takePhoto();
	}
	
	private void initGUI(){
		setContentView(GlobalInfo.getResourceId("sys_camera","layout"));
		setModuleTitle(GlobalInfo.getString("title_sys_camera"),false);
		
		takePhoto_imageView = (ImageView)this.findViewById(GlobalInfo.getResourceId("photoPreView","id"));
		takePhoto_imageView.setOnClickListener(this);
		upLoad_button = (Button)this.findViewById(GlobalInfo.getResourceId("btn_photoUpload","id"));
		upLoad_button.setOnClickListener(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = null;
		FileOutputStream fileoutputstream = null;
       // Matches the request code passed in takePhoto; other codes go straight to super.
       if(requestCode == 3202){
       	if (resultCode == RESULT_OK) {
       	    try{
       			Bundle extras = data.getExtras();
       			Uri photoUri = data.getData();
       			// On a retake, photoFile still points at the previous processed JPEG, so that file
       			// is removed before getPhotoFile picks a new one.
       			if (photoFile != null && photoFile.exists()) {//当使用photoUri方式拍照时，原始文件已经产生，所以需要删除。
       				photoFile.delete();
       			}
       			// Some camera apps return a small thumbnail in "data" and others only a URI, which is
       			// read when there is no thumbnail; the URI image is scaled to fit the screen.
       			if (extras != null) {
       				Logger.debug("extras: " + extras.toString());
       				photo = extras.getParcelable("data");
       			}
       			if (photo == null && photoUri != null) {
       				Logger.debug("photoUri: " + photoUri.getPath());
       				Logger.debug("拍照后原始图片大小: " + (new File(photoUri.getPath())).length() + "bytes");
       				// Both the width and the height come from the display, so a large camera image
       				// is reduced to roughly screen size before it is re-encoded.
       				final int viewWidth = BitmapUtil.getDisplay(this).getWidth();
       				final int viewHeight = BitmapUtil.getDisplay(this).getHeight();//按实际显示区域的大小进行处理
       				photo = BitmapUtil.getBitmapByPath(photoUri.getPath(),BitmapUtil.getOptions(photoUri.getPath()),viewWidth,viewHeight);
       			}
       			//把位图输出到指定的文件中
       			fileoutputstream = new FileOutputStream(getPhotoFile());
       			// Re-encoded as JPEG at jpegQuality (90), so the stored file is the processed
       			// image, not the camera original.
       			photo.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fileoutputstream);
       			Logger.debug("处理后位图图片大小:" + "Height " + photo.getHeight() + "   Width: " + photo.getWidth());
       			
       			// The stream is flushed and closed before the file is shown, uploaded or measured
       			// in finishPhotoAction.
       			fileoutputstream.flush();
       			fileoutputstream.close();
       	    }catch(Exception e){
       	        Logger.error("sys_error", e, "拍照异常");
       	        // Closes the stream opened before the failure so the file handle is released; an
       	        // error while closing is ignored.
       	        if (fileoutputstream != null) {
       	            try { fileoutputstream.close(); } catch (Exception closing) { }
       	        }
       	        // On failure nothing is shown; with preview off, the activity finishes with no
       	        // result, as when the capture is cancelled.
       	        if(!preView){
       	            finish();
       	        }
       	        return;
       	    }
       		// The bitmap is not recycled on this path because the ImageView keeps drawing it.
       		if(preView){
       			takePhoto_imageView.setImageBitmap(photo);//将位图设在到ImageView中
       		}
       		else{
       			// Without preview, only the file is returned, so the bitmap's memory is freed at
       			// once.
       			if(photo!=null && !photo.isRecycled()){
           			photo.recycle();
           		}
       			finishPhotoAction();
       		}
       	}
       else if(!preView){
       		// A cancelled capture with preview off ends the activity with no result; with preview
       		// on, the screen stays open for a retake.
       		finish();
       	}
       }
		super.onActivityResult(requestCode, resultCode, data);
   }
	
	@Override
	public void onClick(View v) {
		if(v == takePhoto_imageView){
			this.takePhoto();
		}
		else if(v == upLoad_button){
			this.uploadPhoto();
		}
	}
	
	@Override
	public void finish() {
		// An unsent preview photo is deleted when the screen closes; after a successful upload the
		// file is already gone.
		if(!finished && photoFile != null && photoFile.exists()){
			photoFile.delete();
		}
		super.finish();
	}

	private void takePhoto() {
		// Clears the flag so the file from this new capture is again deleted by finish() unless it
		// is returned.
		finished = false;
		if(photoIntent == null){
			photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The intent is built once and reused for every retake, so the extra is added only the
			// first time.
			photoIntent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, "0");
		}

		startActivityForResult(photoIntent, 3202);
	}

	/**
	 * Also sets photoFile as a side effect. For example, with photoName "abc" and abc.jpg present,
	 * it tries abc(1).jpg, then abc(2).jpg, until it finds a free name.
	 */
	private File getPhotoFile() {
		File dir = new File(FileUtils.getMemoryDirPath() + File.separator + "photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		photoFile = new File(dir, photoName + ".jpg");
		while (photoFile.exists()) {
			photoFile = new File(dir,photoName + "(" + Integer.toString(fileIndex++)+ ").jpg");
		}
		
		return photoFile;
	}
	
	private void finishPhotoAction(){
		// photoFile here is the file written by onActivityResult just before this call.
		Logger.debug("完成拍照,相片处理后JPG大小： " + photoFile.length() + "byte");
		finished = true;
		Intent i = new Intent();
		i.putExtra("absolutePath", photoFile.getAbsolutePath());
		i.putExtra("fileName", photoFile.getName());
		setResult(RESULT_OK, i);
		finish();
	}
	
	private void uploadPhoto(){
		// Covers both cases: no photo taken yet, or the photo already deleted after an upload.
		if(photoFile == null || !photoFile.exists()){
			Toast.makeText(this,GlobalInfo.getString("sys_camera_nophoto"),Toast.LENGTH_LONG).show();
			return;
		}
		
		Map<String,String> imageMap = new HashMap<String,String>();
		imageMap.put("tag", systemTag);
		imageMap.put("businessDataId", businessDataId);
		
		if(this.httpCaller == null){
			// Created on the first upload and reused for later ones.
			this.httpCaller = new HttpCaller(null);
		} 
		
		this.httpCaller.asyncUpload(imageMap,new String[]{photoFile.getAbsolutePath()},photoType,new UploadPhotoTaskHandler());
	}
	
	/**
	 * Shows a dialog the user cannot cancel while the upload runs, then reports the outcome from
	 * the result string.
	 */
	private class UploadPhotoTaskHandler extends BaseTaskHandler<Void,String>{
		private LoadingDialog loadingDialog;
		public void doPreExecute(){
			loadingDialog = new LoadingDialog(CameraActivity.this);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setLoadingName(GlobalInfo.getString("uploading"));
		}
		
		public void doPostExecute(String result){
			loadingDialog.dismiss();
			// Any result other than "OK" is appended to the failure message shown to the user.
			if("OK".equals(result)){
				// Deleting the local file means a second tap on upload shows the no-photo toast
				// instead of sending it again.
				photoFile.delete();
				takePhoto_imageView.setImageDrawable(null);
				DialogUtil.displaySucess(CameraActivity.this,  GlobalInfo.getString("upload_sucess"),null);
			}
			else{
				DialogUtil.displayError(CameraActivity.this,GlobalInfo.getString("upload_fail")+":"+result, null);
			}
		}
	};
}
