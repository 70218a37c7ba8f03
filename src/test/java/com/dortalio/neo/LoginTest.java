package com.dortalio.neo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dortalio.neo.forgetpassword.Popup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void launcherOpensLoginAndAsksForTheUserId() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dortalio.neo");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		login.findViewById(R.id.button_login).performClick();
		Popup popup = next(login, Popup.class);
		assertEquals("User ID cannot be empty", ((TextView) popup.findViewById(R.id.txtforgdesc)).getText().toString());
	}

	@Test
	public void seedAgentLogsIn() throws Exception {
		LoginActivity login = logIn();
		assertEquals("RET9001", login.getSharedPreferences("app_prefs", 0).getString("mOrgCode", ""));
	}
}
