/*
 * Checks the home screen and what hangs off it. This covers the greeting and balance, the eight
 * service tiles and which of them open a screen, the nav bar, the deposit popup, and the admin
 * area with its commission, ledger, password and tile-order settings. started and screen inspect
 * the Intent a click queues without creating that screen. next is used where a test must go on
 * working in the new screen, and it returns the started activity itself. tiles turns the four
 * two-slot rows into one list of ids so whole layouts compare at once, and admin is also used by
 * the deposit tests.
 */
package com.dortalio.neo;

import static com.dortalio.neo.LoginTest.appPrefs;
import static com.dortalio.neo.LoginTest.popup;
import static com.dortalio.neo.LoginTest.submit;
import static com.dortalio.neo.LoginTest.text;
import static com.dortalio.neo.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.neo.admin.AdminActivity;
import com.dortalio.neo.admin.ChangePassActivity;
import com.dortalio.neo.admin.CommissionEarnedActivity;
import com.dortalio.neo.admin.SettingHomeActivity;
import com.dortalio.neo.aeps.AEPSBaseActivity;
import com.dortalio.neo.domestic_remit.DRSBaseActivity;
import com.dortalio.neo.util.AppUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.suv.crypto.SampleAuthToken;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, its service tiles, the nav bar and the admin area. */
public class HomeTest extends AppTest {

	/**
	 * Opens the admin area with the nav bar's admin button and returns the started AdminActivity.
	 */
	static AdminActivity admin(DortalioHome home) throws Exception {
		home.findViewById(R.id.nav_btn_manage_admin).performClick();
		return next(home, AdminActivity.class);
	}

