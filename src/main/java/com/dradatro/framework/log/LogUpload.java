/*
 * Lets the user upload stored log files one at a time from a list screen. onCreate reads the file
 * array, and the inner adapter shows each file's name and size with an upload button. A press
 * sends that file through HttpCaller.asyncUpload behind a blocking loading dialog. On an "OK"
 * reply the file is emptied or deleted, the directory is read again and the list refreshes. The
 * logFiles and item fields are shared by the activity, the adapter and the upload callback.
 */
package com.dradatro.framework.log;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.iface.HttpCaller;
import com.dradatro.framework.util.DateUtils;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.framework.util.StringUtils;
import com.dradatro.framework.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the files from FileUtils.getFileList(FileUtils.LOGPATH) and uploads them one at a time.
 */
public class LogUpload extends BaseActivity {
    
    private ListView itemListView;
    private ItemListAdapter itemListAdapter;
    private File[] logFiles;
    private File item;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GlobalInfo.getResourceId("sys_list", "layout"));
        
        setModuleTitle(GlobalInfo.getResourceId("title_sys_logUpload", "string"), false);
        Button btn = (Button) findViewById(GlobalInfo.getResourceId("sys_list_button", "id"));
        // The shared list layout has a button that this screen hides.
        btn.setVisibility(View.GONE);
        itemListView = (ListView) findViewById(GlobalInfo.getResourceId("sys_list_view", "id"));
        // getCount treats a null array as zero rows, so the list then shows nothing.
        logFiles = FileUtils.getFileList(FileUtils.LOGPATH);
        itemListAdapter = new ItemListAdapter(this);
        itemListView.setAdapter(itemListAdapter);
    }
    
    private class ItemListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private HttpCaller httpCaller;

        public ItemListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // One HttpCaller serves every upload started from this adapter.
            httpCaller = new HttpCaller(null);
        }

        @Override
        public int getCount() {
            if(logFiles != null){
                return logFiles.length;
            }else{
                return 0;
            }         
        }

        @Override
        public Object getItem(int position) {
            return logFiles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its child views are cached in the tag, while a recycled
            // row reuses the cached views.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(GlobalInfo.getResourceId("sys_log_item", "layout"), null);
                holder.itemName = (TextView) convertView.findViewById(GlobalInfo.getResourceId("logFileName", "id"));
                holder.itemSize = (TextView) convertView.findViewById(GlobalInfo.getResourceId("logFileSize", "id"));
                holder.uploadBut = (ImageButton) convertView.findViewById(GlobalInfo.getResourceId("logUploadBut", "id"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The item field is overwritten on every row render, which is why the click handler
            // assigns it again from its own captured position.
            item = logFiles[position];
            holder.itemName.setText(item.getName());
            holder.itemSize.setText(StringUtils.bytesTo(item.length()));
            
            holder.uploadBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured per listener, and getView replaces the
                    // listener each time it runs, so a button uploads the file of the row it
                    // currently shows.
                    item = logFiles[position];
                    Map<String, String> logMap = new HashMap<String, String>();
                    // The form field tag=log is sent along with the single file path.
                    logMap.put("tag", "log");
                    httpCaller.asyncUpload(logMap, new String[]{item.getAbsolutePath()}, null, new BaseTaskHandler<Void, String>() {
                        private LoadingDialog loadingDialog;
                        @Override
                        public void doPreExecute() {
                            loadingDialog = new LoadingDialog(LogUpload.this);
                            // The dialog is non-cancelable, so it stays up until doPostExecute
                            // dismisses it.
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                            loadingDialog.setLoadingName(GlobalInfo.getString("uploading"));
                        }

                        @Override
                        public void doPostExecute(String result) {
                            loadingDialog.dismiss();
                            // Only the exact string "OK" counts as success. Any other reply,
                            // including null, goes to the error dialog with the reply appended
                            // after a colon.
                            if ("OK".equals(result)) {
                                // 当天的日志仍在写入，只清空内容；其余日志直接删除
                                if (item.getName().indexOf(DateUtils.getDateString(new Date())) > -1) {
                                    // Opening a FileOutputStream without append truncates the file
                                    // to zero length. If that throws, the file is deleted instead.
                                    try {
                                        FileOutputStream fos = new FileOutputStream(item);
                                        fos.write("".getBytes());
                                        fos.close();
                                    } catch (Exception e) {
                                        item.delete();
                                    }
                                } else {
                                    item.delete();
                                }
                                // The directory is read again rather than one entry being removed,
                                // so the list matches the disk after a delete or a truncation.
                                logFiles = FileUtils.getFileList(FileUtils.LOGPATH);
                                itemListAdapter.notifyDataSetChanged();
                                DialogUtil.displaySucess(LogUpload.this, GlobalInfo.getString("sys_uploadLog_sucess"), null);
                            } else {
                                DialogUtil.displayError(LogUpload.this, GlobalInfo.getString("sys_uploadLog_fail") + ":" + result, null);
                            }
                        }
                    });
                }
            });
            return convertView;
        }

    }
    /**
     * Caches a row's views; getView stores it in each convertView's tag.
     */
    private final class ViewHolder {
        TextView itemName;
        TextView itemSize;
        ImageButton uploadBut;
    }
}
