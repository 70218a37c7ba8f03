package com.dortalio.neo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dortalio.neo.backend.BackEnd;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh stand-in back end on the server_url port for each test, and waits for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		backEnd = new BackEnd().start(Uri.parse(url).getPort());
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/** The seed agent in the back end's state. */
	JsonObject agent() {
		return backEnd.data.getAsJsonArray("agents").get(0).getAsJsonObject();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds (requests run on real background threads). */
	public static void await(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Logs the seed agent in through the login screen; returns once the session is stored. */
	public static LoginActivity logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etuid)).setText("agent1");
		((EditText) login.findViewById(R.id.etpass)).setText("Pass@123");
		login.findViewById(R.id.button_login).performClick();
		await(() -> !login.getSharedPreferences("app_prefs", 0).getString("mToken", "").isEmpty());
		return login;
	}

	/** Logs the seed agent in and returns its home once the balance is shown. */
	public static DortalioHome home() throws Exception {
		DortalioHome home = next(logIn(), DortalioHome.class);
		await(() -> home.strHint.isEmpty() && !LoginTest.text(home, R.id.text_workcapital).isEmpty());
		return home;
	}

	/** Logs the seed agent in and opens the screen of the home's tile. */
	public static <T extends Activity> T tile(int id, Class<T> type) throws Exception {
		DortalioHome home = home();
		home.findViewById(id).performClick();
		return next(home, type);
	}

	/** Waits for the activity to start another one and starts it the way the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] started = { null };
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
