package com.dradatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.stub.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void reset() {
		// Clears state left by other tests, such as a saved user.
		AppDriver.reset();
	}

	@Test
	public void launcherWithNoSavedUserOpensLogin() {
		// An unreachable port, so any login attempt could not reach a server.
		GlobalInfo.setServiceURL("http://127.0.0.1:1");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Lets the launcher's delayed work run before its next activity is read.
		AppDriver.settle(300);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertNull("no login is tried without a user", AppDriver.dialog());
	}

	@Test
	public void submitChecksNameAndPassword() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText name = login.findViewById(GlobalInfo.getResourceId("login$et_loginName", "id"));
		EditText password = login.findViewById(GlobalInfo.getResourceId("login$et_passWord", "id"));
		name.setText("admin");
		// A name without a password is refused with a toast, and no screen is started.
		login.findViewById(GlobalInfo.getResourceId("login$btn_submit", "id")).performClick();
		assertEquals(GlobalInfo.getString("sys_login_denial"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		password.setText("123456");
		login.findViewById(GlobalInfo.getResourceId("login$btn_submit", "id")).performClick();
		// Login does not sign in itself. It hands the name and password to Launcher as extras.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
		assertEquals("admin", next.getStringExtra("loginName"));
		assertEquals("123456", next.getStringExtra("password"));
	}
}
