/*
 * Walks the account screens from login through home. It covers the empty-field and wrong-password
 * checks, the undertaking a first-time agent must accept, the forced and forgotten password paths,
 * the contact dialog, log out and the upgrade prompt. submit builds a fresh login screen, types
 * the credentials and clicks Login, and popup reads the message of the Popup a screen opens next.
 * HomeTest imports both, along with type, text and appPrefs. Outcomes are checked through the
 * app_prefs preferences, the token in particular, and through back end state such as its otps map.
 */
package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.neo.admin.AdminActivity;
import com.dortalio.neo.admin.ChangePassActivity;
import com.dortalio.neo.backend.BackEnd;
import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.forgetpassword.USerQAActivity;
import com.dortalio.neo.forgetpassword.UserIdActivity;
import com.suv.crypto.SampleAuthToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs: log in, undertaking, forced and forgotten password, contact, log out, upgrade. */
public class LoginTest extends AppTest {

	/**
	 * setText goes straight to the field, so no key events or focus changes are simulated.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A login screen on which the user id and password were entered and Login clicked. */
	static LoginActivity submit(String userId, String password) {
		// Each call builds a new LoginActivity, so a test can submit several times without
		// touching earlier screens.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etuid, userId);
		type(login, R.id.etpass, password);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** The message of the Popup the activity opens next. */
	static String popup(Activity from) throws Exception {
		return text(next(from, Popup.class), R.id.txtforgdesc);
	}

	static SharedPreferences appPrefs() {
		// Mode 0 is MODE_PRIVATE, the app's own preference file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0);
	}

	@Test
	public void launcherOpensLoginAndAsksForTheUserId() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dortalio.neo");
		// The package's launcher Intent must resolve to LoginActivity.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// With nothing typed, Login answers with a Popup about the empty user id.
		login.findViewById(R.id.button_login).performClick();
		Popup popup = next(login, Popup.class);
		assertEquals("User ID cannot be empty", ((TextView) popup.findViewById(R.id.txtforgdesc)).getText().toString());
	}

