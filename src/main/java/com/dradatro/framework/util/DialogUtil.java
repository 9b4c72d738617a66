package com.dradatro.framework.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dradatro.framework.Login;
import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.ExitSystemManager;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.view.CustomDialog;

/**
 * description: 自定义提示窗口工具类
 */
public class DialogUtil {

	/**
	 * desc 功能描述: 显示操作成功窗口
	 * 
	 * @param ctx 上下文对象
	 * @param message 提示信息
	 * @param confirmListener 确认响应
	 */
	public static void displaySucess(Context ctx, String message, OnClickListener confirmListener) {
		// The success, error and warning helpers differ only in the title icon; all are
		// non-cancelable and route through displayConfirm.
		displayConfirm(ctx, GlobalInfo.getResourceId("sys_confirm_tip", "drawable"), message, false, confirmListener);
	}

	/**
	 * desc 功能描述: 显示操作成功窗口
	 * 
	 * @param ctx 上下文对象
	 * @param messageView 界面提示信息
	 * @param messageHeight 界面提示信息高度
	 * @param confirmListener 确认响应
	 */
	public static void displaySucess(Context ctx, View messageView, int messageHeight,
			OnClickListener confirmListener) {
		displayConfirm(ctx,
				GlobalInfo.getResourceId("sys_confirm_tip", "drawable"), messageView,
				messageHeight, false, confirmListener);
	}

	/**
	 * desc 功能描述: 显示操作错误窗口
	 * 
	 * @param ctx 上下文对象
	 * @param message 提示信息
	 * @param confirmListener 确认响应
	 */
	public static void displayError(Context ctx, String message, OnClickListener confirmListener) {
		displayConfirm(ctx, GlobalInfo.getResourceId("sys_confirm_error", "drawable"), message, false,
				confirmListener);
	}
	
	/**
	 * desc 功能描述: 显示操作错误窗口
	 * 
	 * @param ctx 上下文对象
	 * @param messageView 界面提示信息
	 * @param messageHeight 界面提示信息高度
	 * @param confirmListener 确认响应
	 */
	public static void displayError(Context ctx, View messageView, int messageHeight,
			OnClickListener confirmListener) {
		displayConfirm(ctx, GlobalInfo.getResourceId("sys_confirm_error", "drawable"), messageView,
				messageHeight, false, confirmListener);
	}
	
	/**
	 * desc 功能描述: 显示操作警告窗口
	 * 
	 * @param ctx 上下文对象
	 * @param message 提示信息
	 * @param confirmListener 确认响应
	 */
	public static void displayWarn(Context ctx, String message, OnClickListener confirmListener) {
		displayConfirm(ctx, GlobalInfo.getResourceId("sys_confirm_alert", "drawable"), message, false,
				confirmListener);
	}
	
	/**
	 * desc 功能描述: 显示操作警告窗口
	 * 
	 * @param ctx 上下文对象
	 * @param messageView 界面提示信息
	 * @param messageHeight 界面提示信息高度
	 * @param confirmListener 确认响应
	 */
	public static void displayWarn(Context ctx, View messageView, int messageHeight,
			OnClickListener confirmListener) {
		displayConfirm(ctx,
				GlobalInfo.getResourceId("sys_confirm_alert", "drawable"), messageView,
				messageHeight, false, confirmListener);
	}

