/*
 * Shows the system settings screen and copies each change into GlobalInfo's shared preferences,
 * with one listener handling every preference. onCreate inflates the preference resource, then
 * looks up the preferences, then attaches this activity as their change listener, and each step
 * needs the one before it. Turning push on or off also switches the push alarm. The whole push
 * section is removed when GlobalInfo reports that there is no push module.
 */
package com.dradatro.framework.system;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.pushnotification.bo.PushNotificationService;

/**
 * 设置，主要存系统信息的一些配置
 */
public class SysPreference extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private PreferenceManager _manager = null;
	private EditTextPreference _sys_ws_ip = null;
	private CheckBoxPreference _sys_log_switch = null;
	private ListPreference _sys_log_day, _sys_log_level;
	private CheckBoxPreference _sys_push_switch;
	private ListPreference _sys_push_rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(GlobalInfo.getResourceId("sys_setting",
				"layout"));
		_manager = this.getPreferenceManager();
		getUIComponent();
		setListener();
	}

	/**
	 * Dispatches on the preference key; because it always returns true, the framework also stores
	 * the new value in the preference itself.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String key = preference.getKey();
		if (key.equals(GlobalInfo.SYS_WS_IP)) {
			// A blank address puts the default string resource back as the summary; any other
			// value is shown as typed.
			if (((String) newValue).trim().equals("")) {
				preference.setSummary(GlobalInfo.getResourceId("sys_ws_ip",
						"string"));
			} else {
				preference.setSummary(newValue.toString());
			}
		} else if (key.equals(GlobalInfo.SYS_LOG_SWITCH)) {
			// A check box delivers a Boolean, so only true or false reach these branches, and the
			// value is copied into GlobalInfo under the same key.
			if (newValue.equals(Boolean.valueOf(true))) {
				GlobalInfo.setBooleanSharedPre(GlobalInfo.SYS_LOG_SWITCH, true);
			} else if (newValue.equals(Boolean.valueOf(false))) {
				GlobalInfo.setBooleanSharedPre(GlobalInfo.SYS_LOG_SWITCH, false);
			}
		} else if (key.equalsIgnoreCase(GlobalInfo.SYS_LOG_DAY)) {
			GlobalInfo.setStringSharedPre(GlobalInfo.SYS_LOG_DAY, newValue.toString());
		} else if (key.equalsIgnoreCase(GlobalInfo.SYS_LOG_LEVAL)) {
			GlobalInfo
					.setStringSharedPre(GlobalInfo.SYS_LOG_LEVAL, newValue.toString());
		} else if (key.equalsIgnoreCase(GlobalInfo.SYS_PUSH_SWITCH)) {
			// A push change is stored first and then applied to the alarm through
			// switchPushService.
			if (newValue.equals(Boolean.valueOf(true))) {
				GlobalInfo.setBooleanSharedPre(GlobalInfo.SYS_PUSH_SWITCH, true);
				switchPushService(true);
			} else if (newValue.equals(Boolean.valueOf(false))) {
				GlobalInfo.setBooleanSharedPre(GlobalInfo.SYS_PUSH_SWITCH, false);
				switchPushService(false);
			}
		} else if (key.equalsIgnoreCase(GlobalInfo.SYS_PUSH_RATE)) {
			GlobalInfo.setStringSharedPre(GlobalInfo.SYS_PUSH_RATE, newValue.toString());
		}
		return true;
	}

	private void getUIComponent() {
		_sys_ws_ip = (EditTextPreference) _manager
				.findPreference(GlobalInfo.SYS_WS_IP);
		_sys_log_switch = (CheckBoxPreference) _manager
				.findPreference(GlobalInfo.SYS_LOG_SWITCH);
		_sys_log_day = (ListPreference) _manager.findPreference(GlobalInfo.SYS_LOG_DAY);
		_sys_log_level = (ListPreference) _manager
				.findPreference(GlobalInfo.SYS_LOG_LEVAL);
		// The push preferences are fetched before the removal below, so these fields are still set
		// when setListener attaches to them.
		_sys_push_switch = (CheckBoxPreference) this
				.findPreference(GlobalInfo.SYS_PUSH_SWITCH);
		_sys_push_rate = (ListPreference) this.findPreference(GlobalInfo.SYS_PUSH_RATE);

		// 如果没有推送模块，则将推送设置隐藏
		if (!GlobalInfo.isShowPush()) {
			this.getPreferenceScreen().removePreference(
					(PreferenceScreen) this
							.findPreference("sys_push$PreferenceScreen"));
		}

	}

	private void setListener() {
		_sys_ws_ip.setOnPreferenceChangeListener(this);
		_sys_log_switch.setOnPreferenceChangeListener(this);
		_sys_log_day.setOnPreferenceChangeListener(this);
		_sys_log_level.setOnPreferenceChangeListener(this);
		_sys_push_switch.setOnPreferenceChangeListener(this);
		_sys_push_rate.setOnPreferenceChangeListener(this);

	}

	/**
	 * A new PushNotificationService is built on the current Session for each change, and
	 * alarmSwitch receives the checked state.
	 */
	private void switchPushService(Boolean switcher) {
		PushNotificationService pushService = new PushNotificationService(
				Session.getSession());
		pushService.alarmSwitch(switcher);

	}

}