	/** The Intent the activity starts next (its screen is not started). */
	static Intent started(Activity from) throws Exception {
		// A one-element array lets the lambda keep the Intent it polls for. getNextStartedActivity
		// removes each Intent it returns, so successive calls to started take the queued Intents
		// in turn.
		final Intent[] started = { null };
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	static String screen(Intent started) {
		return started.getComponent().getClassName();
	}

	/**
	 * Rows are read top to bottom and slots left to right, so eight entries come back. A slot that
	 * is not visible reads as -1, and a row with other than two children fails the test.
	 */
	static List<Integer> tiles(DortalioHome home) {
		List<Integer> ids = new ArrayList<Integer>();
		for (LinearLayout row : new LinearLayout[] { home.linRow1, home.linRow2, home.linRow3, home.linRow4 }) {
			assertEquals(2, row.getChildCount());
			for (int i = 0; i < row.getChildCount(); i++) {
				ids.add(row.getChildAt(i).getVisibility() == View.VISIBLE ? row.getChildAt(i).getId() : -1);
			}
		}
		return ids;
	}

	@Test
	public void homeWelcomesTheAgentAndShowsTheBalance() throws Exception {
		DortalioHome home = home();
		assertEquals("Welcome Asha Verma (RET9001) ", text(home, R.id.text_welcome_user));
		assertEquals("Last Login : 01 Dec 2026 10:15 AM", text(home, R.id.txtlogin));
		assertEquals("\u20B9 25,000.00", text(home, R.id.text_workcapital));
		// The balance shown is also saved as the WorkingCapital preference, and the progress
		// indicator below is hidden by then.
		assertEquals(25000f, appPrefs().getFloat("WorkingCapital", 0), 0);
		assertEquals(View.GONE, home.findViewById(R.id.progress_status_dwc).getVisibility());

		// the back end answers only a valid session
		appPrefs().edit().putString("mToken", "stale").commit();
		// The home rebuilt with an unknown token shows the back end's refusal in a Popup.
		assertEquals("Invalid session", popup(Robolectric.buildActivity(DortalioHome.class).setup().get()));
	}

	@Test
	public void registeredTilesOpenTheirScreens() throws Exception {
		DortalioHome home = home();
		// Tile 120 leads and 102 closes the list, and no entry is -1, so all eight slots are in
		// use.
		assertEquals(Arrays.asList(120, 100, 101, 103, 104, 105, 106, 102), tiles(home));
		// Each web tile starts GEnWebActivity with its page name in resStr and sec 0.
		String[][] pages = { { "100", "mob" }, { "101", "dthoperator" }, { "103", "ele" }, { "105", "gas" } };
		for (String[] page : pages) {
			home.findViewById(Integer.parseInt(page[0])).performClick();
			Intent web = started(home);
			assertEquals(GEnWebActivity.class.getName(), screen(web));
			assertEquals(page[1], web.getStringExtra("resStr"));
			assertEquals(0, web.getIntExtra("sec", -1));
		}
		// Tiles 104 and 106 are shown, but the agent lacks their services, so a click only raises
		// a toast and queues no Intent.
		for (int unregistered : new int[] { 104, 106 }) {
			home.findViewById(unregistered).performClick();
			assertEquals("You are not registered for this service", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		// The remaining tiles and the AEPS card open native screens instead of a web page.
		home.findViewById(120).performClick();
		assertEquals(DRSBaseActivity.class.getName(), screen(started(home)));
		home.findViewById(102).performClick();
		assertEquals(CashCollectionActivity.class.getName(), screen(started(home)));
		home.findViewById(R.id.cardAEPS).performClick();
		assertEquals(AEPSBaseActivity.class.getName(), screen(started(home)));
	}

	@Test
	public void withoutMoneyTransferSevenTilesAndABlankSlot() throws Exception {
		// Dropping MoneyTransfer from the agent's services removes tile 120 altogether. The other
		// seven move up one slot, and the last slot reads -1.
		agent().getAsJsonArray("services").remove(new JsonPrimitive("MoneyTransfer"));
		DortalioHome home = home();
		assertEquals(Arrays.asList(100, 101, 103, 104, 105, 106, 102, -1), tiles(home));
		assertNull(home.findViewById(120));
		home.findViewById(104).performClick();
		assertEquals("You are not registered for this service", ShadowToast.getTextOfLatestToast());
		home.findViewById(101).performClick();
		assertEquals("dthoperator", started(home).getStringExtra("resStr"));
	}

	@Test
	public void navBarOpensTransactionsAdminAndTheWorkingCapitalPopup() throws Exception {
		DortalioHome home = home();
		// From home, transactions opens with sec 1 and an XML resp carrying the retailer id.
		home.findViewById(R.id.nav_btn_view_transaction_id).performClick();
		Intent trans = started(home);
		assertEquals(GEnWebActivity.class.getName(), screen(trans));
		assertEquals("trans", trans.getStringExtra("resStr"));
		assertEquals(1, trans.getIntExtra("sec", -1));
		assertTrue(trans.getStringExtra("resp").contains("<retId>RET9001</retId>"));
		AdminActivity admin = admin(home);
		admin.findViewById(R.id.nav_btn_home).performClick();
		Intent toHome = started(admin);
		assertEquals(DortalioHome.class.getName(), screen(toHome));
		// Home is reached from admin with FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing
		// home are cleared.
		assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// OK hands on to the deposit page; History has no deposit to show yet
		home.findViewById(R.id.nav_btn_dwc).performClick();
		await(() -> home.mPopUpWindow != null && home.mPopUpWindow.isShowing());
		View popup = home.mPopUpWindow.getContentView();
		// The popup writes the rupee sign with no space, unlike the home balance text.
		assertEquals("\u20B925,000.00", ((TextView) popup.findViewById(R.id.txtcurrDep)).getText().toString());
		// OK starts the deposit page and closes the popup.
		popup.findViewById(R.id.btnOk).performClick();
		Intent deposit = started(home);
		assertEquals(GEnWebActivity.class.getName(), screen(deposit));
		assertEquals("wcd", deposit.getStringExtra("resStr"));
		assertTrue(!home.mPopUpWindow.isShowing());

		home.findViewById(R.id.nav_btn_dwc).performClick();
		// History is pressed only once the popup shows again with strHint empty. With no deposits,
		// the screen it starts carries the empty-history message in desc.
		await(() -> home.mPopUpWindow.isShowing() && home.strHint.isEmpty());
		home.mPopUpWindow.getContentView().findViewById(R.id.btnhist).performClick();
		Intent history = started(home);
		assertEquals("No transactions available.", history.getStringExtra("desc"));

		// View transactions from another screen closes it
		admin = admin(home);
		admin.findViewById(R.id.nav_btn_view_transaction_id).performClick();
		assertEquals("trans", started(admin).getStringExtra("resStr"));
		// Unlike home, admin finishes itself when it hands over to transactions.
		assertTrue(admin.isFinishing());
	}

	@Test
	public void adminShowsCommissionLedgerContactAndSettings() throws Exception {
		// A commission dated today is added to the back end, and the balance is set to 1234567.89,
		// which must show grouped as ₹1,234,567.89.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		backEnd.list("commissions").add(JsonParser.parseString("{organizationId:'9001',date:'" + today + "',amount:'1234567.89'}"));
		agent().addProperty("workingCapital", "1234567.89");
		AdminActivity admin = admin(home());
		admin.findViewById(1001).performClick();
		CommissionEarnedActivity commission = next(admin, CommissionEarnedActivity.class);
		Date now = new Date();
		assertEquals("RET9001", text(commission, R.id.txtRetailer));
		// The from date is the first of this month and the to date is today, both passed through
		// AppUtils.getDate.
		assertEquals(AppUtils.getDate(new SimpleDateFormat("MM/01/yyyy").format(now)), text(commission, R.id.txtfrmDate));
		assertEquals(AppUtils.getDate(new SimpleDateFormat("MM/d/yyyy").format(now)), text(commission, R.id.txttoDate));
		// today's commission above and the seed's of this organisation from the first of this month to today
		String month = new SimpleDateFormat("yyyy-MM").format(now);
		// Dates are yyyy-MM-dd strings, so startsWith picks this month, and compareTo, which
		// orders such strings by date, drops days after today.
		double sum = 1234567.89;
		for (JsonElement e : JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/seed.json")))
				.getAsJsonObject().getAsJsonArray("commissions")) {
			JsonObject c = e.getAsJsonObject();
			String date = c.get("date").getAsString();
			if (c.get("organizationId").getAsString().equals("9001") && date.startsWith(month) && date.compareTo(today) <= 0) {
				sum += c.get("amount").getAsDouble();
			}
		}
		// Locale.US with %,.2f groups by commas with two decimals, e.g. 1234567.89 prints as
		// 1,234,567.89.
		assertEquals("\u20B9" + String.format(Locale.US, "%,.2f", sum), text(commission, R.id.txtCommision));
		commission.findViewById(R.id.nav_btn_dwc).performClick();
		// The popup is not held in a field here, so it is found as the application's latest popup
		// window.
		await(() -> shadowOf(commission.getApplication()).getLatestPopupWindow() != null);
		assertEquals("\u20B91,234,567.89", ((TextView) shadowOf(commission.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.txtcurrDep)).getText().toString());

		admin.findViewById(1002).performClick();
		Intent ledger = started(admin);
		assertEquals(GEnWebActivity.class.getName(), screen(ledger));
		assertEquals("ledger", ledger.getStringExtra("resStr"));
		// The ledger page gets sec 2 and a resp holding only the retailer id and mail address.
		assertEquals(2, ledger.getIntExtra("sec", -1));
		assertEquals("<root><retId>RET9001</retId><email>asha@example.com</email></root>", ledger.getStringExtra("resp"));

		// Tile 1004 shows a dialog in place, while 1005 starts the settings screen.
		admin.findViewById(1004).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		admin.findViewById(1005).performClick();
		assertEquals(SettingHomeActivity.class.getName(), screen(started(admin)));
	}

	@Test
	public void adminChangesThePassword() throws Exception {
		AdminActivity admin = admin(home());
		admin.findViewById(1003).performClick();
		ChangePassActivity change = next(admin, ChangePassActivity.class);
		assertEquals("RET9001", text(change, R.id.textchangepassretid));
		assertEquals(View.GONE, change.findViewById(R.id.qlin).getVisibility());
		type(change, R.id.editchangepassoldpass, "Pass@123");
		type(change, R.id.editchangepassnewpass, "Next@789");
		// The confirmation differs from the new password only in case, which already counts as a
		// mismatch.
		type(change, R.id.editchangepassreenterpass, "NEXT@789");
		change.findViewById(R.id.btnchangepassSubmit).performClick();
		assertEquals("New password and confirm password must be same", popup(change));
		type(change, R.id.editchangepassreenterpass, "Next@789");
		type(change, R.id.editchangepassoldpass, "Pass@000");
		change.findViewById(R.id.btnchangepassSubmit).performClick();
		assertEquals("Old password is incorrect", popup(change));

		type(change, R.id.editchangepassoldpass, "Pass@123");
		change.findViewById(R.id.btnchangepassSubmit).performClick();
		// On success the screen finishes and the stored token is rebuilt from the new password.
		// After that, the old password no longer logs in, while the new one reaches home.
		assertEquals("Your password has been changed successfully updated.Thank for using our services", popup(change));
		assertTrue(change.isFinishing());
		String token = SampleAuthToken.encrypt("9001", "agent1", "Next@789", "501");
		await(() -> token.equals(appPrefs().getString("mToken", "")));
		assertEquals("Invalid user id or password", popup(submit("agent1", "Pass@123")));
		next(submit("agent1", "Next@789"), DortalioHome.class);
		assertEquals("1", appPrefs().getString("mSecQuest", ""));
	}

	@Test
	public void settingsSaveTheTileOrderForTheNextHome() throws Exception {
		// home() is called first so the settings screen is built after a login.
		home();
		SettingHomeActivity settings = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.linearDR).getVisibility());
		// Domestic remittance is shown and ranked 1, and clicking its row leaves that rank
		// unchanged.
		assertEquals("1", text(settings, R.id.txtDr));
		settings.findViewById(R.id.lDr).performClick();
		assertEquals("1", text(settings, R.id.txtDr));
		assertEquals("2", text(settings, R.id.edt1));
		// An empty rank, and later a rank that repeats another, each make saving fail with the
		// uniqueness toast.
		type(settings, R.id.edt1, "");
		settings.findViewById(R.id.rmob).performClick();
		settings.findViewById(R.id.btnSaveSettings).performClick();
		assertEquals("Please enter unique value for each field", ShadowToast.getTextOfLatestToast());
		type(settings, R.id.edt1, "2");
		settings.findViewById(R.id.rmob).performClick();
		// With 2 typed, clicking the mobile row moves this field to 3.
		assertEquals("3", text(settings, R.id.edt1));
		settings.findViewById(R.id.btnSaveSettings).performClick();
		assertEquals("Please enter unique value for each field", ShadowToast.getTextOfLatestToast());
		// After the DTH row is clicked the ranks are distinct and saving succeeds.
		settings.findViewById(R.id.ldth).performClick();
		settings.findViewById(R.id.btnSaveSettings).performClick();
		assertEquals("Settings saved successfully", ShadowToast.getTextOfLatestToast());

		DortalioHome next = Robolectric.buildActivity(DortalioHome.class).setup().get();
		// A new home reads the saved order: 101 now comes before 100, and the rest stay where they
		// were.
		assertEquals(Arrays.asList(120, 101, 100, 103, 104, 105, 106, 102), tiles(next));
	}
}