	@Test
	public void seedAgentLogsInAndHomeOpens() throws Exception {
		LoginActivity login = logIn();
		assertEquals("RET9001", appPrefs().getString("mOrgCode", ""));
		// The token is SampleAuthToken.encrypt over the organisation id, user id, password and one
		// more value, so it changes when the password does. The plain password and security answer
		// are not kept in the preferences.
		assertEquals(SampleAuthToken.encrypt("9001", "agent1", "Pass@123", "501"), appPrefs().getString("mToken", ""));
		assertFalse(appPrefs().contains("mPassword") || appPrefs().contains("mAns"));
		// A successful login starts home and finishes the login screen.
		next(login, DortalioHome.class);
		assertTrue(login.isFinishing());
		// the last user id is filled in next time
		assertEquals("agent1", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.etuid));
	}

	@Test
	public void wrongOrMissingPasswordIsRefused() throws Exception {
		assertEquals("Invalid user id or password", popup(submit("agent1", "Pass@124")));
		// A blank password counts as empty, and after both failures no token was saved.
		assertEquals("Password cannot be empty", popup(submit("agent1", " ")));
		assertEquals("", appPrefs().getString("mToken", ""));
	}

	@Test
	public void firstLoginAsksForTheUndertaking() throws Exception {
		// agent2 has not yet accepted the undertaking, so login stops there.
		LoginActivity login = submit("agent2", "First@123");
		UndertakingActivity undertaking = next(login, UndertakingActivity.class);
		// Decline cancels and leaves login open for another try.
		undertaking.findViewById(R.id.btnDecline).performClick();
		assertTrue(undertaking.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(undertaking).getResultCode());
		assertFalse(login.isFinishing());

		login.findViewById(R.id.button_login).performClick();
		undertaking = next(login, UndertakingActivity.class);
		// With the back end stopped, Accept cannot be recorded and a Popup appears. The back end
		// is restarted on BackEnd.PORT before the third try.
		backEnd.stop();
		undertaking.findViewById(R.id.btnAccept).performClick();
		next(undertaking, Popup.class);
		backEnd.start(BackEnd.PORT);
		login.findViewById(R.id.button_login).performClick();
		undertaking = next(login, UndertakingActivity.class);
		undertaking.findViewById(R.id.btnAccept).performClick();
		// undertaking is reassigned above, so the lambda needs an effectively final copy.
		UndertakingActivity accepting = undertaking;
		await(accepting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(undertaking).getResultCode());
		// Robolectric does not deliver the result by itself, so it is handed to login with the
		// undertaking's Intent and result data.
		shadowOf(login).receiveResult(undertaking.getIntent(), Activity.RESULT_OK, shadowOf(undertaking).getResultIntent());
		next(login, DortalioHome.class);
		// the back end keeps the acceptance: the next login goes straight home
		next(submit("agent2", "First@123"), DortalioHome.class);
	}

	@Test
	public void forcedPasswordChangeBeforeHome() throws Exception {
		// agent3 is sent straight to the change screen with src forcefully, where a security
		// question and answer are also asked.
		ChangePassActivity change = next(submit("agent3", "Temp@123"), ChangePassActivity.class);
		assertEquals("forcefully", change.getIntent().getStringExtra("src"));
		Spinner questions = (Spinner) change.findViewById(R.id.questiondd);
		assertEquals("In which city were you born?", questions.getItemAtPosition(1));
		questions.setSelection(1);
		type(change, R.id.editchangepassoldpass, "Temp@999");
		type(change, R.id.editchangepassnewpass, "Mine@456");
		type(change, R.id.editchangepassreenterpass, "Mine@456");
		change.findViewById(R.id.btnchangepassSubmit).performClick();
		// A blank answer is reported even though the old password is also wrong, so the answer is
		// checked first.
		assertEquals("Answere can not be blank", popup(change));
		type(change, R.id.editqans, "Chennai");
		change.findViewById(R.id.btnchangepassSubmit).performClick();
		assertEquals("Old password is incorrect", popup(change));

		type(change, R.id.editchangepassoldpass, "Temp@123");
		change.findViewById(R.id.btnchangepassSubmit).performClick();
		// Success renews the token with the new password and goes on to home, whose balance for
		// this agent is 5,000.00.
		String token = SampleAuthToken.encrypt("9003", "agent3", "Mine@456", "503");
		await(() -> token.equals(appPrefs().getString("mToken", "")));
		DortalioHome home = next(change, DortalioHome.class);
		await(() -> text(home, R.id.text_workcapital).equals("\u20B9 5,000.00"));

		assertEquals("Invalid user id or password", popup(submit("agent3", "Temp@123")));
		next(submit("agent3", "Mine@456"), DortalioHome.class);
		// At the next login, the question chosen at position 1 comes back as "2", and the answer
		// sits in the application's map under secretAns.
		assertEquals("2", appPrefs().getString("mSecQuest", ""));
		assertEquals("Chennai", ((AppDortalio) RuntimeEnvironment.getApplication()).getMap().get("secretAns"));
	}

	@Test
	public void forgottenPasswordIsMailedForTheRightAnswer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textview_forgotPassword).performClick();
		UserIdActivity userId = next(login, UserIdActivity.class);
		type(userId, R.id.txtUserId, "agent1");
		userId.findViewById(R.id.btnSubmit).performClick();
		USerQAActivity qa = next(userId, USerQAActivity.class);
		// The question screen starts without an ans extra and shows the user id and that agent's
		// question.
		assertNull(qa.getIntent().getStringExtra("ans"));
		assertEquals("agent1", text(qa, R.id.txtQaUserId));
		assertEquals("What is your favourite colour?", text(qa, R.id.txtquestion));
		type(qa, R.id.edtAnswer, "Blue");
		qa.findViewById(R.id.btnQaSubmit).performClick();
		Popup popup = next(qa, Popup.class);
		// A right answer replaces the password and files the new one in backEnd.otps under the
		// agent's mail address. After that, only the new password logs in.
		assertEquals("Your Password has been successfully sent to your registered email address",
				text(popup, R.id.txtforgdesc));
		popup.findViewById(R.id.btnforgOk).performClick();
		next(popup, LoginActivity.class);
		assertEquals("Invalid user id or password", popup(submit("agent1", "Pass@123")));
		next(submit("agent1", backEnd.otps.get("asha@example.com")), DortalioHome.class);
	}

	@Test
	public void forgottenPasswordRefusesUnknownIdsAndWrongAnswers() throws Exception {
		UserIdActivity userId = Robolectric.buildActivity(UserIdActivity.class).setup().get();
		// An empty id and an unknown id give different messages.
		userId.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please enter valid User id", popup(userId));
		type(userId, R.id.txtUserId, "nobody");
		userId.findViewById(R.id.btnSubmit).performClick();
		assertEquals("User ID does not exist", popup(userId));

		type(userId, R.id.txtUserId, "agent1");
		userId.findViewById(R.id.btnSubmit).performClick();
		USerQAActivity qa = next(userId, USerQAActivity.class);
		// A blank and a wrong answer are both refused, no new password is filed, and the original
		// credentials still log in.
		qa.findViewById(R.id.btnQaSubmit).performClick();
		assertEquals("Answer cannot be blank", popup(qa));
		type(qa, R.id.edtAnswer, "red");
		qa.findViewById(R.id.btnQaSubmit).performClick();
		assertEquals("The answer to the security question is wrong", popup(qa));
		assertNull(backEnd.otps.get("asha@example.com"));
		logIn();
	}

	@Test
	public void contactIconOpensTheContactDialogOnLoginAndHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The number in the contact dialog starts a dial Intent with a tel URI, and close hides
		// the dialog. Home has the same contact button.
		login.findViewById(R.id.button_contact).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		assertTrue(contact.isShowing());
		contact.findViewById(R.id.queryno).performClick();
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		contact.findViewById(R.id.close).performClick();
		assertFalse(contact.isShowing());

		DortalioHome home = next(logIn(), DortalioHome.class);
		home.findViewById(R.id.button_contact).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOutClosesTheScreensAndShowsLogin() throws Exception {
		DortalioHome home = next(logIn(), DortalioHome.class);
		home.findViewById(R.id.nav_btn_manage_admin).performClick();
		AdminActivity admin = next(home, AdminActivity.class);
		admin.findViewById(R.id.button_logout).performClick();
		LogOut logOut = next(admin, LogOut.class);
		// No finishes only the log out prompt and leaves admin open.
		logOut.findViewById(R.id.btnno).performClick();
		assertTrue(logOut.isFinishing());
		assertFalse(admin.isFinishing());

		home.findViewById(R.id.button_logout).performClick();
		logOut = next(home, LogOut.class);
		// Yes returns to login and finishes every open screen: home, admin and the prompt.
		logOut.findViewById(R.id.btnyes).performClick();
		next(logOut, LoginActivity.class);
		// Same effectively final copy as in the undertaking test, since logOut was reassigned.
		LogOut yes = logOut;
		await(() -> home.isFinishing() && admin.isFinishing() && yes.isFinishing());
	}

	@Test
	public void loginFromAnOlderAppOpensTheUpgradePrompt() throws Exception {
		// With appVersion set to 1001 in the back end data, login hands over to the upgrade prompt
		// and finishes.
		backEnd.data.addProperty("appVersion", "1001");
		LoginActivity login = submit("agent1", "Pass@123");
		AppUpgradeActivity upgrade = next(login, AppUpgradeActivity.class);
		assertTrue(login.isFinishing());
		// Upgrade now opens the download address in a VIEW Intent and closes the prompt.
		upgrade.findViewById(R.id.btnupgradenow).performClick();
		Intent view = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://downloads.example/neo.apk", view.getDataString());
		assertTrue(upgrade.isFinishing());

		// Built directly, with no address given, the prompt shows the no_url message instead.
		upgrade = Robolectric.buildActivity(AppUpgradeActivity.class).setup().get();
		upgrade.findViewById(R.id.btnupgradenow).performClick();
		assertEquals(upgrade.getString(R.string.no_url), popup(upgrade));

		upgrade = Robolectric.buildActivity(AppUpgradeActivity.class).setup().get();
		// Later returns to the login screen and closes the prompt.
		upgrade.findViewById(R.id.btnupgardelater).performClick();
		next(upgrade, LoginActivity.class);
		assertTrue(upgrade.isFinishing());
	}
}
