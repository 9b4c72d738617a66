/*
 * Handles local user accounts through three paths: online login through the login web service,
 * offline login against the stored password, and password change and account deletion. Online
 * login saves or updates the returned user, sets Session.currUserVO and passes the returned menus
 * to MenuBO.upgrade. Offline login checks the local record instead. Deletion runs each class that
 * CallbackBO lists for clearAccount, then removes the user's menus and the user row. Methods that
 * bind the DAO through getDB call close in a finally block.
 */
package com.dradatro.framework.user.bo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IClearAccount;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.callback.bo.CallbackBO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.DomWsResponseParser;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.dao.UserDAO;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.DateUtils;

import java.util.List;
import java.util.Map;

public class UserBO extends BaseBO<UserVO, UserDAO> {

	public UserBO(SQLiteDatabase db) {
		super(db);
		dao = new UserDAO();
	}

	/**
	 * Binds the DAO to this BO's database for the lookup and calls close afterwards, even if the
	 * lookup throws.
	 */
	public UserVO findByLoginName(String loginName) {
		try {
			dao.setDB(getDB());
			return dao.findByLoginName(loginName);
		} finally {
			this.close();
		}

	}

	/** 登陆 */
	public BaseWsResponse login(String loginName, String password, String imsi, String imei, String phoneNum) {
		BaseWsResponse response = null;
		// Both checks come from GlobalInfo; in online mode without a network the reply is a
		// checkfailt fault and no call is made.
		if (GlobalInfo.OnlineOrOffline()) {// 联机模式
			if (GlobalInfo.getNetWorkStatus()) {// 网络连接正常
				// 登录
				TemplateData requestData = new TemplateData();
				requestData.putString("loginName", loginName);
				requestData.putString("password", password);
				requestData.putString("imsi", imsi);
				requestData.putString("imei", imei);
				requestData.putString("phoneNum", phoneNum);
				requestData.putString("clientType", GlobalInfo.CLIENT_TYPE);// 客户端类型

				// 调用登录webservice
				response = new WsCaller<>(requestData, loginName, new LoginParser()).invoke("login");

				// LoginParser stores userVO only when a user element arrived, so its presence
				// marks success.
				UserVO userVO = (UserVO) response.getHashMap().get("userVO");

				if (userVO != null) {// 登录成功
					userVO.versionMap = (Map) response.getHashMap().get("versionMap");
					userVO.lastLoginTime = response.getTime();
					// The password is stored only when non-empty; offline login later compares
					// against this stored value.
					if (!TextUtils.isEmpty(password)) {
						userVO.password = password;
					}
					// Inserts or updates depending on whether the userId already exists locally.
					if (!exits(userVO.userId)) {
						this.add(userVO);
					} else {
						this.update(userVO);
					}
					Session.currUserVO = userVO;// 登陆成功，所以确定用户

					// 保存菜单信息
					List<MenuVO> menuList = (List<MenuVO>) response.getHashMap().get("menuList");
					MenuBO menuBO = new MenuBO();
					menuBO.upgrade(userVO, menuList);

					Logger.info("login", "联线登录成功！");

				} else {// 登录失败
					// failtCode is copied into the response fault only when non-empty; code "0"
					// also deletes every local account.
					String failCode = (String) response.getHashMap().get("failtCode");
					if (!TextUtils.isEmpty(failCode)) {
						response.setFaultCode(failCode);
						response.setFaultDesc((String) response.getHashMap().get("failtDesc"));
					}
					if ("0".equals(failCode)) {
						deleteAllAccount();
					}
				}
			} else {// 网络连接异常
				response = new BaseWsResponse();
				response.setFaultCode("checkfailt");
				response.setFaultDesc(GlobalInfo.getString("sys_network_enabled"));
			}

		} else {// 离线模式
			UserVO userVO = findByLoginName(loginName);
			response = new BaseWsResponse();
			if (userVO == null) {
				response.setFaultCode("checkfailt");
				response.setFaultDesc(GlobalInfo.getString("sys_login_noLocalAccount"));
			} else if (userVO.password == null || !userVO.password.equals(password)) {
				response.setFaultCode("checkfailt");
				response.setFaultDesc(GlobalInfo.getString("sys_login_passwordError"));
			} else {
				// Offline login stamps the device clock time, while online login uses the reply's
				// time.
				userVO.lastLoginTime = DateUtils.getCurrentDateTimeStr();
				this.update(userVO);
				Session.currUserVO = userVO;// 登陆成功，所以确定用户
				response.getHashMap().put("userVO", userVO);
				Logger.info("login", "离线登录成功！");
			}
		}

		return response;
	}

	/** 修改密码 */
	public BaseWsResponse chgPassword(String oldPassword, String newPassword) {
		TemplateData requestData = new TemplateData();
		// Needs a logged-in user, because Session.currUserVO is read without a null check.
		requestData.putString("loginName", Session.currUserVO.loginName);
		requestData.putString("oldPassword", oldPassword);
		requestData.putString("newPassword", newPassword);

		// 调用修改密码webservice
		BaseWsResponse response = new WsCaller<>(requestData, Session.currUserVO.loginName,
				new DomWsResponseParser(new BaseWsResponse())).invoke("changPassword");

		String status = (String) response.getHashMap().get("state");
		// State "1" means success and updates the stored password; any other non-empty state
		// becomes the fault code, with message as the description; a missing state leaves the
		// response unchanged.
		if (!TextUtils.isEmpty(status) && !"1".equals(status)) {
			response.setFaultCode(status);
			response.setFaultDesc((String) response.getHashMap().get("message"));
		} else if ("1".equals(status)) {
			Session.currUserVO.password = newPassword;
			this.update(Session.currUserVO);
			Logger.info("chgpsw", "修改密码成功！");
		}

		return response;
	}

	/** 删除指定账号 */
	public void deleteAccount(String loginName) {
		try {
			dao.setDB(getDB());
			UserVO user = dao.findByLoginName(loginName);
			if (user != null) {
				deleteAccount(user);
			}
		} finally {
			this.close();
		}
	}

	/** 删除本地所有账号 */
	public void deleteAllAccount() {
		try {
			dao.setDB(getDB());
			// Every local account is removed, each through the same callback and menu cleanup as a
			// single deletion.
			List<UserVO> userList = dao.getAll();
			if (userList != null && userList.size() > 0) {
				for (UserVO userVO : userList) {
					deleteAccount(userVO);
				}
			}
		} finally {
			this.close();
		}
	}

	/**
	 * Shared by both delete methods, which bind the DAO first and call close afterwards; callback
	 * failures are logged per class and do not stop the menu and user removal.
	 */
	private void deleteAccount(UserVO userVO) {
		CallbackBO callbackBO = new CallbackBO(getDB());
		String[] classList = callbackBO.find("clearAccount", "02");
		if (classList != null && classList.length > 0) {
			for (String className : classList) {
				try {
					// Each listed class must have a public no-argument constructor and implement
					// IClearAccount.
					IClearAccount clear = (IClearAccount) Class.forName(className).newInstance();
					clear.handle(userVO);
				} catch (Exception e) {
					Logger.error("clear_account", e, "执行清除帐号回调异常！");
				}
			}
		}

		// 删除用户保存的所有菜单项
		MenuBO menuBO = new MenuBO(this.getDB());
		menuBO.deleteUserMenu(userVO.userId);

		// 删除用户
		this.delete(userVO.userId);
	}
}