	/**
	 * desc 功能描述: 显示确认对话框
	 * 
	 * @param ctx 上下文对象
	 * @param iconId 图标
	 * @param message 提示信息
	 * @param cancelable true:可通过直接返回键关闭；false:cancelable设为false则点击菜单,点击app之外的其他界面将无效，不能通过按下Back按钮取消
	 * @param confirmListener 确认响应
	 */
	public static void displayConfirm(Context ctx, int iconId, String message,
			boolean cancelable, OnClickListener confirmListener) {
		// When the app is in the background no dialog is shown; the confirm listener runs at once
		// with a null view, so listeners must not use their View argument.
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx);
			alertDialog.setTitle(GlobalInfo.getString("system_tip"));
			alertDialog.setTitleIcon(iconId);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(cancelable);
			alertDialog.setPositiveButton(GlobalInfo.getString("define"), confirmListener);
			alertDialog.show();
		} else {
			// A null listener with the app in the background means the call does nothing at all.
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
		}
	}
	
	/**
	 * desc 功能描述: 显示带自定义界面的确认对话框
	 * 
	 * @param ctx 上下文对象
	 * @param iconId 图标
	 * @param messageView 界面提示信息
	 * @param messageHeight 界面提示信息高度
	 * @param cancelable true:可通过直接返回键关闭；false:cancelable设为false则点击菜单,点击app之外的其他界面将无效，不能通过按下Back按钮取消
	 * @param confirmListener 确认响应
	 */
	public static void displayConfirm(Context ctx, int iconId, View messageView, int messageHeight,
			boolean cancelable, OnClickListener confirmListener) {
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx, messageView);
			alertDialog.setTitle(GlobalInfo.getString("system_tip"));
			alertDialog.setTitleIcon(iconId);
			alertDialog.setCancelable(cancelable);
			// A height of zero or less keeps the dialog's default content height.
			if (messageHeight > 0)
				alertDialog.setDescHeight(messageHeight);
			alertDialog.setPositiveButton(GlobalInfo.getString("define"), confirmListener);
			alertDialog.show();
		} else {
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
		}
	}
	
	/**
	 * desc 功能描述: 显示提示/警告窗口
	 * 
	 * @param ctx 上下文对象
	 * @param title 标题
	 * @param message 提示信息
	 * @param cancelable true:可通过直接返回键关闭；false:cancelable设为false则点击菜单,点击app之外的其他界面将无效，不能通过按下Back按钮取消
	 * @param confirmListener 确认响应
	 * @return
	 */
	public static CustomDialog displayWarning(Context ctx, String title, String message,
			boolean cancelable, OnClickListener confirmListener) {
		// Returns null when the app is in the background, so callers holding the dialog must
		// null-check the result.
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(cancelable);
			alertDialog.setPositiveButton(GlobalInfo.getString("define"), confirmListener);
			alertDialog.show();
			return alertDialog;
		} else {
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
			return null;
		}
	}
	
	/**
	 * desc 功能描述: 显示带自定义界面的提示/警告窗口
	 * 
	 * @param ctx 上下文对象
	 * @param title 标题
	 * @param messageView 界面提示信息
	 * @param messageHeight 界面提示信息高度
	 * @param cancelable true:可通过直接返回键关闭；false:cancelable设为false则点击菜单,点击app之外的其他界面将无效，不能通过按下Back按钮取消
	 * @param confirmListener 确认响应
	 * @return
	 */
	public static CustomDialog displayWarning(Context ctx, String title, View messageView, int messageHeight,
			boolean cancelable, OnClickListener confirmListener) {
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx, messageView);
			alertDialog.setTitle(title);
			alertDialog.setCancelable(cancelable);
			alertDialog.setPositiveButton(GlobalInfo.getString("define"), confirmListener);
			// Unlike displayConfirm, the height is applied even when it is zero or negative.
			alertDialog.setDescHeight(messageHeight);
			alertDialog.show();
			return alertDialog;
		} else {
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
			return null;
		}
	}

	/**
	 * desc 功能描述: 显示可调整大小的提示/警告窗口
	 * 
	 * @param ctx 上下文对象
	 * @param title 标题
	 * @param message 提示信息
	 * @param descHeight 窗口内容描述高度
	 * @param confirmText 确认内容
	 * @param confirmListener 确认响应
	 * @param cancelListener 不确认响应
	 * @return CustomDialog
	 */
	public static CustomDialog displayResizeableQuestion(Context ctx, String title,
			String message, int descHeight, String confirmText,
			OnClickListener confirmListener, OnClickListener cancelListener) {
		// Cancel is not offered in the background: only the confirm listener fires, so the
		// question is treated as accepted.
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setDescHeight(descHeight);
			// Not cancelable, so the user must pick one of the two buttons; Back does nothing.
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(confirmText, confirmListener);
			alertDialog.setNegativeButton(GlobalInfo.getString("cancel"), cancelListener);
			alertDialog
					.show();
			return alertDialog;
		} else {
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
			return null;
		}
	}

	/**
	 * desc 功能描述: 显示问询窗口
	 * 
	 * @param ctx 上下文对象
	 * @param title 标题
	 * @param message 提示信息
	 * @param confirmListener 确认响应
	 * @param cancelListener 不确认响应
	 * @return CustomDialog
	 */
	public static CustomDialog displayQuestion(Context ctx, String title, String message,
			OnClickListener confirmListener, OnClickListener cancelListener) {
		// In the background the confirm branch runs automatically; the cancel listener is never
		// called there.
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(GlobalInfo.getString("define"), confirmListener);
			alertDialog.setNegativeButton(GlobalInfo.getString("cancel"), cancelListener);
			alertDialog.show();
			return alertDialog;
		} else {
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
			return null;
		}
	}
	
	/**
	 * desc 功能描述: 显示带自定义界面的问询窗口
	 * 
	 * @param ctx 上下文对象
	 * @param title 标题
	 * @param messageView 界面提示信息
	 * @param messageHeight 界面提示信息高度
	 * @param confirmListener 确认响应
	 * @param cancelListener 不确认响应
	 * @return CustomDialog
	 */
	public static CustomDialog displayQuestion(Context ctx, String title, View messageView,
			int messageHeight, OnClickListener confirmListener, OnClickListener cancelListener) {
		if (Session.getSession().isAppOnForeground(ctx)) {
			CustomDialog alertDialog = new CustomDialog(ctx, messageView);
			alertDialog.setTitle(title);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(GlobalInfo.getString("define"), confirmListener);
			alertDialog.setNegativeButton(GlobalInfo.getString("cancel"), cancelListener);
			alertDialog.setDescHeight(messageHeight);
			alertDialog.show();
			return alertDialog;
		} else {
			if (confirmListener != null) {
				confirmListener.onClick(null);
			}
			return null;
		}
	}

	/**
	 * desc 功能描述: 系统退出提示
	 * 
	 * @param ctx 上下文对象
	 * @param notifyMg NotificationManager
	 */
	public static void displayExist(final Context ctx, final NotificationManager notifyMg) {
		// Passes the exit title as the exit type; doExitSystem compares against this same string
		// to choose a full exit.
		displayQuestion(ctx, GlobalInfo.getString("sys_exit_title"), GlobalInfo.getString("sys_exit_confirm"), new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notifyMg != null) {
							notifyMg.cancelAll();
						}
						new ExitSystemManager(ctx, GlobalInfo.getString("sys_exit_title")).exitCallBack();
					}
				}, null);
	}

	/**
	 * desc 功能描述: 系统注销提示
	 * 
	 * @param ctx 上下文对象
	 * @param notifyMg NotificationManager
	 */
	public static void displayLogout(final Context ctx, final NotificationManager notifyMg) {
		// Session.currUserVO must be set before this is called, or reading loginName throws.
		displayQuestion(ctx, GlobalInfo.getString("sys_logout_title"),
				String.format(GlobalInfo.getString("sys_logout_confirm"), Session.currUserVO.loginName),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notifyMg != null) {
							notifyMg.cancelAll();
						}
						// Passing the logout title makes doExitSystem take the logout branch,
						// since it differs from the exit title.
						new ExitSystemManager(ctx, GlobalInfo.getString("sys_logout_title")).exitCallBack();
					}
				}, null);
	}

	/**
	 * desc 功能描述: 注销系统(在Login退出时需要调用)
	 * 
	 * @param context Context
	 */
	public static void logout(Context context) {
		Logger.info(Logger.LOG_LOGOUT, "注销操作成功！");
		// Clears the activity stack before opening Login so the user cannot go back into the
		// logged-in screens.
		BaseActivity.clear(false);
		Intent intent = new Intent(context, Login.class);
		context.startActivity(intent);
	}

	/**
	 * desc 功能描述: 完全退出系统
	 * 
	 * @param context Context
	 */
	public static void exit(Context context) {
		Logger.info(Logger.LOG_EXIT, "退出系统操作成功！");
		BaseActivity.exit();
	}

	/**
	 * desc 功能描述: 系统退出操作
	 * 
	 * @param ctx Context
	 * @param exitType String
	 */
	public static void doExitSystem(Context ctx, String exitType) {
		// Only the exact exit title, ignoring case, leads to a full exit; any other value, null
		// included, logs out.
		if (GlobalInfo.getString("sys_exit_title").equalsIgnoreCase(exitType)) {
			exit(ctx);
		} else {
			logout(ctx);
		}
	}

}
