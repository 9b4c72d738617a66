/*
 * Lets the user change their password. Three text fields are read and checked on the UI thread,
 * and UserBO.chgPassword is called off the UI thread with the old and new values only when those
 * checks pass. validate stores the trimmed inputs in fields, so the background task sends exactly
 * the values that were checked. A fault code in the reply shows an error dialog; otherwise a
 * success dialog appears whose click listener finishes the activity.
 */
package com.dradatro.framework.system;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.StringUtils;

public class SysPassword extends BaseActivity {

	private EditText _et_old_password = null;// 定义旧密码
	private EditText _et_new_password = null;// 定义新密码
	private EditText _et_affirm_password = null;// 定义确认密码
	private Button _btn_submit = null;// 定义提交按钮

	private String _old_password = null;// 旧密码
	private String _new_password = null;// 新密码
	private String _affirm_password = null;// 确认密码

	private UserBO _userBO = new UserBO(null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because findViewById looks the views up in it.
		setContentView(GlobalInfo.getResourceId("sys_password", "layout"));
		initUI();
		setModuleTitle(
				GlobalInfo.getResourceId("title_sys_changPassword", "string"),
				false);
	}

	private void initUI() {
		_et_old_password = (EditText) findViewById(GlobalInfo.getResourceId(
				"password$et_old_psw", "id"));
		_et_new_password = (EditText) findViewById(GlobalInfo.getResourceId(
				"password$et_new_psw", "id"));
		_et_affirm_password = (EditText) findViewById(GlobalInfo
				.getResourceId("password$et_affirm_psw", "id"));
		_btn_submit = (Button) findViewById(GlobalInfo.getResourceId(
				"password$btn_submit", "id"));

		_btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs first and also refreshes the password fields, so nothing is sent
				// when it fails.
				if (!validate())
					return;

				// chgPassword calls the web service, so it runs in the background and the reply is
				// shown on the UI thread.
				new AsyncTask<Void, Void, BaseWsResponse>() {
					@Override
					protected BaseWsResponse doInBackground(Void... params) {
						return _userBO.chgPassword(_old_password,
								_new_password);
					}

					@Override
					protected void onPostExecute(BaseWsResponse resp) {
						// Any non-empty fault code counts as a failure and its description is
						// shown; a null or empty code counts as success.
						if (resp.getFaultCode() != null
								&& !"".equals(resp.getFaultCode())) {
							DialogUtil.displayError(SysPassword.this, "密码修改失败："
									+ resp.getFaultDesc(), null);
						} else {
							DialogUtil.displaySucess(SysPassword.this, "密码修改成功",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									});
						}
					}
				}.execute();

			}
		});

	}

	private boolean validate() {
		// Each input is trimmed before comparison, so " abc " and "abc" count as the same
		// password.
		_old_password = StringUtils.trimToEmpty(_et_old_password.getText()
				.toString());
		_new_password = StringUtils.trimToEmpty(_et_new_password.getText()
				.toString());
		_affirm_password = StringUtils.trimToEmpty(_et_affirm_password
				.getText().toString());

		// Both the old and the new password must be non-empty to go on; if either is empty, the
		// code falls through to the prompt at the end.
		if (!(TextUtils.isEmpty(_new_password) || TextUtils.isEmpty(_old_password))) {

			if (_new_password.equals(_old_password)) {
				Toast.makeText(this, "新密码与旧密码不能相同..", Toast.LENGTH_LONG)
						.show();
				return false;
			}

			// An empty confirmation with a non-empty new password ends here as a mismatch: new
			// "abc" with confirm "" returns false.
			if (_new_password.equals(_affirm_password)) {
				return true;
			} else {
				Toast.makeText(this, "新密码与确认密码不一致..", Toast.LENGTH_LONG)
						.show();
				return false;
			}
		}

		Toast.makeText(this, "请填写原始密码和新密码", Toast.LENGTH_LONG).show();
		return false;

	}
}
