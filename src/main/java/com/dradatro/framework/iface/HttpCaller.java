package com.dradatro.framework.iface;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.ExceptionHandler;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP文件上传、下载
 */
public class HttpCaller {

    private static final String LINE_END = "\r\n";

    /**
     * 地址，为空时上传用系统上传地址，下载用系统下载地址
     */
    private String url;

    /**
     * 下载文件名(来自Content-Disposition)
     */
    private String fileName;

    public HttpCaller(String url) {
        this.url = url;
    }

    /**
     * multipart方式上传文件，返回服务端应答
     * @param fields 表单字段
     * @param filePaths 文件路径
     * @param type 文件类型，不为空时作为字段type上传
     */
    public String upload(Map<String, String> fields, String[] filePaths, String type) throws IOException {
        // A random UUID as the boundary makes it unlikely to occur inside any field or file bytes.
        String boundary = UUID.randomUUID().toString();
        // Only a null url falls back to the global upload address; an empty string is used as it
        // is.
        HttpURLConnection conn = (HttpURLConnection) new URL(url == null ? GlobalInfo.getUploadUrl() : url).openConnection();
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        // The boundary sent here must match every separator written below, or the server cannot
        // split the parts.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            // Parts go out in a fixed order: form fields, then the optional type field, then one
            // part per file.
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    writeField(out, boundary, field.getKey(), field.getValue());
                }
            }
            if (!TextUtils.isEmpty(type)) {
                writeField(out, boundary, "type", type);
            }
            // filePaths must not be null; an empty array sends only the fields and the closing
            // boundary.
            for (String filePath : filePaths) {
                File file = new File(filePath);
                out.writeBytes("--" + boundary + LINE_END);
                // Written as UTF-8 bytes because writeBytes keeps only the low byte of each char
                // and would garble non-ASCII names.
                out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END)
                        .getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                FileInputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                }
                finally {
                    // Closed in finally, so a failed copy still releases the file before the error
                    // propagates.
                    in.close();
                }
                out.writeBytes(LINE_END);
            }
            // The closing boundary ends with "--", which marks the end of the multipart body.
            out.writeBytes("--" + boundary + "--" + LINE_END);
        }
        finally {
            out.close();
        }
        // The response is read only after the request body is closed, which completes the upload.
        int code = conn.getResponseCode();
        // Any status other than 200 is an error, other 2xx codes included.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
        }
        return read(conn.getInputStream());
    }

    /**
     * 异步上传，doPostExecute得到应答或错误信息
     */
    public void asyncUpload(final Map<String, String> fields, final String[] filePaths, final String type,
            final BaseTaskHandler<Void, String> taskHandler) {
        // Success and failure both reach doPostExecute as a String: the server reply, or the error
        // message.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                taskHandler.doPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return upload(fields, filePaths, type);
                }
                catch (Exception e) {
                    Logger.error(Logger.LOG_UPLOAD, e, "上传文件失败");
                    return ExceptionHandler.getErrorMessage(e);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                taskHandler.doPostExecute(result);
            }
        }.execute();
    }

    /**
     * GET下载，返回已连接的HttpURLConnection
     * @param query 查询参数
     */
    public HttpURLConnection download(String query) throws IOException {
        // The query is appended after "?" unchanged, so the caller must already have encoded it.
        HttpURLConnection conn = (HttpURLConnection) new URL((url == null ? GlobalInfo.getDownloadUrl() : url) + "?" + query)
                .openConnection();
        conn.connect();
        String disposition = conn.getHeaderField("Content-Disposition");
        // The name is read from after "filename=", quotes removed, then URL-decoded, e.g.
        // attachment; filename="a%20b.txt" gives a b.txt.
        if (disposition != null && disposition.indexOf("filename=") > -1) {
            // 服务端对文件名做了URL编码
            fileName = URLDecoder.decode(disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim(), "UTF-8");
        }
        // Returned already connected; the caller reads its stream. Without the header, fileName
        // keeps the name from an earlier download.
        return conn;
    }

    public String getFileName() {
        return fileName;
    }

    private void writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
        out.writeBytes("--" + boundary + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
        // A null value is sent as an empty field rather than skipped.
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes(LINE_END);
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        // Loops until read returns -1; a read of 0 bytes just continues.
        while ((n = in.read(buf)) > -1) {
            out.write(buf, 0, n);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            copy(in, bos);
        }
        finally {
            in.close();
        }
        // The reply is always decoded as UTF-8, whatever charset the response declares.
        return bos.toString("UTF-8");
    }
}
