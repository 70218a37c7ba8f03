package com.dortalio.neo.domestic_remit;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalio.neo.AppTest;
import com.dortalio.neo.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The money-transfer screens (DRSBaseActivity and its fragments) driven as a user would. */
public abstract class DrsTest extends AppTest {

	protected DRSBaseActivity drs;

	/** Logs the agent in and opens the money-transfer screens from the home tile. */
	protected void open() throws Exception {
		drs = tile(120, DRSBaseActivity.class);
	}

	/** The money-transfer screens afresh, at their menu. */
	protected void restart() {
		drs = Robolectric.buildActivity(DRSBaseActivity.class).setup().get();
	}

	protected Fragment current() {
		return drs.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
	}

	/** Waits for the fragment of this type to be shown. */
	protected <T extends Fragment> T shown(Class<T> type) throws Exception {
		await(() -> type.isInstance(current()) && current().getView() != null);
		return type.cast(current());
	}

	protected View view(int id) {
		return current().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected void click(int id) {
		view(id).performClick();
	}

	/** Picks the row of a list, as a tap on it does. */
	protected static void pick(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** The menu item of DRSFragment: 0 transfer money, 2 register new customer, 3 view transactions. */
	protected void menu(int position) throws Exception {
		shown(DRSFragment.class);
		pick((ListView) view(R.id.listDRSOptions), position);
	}

	/** Transfer Money with the sender's mobile. */
	protected void lookUp(String mobile) throws Exception {
		menu(0);
		shown(TransferMoneyValidationFragment.class);
		type(R.id.txtCustMobile, mobile);
		click(R.id.btnCustSubmit);
	}

	/** Waits for an alert (not a progress dialog), returns its message and closes it. */
	protected static String alert() throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.dismiss();
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** The view with this id in the popup window shown last. */
	protected static View popup(int id) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		return roots.get(roots.size() - 1).findViewById(id);
	}

	protected String string(int id) {
		return drs.getString(id);
	}

	protected JsonObject sender(String mobile) {
		for (JsonElement e : backEnd.data.getAsJsonArray("senders")) {
			if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Waits for an OTP to the mobile and takes it. */
	protected String otp(String mobile) throws Exception {
		await(() -> backEnd.otps.containsKey(mobile));
		return backEnd.otps.get(mobile);
	}
}
