/*
 * Keeps the locally stored list of external systems in step with a web service, and opens a stored
 * system either as a WebView page or as an Android app. Syncing takes two calls:
 * upgrade(VersionVO, UserVO) fetches changes since the last update time and holds them in a field.
 * upgradeDB then writes those changes to the database in one transaction. viewWeb and startApk
 * look up a system by its code and append caller parameters, as query arguments or as intent
 * extras.
 */
package com.dradatro.framework.outsystem.bo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IDataHandler;
import com.dradatro.framework.base.SoftwareManager;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.outsystem.dao.OutSystemDAO;
import com.dradatro.framework.outsystem.vo.OutSystemVO;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.StringUtils;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OutSystemBO extends BaseBO<OutSystemVO, OutSystemDAO> implements IDataHandler {

    /**
     * Set from the time in a successful response and returned by getUpgradeTime.
     */
    private String upgradeTime;
    /**
     * Holds the fetched list between upgrade(VersionVO, UserVO) and upgradeDB.
     */
    private List<OutSystemVO> outSystemList;

    public OutSystemBO() {
        super();
        this.dao = new OutSystemDAO();
    }

    public OutSystemBO(SQLiteDatabase sqLiteDB) {
        super(sqLiteDB);
        this.dao = new OutSystemDAO();
    }

    @Override
    public String getUpgradeTime() {
        return upgradeTime;
    }

    @Override
    public boolean upgrade(VersionVO vo, UserVO userVO) {
        // The request is identified by the session's current user, not by the userVO argument.
        UserVO loginUserVO = Session.currUserVO;
        // With no version record, an empty lastUpdateTime is sent.
        String lastUpdateTime = (vo == null) ? "" : vo.updateTime;
        // 获取WebService返回结果
        TemplateData templateData = new TemplateData();
        templateData.putString("lastUpdateTime", lastUpdateTime);
        templateData.putString("clientType", GlobalInfo.CLIENT_TYPE);
        BaseWsResponse response = new WsCaller<BaseWsResponse>(templateData, loginUserVO.loginName,
                new OutSystemParser()).invoke("outSystemItem");
        // 请求是否成功或失败
        String faultCode = response.getFaultCode();
        // Any non-empty fault code returns false, leaving upgradeTime and the held list as they
        // were.
        if (!TextUtils.isEmpty(faultCode)) {
            return false;
        }
        this.upgradeTime = response.getTime();
        @SuppressWarnings("unchecked") List<OutSystemVO> outSystemList = (List<OutSystemVO>) response
                .getHashMap().get("outSystemList");
        // An empty or missing list leaves the previously held list in place.
        if (outSystemList != null && outSystemList.size() > 0) {
            this.outSystemList = outSystemList;
        }
        return true;
    }

    /**
     * 将upgrade函数获取到的VO保存到数据库中
     */
    public boolean upgrade(List<OutSystemVO> outSystemList) {
        try {
            if (outSystemList != null && outSystemList.size() > 0) {
                beginTransaction();
                for (OutSystemVO itemVO : outSystemList) {
                    // An isValid of "0" removes the stored row by systemCode; otherwise the item
                    // updates an existing row or is added as a new one.
                    if ("0".equals(itemVO.isValid)) {
                        delete(itemVO.systemCode);
                    } else if (exits(itemVO.systemCode)) {
                        update(itemVO);
                    } else {
                        add(itemVO);
                    }
                }
                // The transaction is marked successful only when every item has been processed
                // without an exception.
                setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            Logger.error("data_update", e, "更新外系统信息异常！");
            return false;
        } finally {
            // Runs on every path, including an empty list and a caught exception.
            endTransaction();
            close();
        }
    }

    /**
     * 跳转外系统，内嵌WebView控件形式；系统编码未登记时返回null
     */
    public WebView viewWeb(Context context, String systemCode, Map<String, String> parameterMap) {
        // Systems that are not registered give null and no WebView is created.
        final OutSystemVO vo = get(systemCode);
        if (vo == null) {
            return null;
        }
        WebView webview = new WebView(context);
        // 支持网页javascript脚本
        webview.getSettings().setJavaScriptEnabled(true);
        // The stored uri plus parameters is built the same way as in AbstractWebKit.initWebView.
        StringBuilder urlBuf = new StringBuilder(vo.uri);
        if (parameterMap != null && parameterMap.size() > 0) {
            if (vo.uri.indexOf("?") <= -1) {
                urlBuf.append("?");
            } else {
                urlBuf.append("&");
            }
            int i = 0;
            for (Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
                 it.hasNext(); i++) {
                if (i > 0) {
                    urlBuf.append("&");
                }
                Map.Entry<String, String> entry = it.next();
                urlBuf.append(entry.getKey());
                urlBuf.append("=");
                urlBuf.append(StringUtils.trimToEmpty(entry.getValue()));
            }
        }
        webview.loadUrl(urlBuf.toString());
        // Clicked links are loaded again in the same view instead of leaving the app.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重载新的URL
                view.loadUrl(url);
                return true;
            }
        });
        return webview;
    }

    /**
     * 跳转外系统，APK系统直接打开形式
     */
    public void startApk(final Activity activity, String systemCode, Map<String, String> parameterMap,
                         int requestCode) {
        final OutSystemVO vo = get(systemCode);
        if (vo == null || TextUtils.isEmpty(vo.uri)) {
            return;
        }
        // A uri of the form "pkg@.Cls", for example "com.a.b@.Main", targets the component
        // ComponentName("com.a.b", "com.a.b.Main"). A uri without "@" is used whole as the intent
        // action.
        String[] uriArr = vo.uri.split("@");
        try {
            Intent intent = new Intent();
            if (uriArr.length >= 2) {
                intent.setComponent(new ComponentName(uriArr[0], uriArr[0] + uriArr[1]));
            } else {
                intent.setAction(vo.uri);
            }
            if (parameterMap != null && parameterMap.size() > 0) {
                for (Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
                     it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    // Each parameter goes in as a string extra, trimmed, with null turned into an
                    // empty string.
                    intent.putExtra(entry.getKey(), StringUtils.trimToEmpty(entry.getValue()));
                }
            }
            // A requestCode of -1 starts the activity without expecting a result.
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            // Any failure while starting the activity shows a question dialog; confirming it
            // installs the app from the stored downloadUrl and parameter.
            DialogUtil.displayQuestion(activity, GlobalInfo.getString("system_tip"),
                    String.format(GlobalInfo.getString("sys_uninstall_tip"), vo.systemName), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SoftwareManager(activity).installOtherApk(vo.downloadUrl, vo.parameter, vo.systemName);
                        }
                    }, null);
        }
    }

    @Override
    public boolean upgradeDB() {
        // With nothing fetched, the list is null and the call returns true without writing.
        return upgrade(outSystemList);
    }
}
