/*
 * Shows a transaction history screen. The user picks a date range and an optional ten-digit mobile
 * number, and ViewTransactionTask posts these as JSON to a remote service. It fills
 * transactionModelList, which CustomViewTransactionAdapter displays. Tapping a row opens a details
 * popup that copies that row into fragment fields and shows Refund, Cancel, Hold or Remove Hold
 * depending on the row's transfer mode and status. Each action chains AsyncTasks: ResendOTP asks
 * for a code and opens an OTP popup, ValidateCashoutTask first checks a mobile and passcode for
 * mode "3" cancels, and VerfiyTask submits the action and reruns the search when it succeeds.
 * Every task reads the token and user name from the "app_prefs" preferences, and reads the tran*
 * fields and popupWindow that the popups last set.
 */
package com.dortalio.neo.domestic_remit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.models.ViewTransactionModel;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewTransactionFragment extends Fragment {

    /**
     * Counter that guards the default date range, so the range is written only on the first
     * onCreateView of this instance. Because the instance is retained, the counter keeps its value
     * when the view is rebuilt, and later view creations skip the defaults.
     */
    private int i = 0;
    private int year, monthOfYear, dayOfMonth;
    private TextView lblFromDate, lblToDate, lblTransactionId, lblStatus;
    private Button btnFromDate, btnToDate, btnSearch;
    /**
     * Opened on each onCreateView from "app_prefs". Every task sends its mToken and mUserName
     * values, which fall back to an empty string when absent.
     */
    private SharedPreferences prefs;
    private ListView listTransaction;
    private EditText txtMob;
    /**
     * The details popup fills the tran* fields, custname, serviceCharge and mCashoutTransId from
     * the tapped row. ResendOTP, VerfiyTask and ValidateCashoutTask read them later, so they
     * always describe the row opened most recently. mobile is set by the search click and read by
     * ViewTransactionTask on its background thread.
     */
    private String mobile, mdialogType, tranId, tranDateTime, tranRecName, tranMode, tranAmount, tranStatus, tranRecMobile, custname, mCashoutTransId, serviceCharge;
    /**
     * Backing list for mAdapter. ArrayAdapter keeps this same list object, so mAdapter.clear()
     * empties it, and rows that ViewTransactionTask appends here appear after
     * notifyDataSetChanged.
     */
    ArrayList<ViewTransactionModel> transactionModelList;
    CustomViewTransactionAdapter mAdapter;
    /**
     * Holds the OTP entry popup opened last by ResendOTP or ValidateCashoutTask. VerfiyTask
     * dismisses it through this field, so a newer popup replaces the reference to an older one.
     */
    PopupWindow popupWindow;
    /**
     * Built from the tran_date_format resource. It formats the default range and parses both
     * labels before each search, so label text it cannot parse makes the search stop.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created once per view creation and handed to every DatePickerFragment. Its onCreateDialog
     * overwrites the date fields, and onDateSet compares each picked date against them.
     */
    private Calendar cal;
    private ViewGroup mViewGroup;
    /**
     * Used with matches(), so the whole input must be zero to ten ASCII digits. The exact length
     * of ten is tested separately by each caller.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("[0-9]{0,10}");
    public static final String TAG_ERRORCODE = "ErrorCode";
    /**
     * Root view of the OTP popup currently held in popupWindow. ResendOTP and ValidateCashoutTask
     * both reassign it.
     */
    View verifyDialogView;

    @Override
    public void onResume() {
        super.onResume();
        // Writes 5 into NavButton's static recentSection on every resume. The field is static, so
        // the value outlives this fragment instance.
        NavButton.recentSection = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks the framework to keep this fragment object across activity recreation. Its fields,
        // including the counter i and the adapter list, survive while onCreateView rebuilds the
        // views.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_view_transaction, container, false);
        // The container is kept as the parent for inflating every popup, and it is passed to
        // AppUtils.showAlert for each alert this screen shows.
        this.mViewGroup = container;
        prefs = getActivity().getSharedPreferences(
                "app_prefs", Context.MODE_PRIVATE);
        dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.tran_date_format));
        Date today = new Date();
        cal = Calendar.getInstance();
        // The current time in milliseconds. It is the base from which the default from-date is
        // derived.
        long todayInMillis = cal.getTimeInMillis();
        transactionModelList = new ArrayList<>();
        mAdapter = new CustomViewTransactionAdapter(getActivity(), transactionModelList);
        txtMob = (EditText) view.findViewById(R.id.txtMobile);
        btnFromDate = (Button) view.findViewById(R.id.btnFromDate);
        btnToDate = (Button) view.findViewById(R.id.btnToDate);
        lblFromDate = (TextView) view.findViewById(R.id.lblFromDate);
        lblToDate = (TextView) view.findViewById(R.id.lblToDate);
        listTransaction = (ListView) view.findViewById(R.id.listTransaction);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        if (i == 0) {
            // default range: the last three days up to today
            long past = todayInMillis - (86400000 * 3);
            Date fromPast = new Date(past);
            lblFromDate.setText(dateFormat.format(fromPast));
            lblToDate.setText(dateFormat.format(today));
            i++;
        }
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field rather than a local so that ViewTransactionTask can put it
                // into the request as MobileNumber.
                mobile = txtMob.getText().toString().trim();
                // Both labels must hold non-blank text; otherwise only the select_date toast
                // appears and no request is made.
                if (lblFromDate.getText().toString().trim().length() != 0 && lblToDate.getText().toString().trim().length() != 0) {
                    // && binds tighter than ||, so this passes for an empty mobile, or for exactly
                    // ten digits whose first character is above '6'. For example, "" and
                    // "9123456789" pass, while "6123456789" fails because '6' is not above '6'.
                    if (mobile.length() == 0 || mobile.length() == 10 && CheckMbile(mobile) && mobile.charAt(0) > '6') {
                        try {
                            // parse throws when a label does not fit dateFormat's pattern. The
                            // catch below only prints the stack trace, so no search runs and no
                            // message is shown.
                            Date f = dateFormat.parse(lblFromDate.getText().toString());
                            Date t = dateFormat.parse(lblToDate.getText().toString());
                            // Rejects only a from-date later than the to-date. Equal dates pass
                            // and search a single day.
                            if (f.after(t) || t.before(f)) {
                                AppUtils.showAlert(getActivity(), getResources().getString(R.string.select_date), mViewGroup);
                            } else {
                                // Clears earlier results before the task starts, because
                                // onPostExecute appends to transactionModelList instead of
                                // replacing it.
                                mAdapter.clear();
                                // Hides the soft keyboard opened for the mobile field before the
                                // progress dialog appears.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                                new ViewTransactionTask().execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached when the combined test above fails with both labels set. Each
                        // nested test picks which check failed, and each failure ends in the same
                        // valid_mobile toast: wrong length, non-digits, or a first digit of 6 or
                        // below.
                        if (mobile.length() > 0) {
                            if (mobile.length() == 10) {
                                if (!CheckMbile(mobile)) {
                                    AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                                } else {
                                    // parseInt is given a single character, which is a digit here
                                    // because CheckMbile has already matched the whole string.
                                    if (Integer.parseInt(Character.toString(mobile.charAt(0))) > 6) {
                                        mAdapter.clear();
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                                        new ViewTransactionTask().execute();
                                    } else {
                                        AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                                    }
                                }

                            } else {
                                AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                            }
                        } else {
                            mAdapter.clear();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                            new ViewTransactionTask().execute();
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.select_date));
                }

            }
        });

        // Both date buttons open the same picker. The tag string decides which label onDateSet
        // writes and is also used as the fragment tag.
        btnFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker("fromDate");

            }
        });
        btnToDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker("toDate");


            }
        });

        return view;
    }

    /**
     * Returns true only when the whole string is zero to ten digits. An empty string therefore
     * returns true, and "98765 43210" returns false because of the space.
     */
    protected boolean CheckMbile(String mobile) {
        Matcher matcher = MOBILE_PATTERN.matcher(mobile);
        return matcher.matches();

    }

    /**
     * Binds each row's date, receiver name, amount and status into list_transactions_min_details.
     * It also installs the item-click handler that opens the details popup and drives every row
     * action.
     */
    public class CustomViewTransactionAdapter extends ArrayAdapter<ViewTransactionModel> {
        /**
         * A single holder field reused by every getView call and reassigned from the row's tag
         * each time, so it only ever refers to the row being bound.
         */
        private ViewHolder viewHolder;


        public CustomViewTransactionAdapter(Context context, ArrayList<ViewTransactionModel> modelList) {
            super(context, 0, modelList);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            ViewTransactionModel model = getItem(position);
            // Inflates and looks up views only when no recycled row is offered. The holder is
            // stored as the tag, so a recycled row skips the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_transactions_min_details, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.lblDate = (TextView) convertView.findViewById(R.id.dateTime);
                viewHolder.lblReceiverName = (TextView) convertView.findViewById(R.id.recName);
                viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.amount);
                viewHolder.lblStatus = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // Only four model fields show in the list row. The other fields appear in the details
            // popup opened on click.
            viewHolder.lblDate.setText(model.transactionDateTime.toString());
            viewHolder.lblReceiverName.setText(model.transactionReceiverName.toString());
            viewHolder.lblAmount.setText(model.transactionAmount.toString());
            viewHolder.lblStatus.setText(model.transactionStatus.toString());
            // Reinstalled on every getView call, and each call replaces the previous listener. The
            // handler reads the tapped row from transactionModelList using the click's own
            // position, which shadows getView's parameter, so every installed copy behaves the
            // same.
            listTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated with mViewGroup only for layout parameters. The PopupWindow is
                    // created full-screen and focusable, so it takes touches and the back key
                    // until it is dismissed.
                    View popupView = inflater.inflate(R.layout.list_transaction_details, mViewGroup, false);
                    final PopupWindow detailsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    detailsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    Button btnRefund = (Button) popupView.findViewById(R.id.btnRefund);
                    ImageView imgDismiss = (ImageView) popupView.findViewById(R.id.btnDismiss);
                    Button btnHold = (Button) popupView.findViewById(R.id.btnHold);
                    Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
                    Button btnRemoveHold = (Button) popupView.findViewById(R.id.btnRemoveHold);
                    TextView lblReceiverName = (TextView) popupView.findViewById(R.id.lblReceiverName);
                    TextView lblTransactionDateTime = (TextView) popupView.findViewById(R.id.lblTransactionDateTime);
                    TextView lblCustMobile = (TextView) popupView.findViewById(R.id.lblCustMobile);
                    TextView lblTransactionMode = (TextView) popupView.findViewById(R.id.lblTransactionMode);
                    TextView lblTranAmount = (TextView) popupView.findViewById(R.id.lblTranAmount);
                    TextView lblServiceCharge = (TextView) popupView.findViewById(R.id.lblServiceCharge);
                    // lblTransactionId and lblStatus are fragment fields, so after this they point
                    // into the most recently opened details popup.
                    lblTransactionId = (TextView) popupView.findViewById(R.id.lblTransactionId);
                    lblStatus = (TextView) popupView.findViewById(R.id.lblStatus);
                    // Copies the tapped row into fragment fields. The refund, cancel and hold
                    // handlers, and the tasks they start, read these instead of the row, which
                    // ties every later request to this row.
                    tranId = transactionModelList.get(position).transactionId.toString();
                    tranDateTime = transactionModelList.get(position).transactionDateTime.toString();
                    tranRecName = transactionModelList.get(position).transactionReceiverName.toString();
                    tranMode = transactionModelList.get(position).transactionMode.toString();
                    tranAmount = transactionModelList.get(position).transactionAmount.toString();
                    tranStatus = transactionModelList.get(position).transactionStatus.toString();
                    tranRecMobile = transactionModelList.get(position).recMobile.toString();
                    custname = transactionModelList.get(position).custName.toString();
                    serviceCharge = transactionModelList.get(position).servCharge.toString();
                    mCashoutTransId = transactionModelList.get(position).cashoutTransId.toString();
                    lblReceiverName.setText(tranRecName);
                    lblTransactionDateTime.setText(tranDateTime);
                    // The label named for the customer mobile shows the row's recMobile value.
                    lblCustMobile.setText(tranRecMobile);
                    lblTranAmount.setText(tranAmount);
                    lblServiceCharge.setText(serviceCharge);
                    lblStatus.setText(tranStatus);
                    lblTransactionId.setText(tranId);
                    // Mode "0" buttons: IN PROGRESS offers Hold, HOLD BY RETAILER offers Cancel
                    // and Remove Hold, and FAILED or FRESH INWARD offers Refund. Every other
                    // status, including SENT TO BANK, SUCCESS, CANCEL, REFUND and unknown text,
                    // hides all four. The comparison ignores case.
                    if (tranMode.equalsIgnoreCase("0")) {
                        if (tranStatus.equalsIgnoreCase("IN PROGRESS")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                            btnHold.setVisibility(View.VISIBLE);
                        } else if (tranStatus.equalsIgnoreCase("HOLD BY RETAILER")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.VISIBLE);
                        } else if (tranStatus.equalsIgnoreCase("SENT TO BANK")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("SUCCESS")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("FAILED")) {
                            btnRefund.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("REMOVE HOLD BY RETAILER")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("FRESH INWARD")) {
                            btnRefund.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("CANCEL")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("REFUND")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        }
                    } else if (tranMode.equalsIgnoreCase("1") || tranMode.equalsIgnoreCase("2") || tranMode.equalsIgnoreCase("4")) {
                        if (tranStatus.equalsIgnoreCase("IN PROGRESS")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);

                        } else if (tranStatus.equalsIgnoreCase("SUCCESS")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("FAILED")) {
                            btnRefund.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("FRESH INWARD")) {
                            btnRefund.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("CANCEL")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else if (tranStatus.equalsIgnoreCase("REFUND")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        }
                    } else if (tranMode.equalsIgnoreCase("3") || tranMode.equalsIgnoreCase("5") || tranMode.equalsIgnoreCase("6")) {
                        if (tranStatus.equalsIgnoreCase("SUCCESS") && mCashoutTransId.equalsIgnoreCase("")) {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        } else {
                            btnRefund.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnHold.setVisibility(View.GONE);
                            btnRemoveHold.setVisibility(View.GONE);
                        }
                    } else {
                        btnRefund.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        btnHold.setVisibility(View.GONE);
                        btnRemoveHold.setVisibility(View.GONE);
                    }

                    // Sets the mode label. Modes "4", "6" and any other value leave the label with
                    // the text it was inflated with.
                    if (tranMode.equalsIgnoreCase("0")) {
                        lblTransactionMode.setText("NEFT");
                    } else if (tranMode.equalsIgnoreCase("3") || tranMode.equalsIgnoreCase("5")) {
                        lblTransactionMode.setText("Cashout");
                    } else if (tranMode.equalsIgnoreCase("1") || tranMode.equalsIgnoreCase("2")) {
                        lblTransactionMode.setText("IMPS");
                    }
                    imgDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsPopup.dismiss();
                        }
                    });
                    // Refund has no confirmation step. It closes the details and asks the service
                    // for an OTP of type "REFUND", and the OTP popup opens only if that request
                    // returns code "0".
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsPopup.dismiss();
                            new ResendOTP(tranId, "REFUND", position).execute();
                        }
                    });
                    // These fields belong to this listener object, so each details popup gets its
                    // own cashout-cancel popup and inputs.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        private PopupWindow popupWindowCancel;
                        private EditText txtMobile, txtSenderPassCode;
                        private ImageView imgClose;
                        private Button btnSubmit;

                        @Override
                        public void onClick(View v) {
                            detailsPopup.dismiss();
                            // Mode "3" must first pass a mobile and passcode check in
                            // ValidateCashoutTask before any OTP is entered. Any other mode that
                            // shows Cancel (mode "0" on hold, modes "5" and "6") confirms and then
                            // goes straight to ResendOTP.
                            if (tranMode.equalsIgnoreCase("3")) {
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View popupView = inflater.inflate(R.layout.popup_cashout_cancel, mViewGroup, false);
                                popupWindowCancel = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                                popupWindowCancel.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                                txtMobile = (EditText) popupView.findViewById(R.id.txtMobile);
                                txtSenderPassCode = (EditText) popupView.findViewById(R.id.txtSenderPassCode);
                                imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
                                btnSubmit = (Button) popupView.findViewById(R.id.btnSubmit);
                                btnSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String mobile = txtMobile.getText().toString().trim();
                                        String senderPassCode = txtSenderPassCode.getText().toString().trim();
                                        // Same mobile rules as the search, except that an empty
                                        // mobile is refused here. Each failing case shows the
                                        // valid_mobile toast and leaves the popup open for
                                        // correction.
                                        if (mobile.length() > 0) {
                                            if (mobile.length() == 10) {
                                                if (!CheckMbile(mobile)) {
                                                    AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                                                } else {
                                                    if (Integer.parseInt(Character.toString(mobile.charAt(0))) > 6) {
                                                        // The passcode must be exactly six characters; the
                                                        // length > 0 test adds nothing to that. Its
                                                        // characters are not checked here.
                                                        if (senderPassCode.length() > 0 && senderPassCode.length() == 6) {
                                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
                                                            // Closes the popup before the task runs. Mobile,
                                                            // passcode and the current tranId are passed to the
                                                            // task's constructor.
                                                            popupWindowCancel.dismiss();
                                                            new ValidateCashoutTask(mobile, senderPassCode, tranId).execute();
                                                        } else {
                                                            AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
                                                        }
                                                    } else {
                                                        AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                                                    }
                                                }
                                            } else {
                                                AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                                            }
                                        } else {
                                            AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                                        }

                                    }
                                });

                                imgClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindowCancel.dismiss();

                                    }
                                });

                            } else {
                                // A plain Yes/No confirmation. No dismisses only the dialog, and
                                // nothing is sent.
                                new AlertDialog.Builder(getActivity()).setMessage("Do you want to Cancel transaction?").setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Requests an OTP of type "CANCEL". On code "0", ResendOTP
                                        // opens the OTP popup, whose submit then sends the cancel
                                        // through VerfiyTask.
                                        new ResendOTP(tranId, "CANCEL", position).execute();
                                    }
                                }).create().show();
                            }

                        }
                    });

                    // Hold needs only the confirmation. setCancelable(false) stops back or outside
                    // taps from closing the dialog, so one of its two buttons must be chosen.
                    btnHold.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsPopup.dismiss();
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage("Cancellation of transaction will be allowed for next 1 hour. " +
                                    "If transaction is not cancelled, will be sent to bank for processing after 1 hour. " +
                                    "Are you sure you want to put the transaction on HOLD?");
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Sends an empty OTP with status "HOLD BY RETAILER", skipping
                                    // the OTP step. On success VerfiyTask refreshes the list.
                                    new VerfiyTask("", tranId, "HOLD BY RETAILER").execute();
                                }
                            });
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                            alert.create().show();

                        }
                    });

                    btnRemoveHold.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsPopup.dismiss();
                            // Sent straight to VerfiyTask with an empty code and no confirmation.
                            // On success the list reloads, showing the row's new status.
                            new VerfiyTask("", tranId, "REMOVE HOLD").execute();
                        }
                    });

                }
            });


            return convertView;
        }

        /**
         * Caches the row views looked up once per inflated row. Only the four TextViews are filled
         * by getView.
         */
        public class ViewHolder {
            TextView lblDate;
            TextView lblReceiverName;
            TextView lblAmount;
            TextView lblStatus;
            Button btnCancel;
            Button btnRefund;
            Button btnHold;
        }

    }

    /**
     * Shows a new picker tagged with dialogType, then injects cal, the type, both labels and
     * mViewGroup. show() commits a fragment transaction that runs later, so these fields are
     * already set when onCreateDialog and onDateSet read them.
     */
    public void showDatePicker(String dialogType) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), dialogType);
        mdialogType = dialogType;
        newFragment.cal = cal; newFragment.mdialogType = dialogType; newFragment.lblFromDate = lblFromDate; newFragment.lblToDate = lblToDate; newFragment.mViewGroup = mViewGroup;
    }

    /**
     * Holds no state of its own beyond what showDatePicker injects. It writes the chosen date into
     * the label named by mdialogType, or alerts instead when the date is later than cal.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
        private int year, monthOfYear, dayOfMonth; Calendar cal; String mdialogType; TextView lblFromDate, lblToDate; ViewGroup mViewGroup;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker always opens on today's date, whatever either label currently shows.
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            // Moves cal to one month and one day past today, keeping its time of day. chooseTime
            // below is built with the same month shift, so the comparison lines up, and a pick of
            // today falls a day before cal and is accepted.
            cal.set(year, monthOfYear + 1, dayOfMonth + 1);


            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            Calendar chooseTime = Calendar.getInstance();
            // view's getters return the same values as the callback parameters. Adding 1 to the
            // month mirrors the shift applied to cal.
            chooseTime.set(view.getYear(), view.getMonth() + 1, view.getDayOfMonth());
            // Any tag other than "fromDate" writes the to-date label.
            if (mdialogType.equalsIgnoreCase("fromDate")) {
                if (chooseTime.after(cal)) {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.future_date), mViewGroup);
                } else {
                    // Written unpadded as day/month/year. For example, day 5 with month index 2
                    // becomes "5/3/" followed by the year. The search later parses this text with
                    // dateFormat.
                    lblFromDate.setText(view.getDayOfMonth() + "/"
                            + (view.getMonth() + 1) + "/" + view.getYear());
                }
            } else {
                if (chooseTime.after(cal)) {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.future_date), mViewGroup);
                } else {
                    lblToDate.setText(view.getDayOfMonth() + "/"
                            + (view.getMonth() + 1) + "/" + view.getYear());
                }
            }

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only delegates to DialogFragment's own dismiss handling.
            super.onDismiss(dialog);
        }


    }

    /**
     * Loads the transaction list for the current filters. It shows a blocking progress dialog,
     * posts the request in the background, and on the main thread appends each returned row to
     * transactionModelList before attaching and notifying mAdapter.
     */
    private class ViewTransactionTask extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls

            pd = new ProgressDialog(getActivity());
            // Not cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            // RequestTime uses the DateTimeFormate resource pattern applied to the current moment.
            // Each task in this file builds this same request header.
            DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date today = new Date();

            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("RequestTime", df.format(today));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            // The field set by the search click. An empty string is sent as is when no mobile was
            // typed.
            requestMap.put("MobileNumber", mobile);
            requestMap.put("FromDate", lblFromDate.getText().toString());
            requestMap.put("ToDate", lblToDate.getText().toString());
            // Always asks for every status. Filtering by status happens only in how the details
            // popup shows buttons.
            requestMap.put("TransStatus", "All");

            Gson gson = new GsonBuilder().create();
            // Gson writes the map as one flat JSON object whose keys and values are all strings.
            String requestJson = gson.toJson(requestMap, Map.class);
            // making a http call
            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/ViewTransaction", requestJson);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Dismissed before parsing, so a parse exception caught below does not leave the
                // screen blocked.
                pd.dismiss();

                Log.d("TAG", "Response View transactions ::" + response);
                if (response != null) {
                    JSONObject jb = new JSONObject(response);
                    // getString throws when ErrorCode is missing or the body is not a JSON object.
                    // The catch then only prints the trace, and nothing is shown.
                    String errorcode = jb.getString(TAG_ERRORCODE);
                    Log.d("TAG", "Error code : " + errorcode);
                    if (errorcode.equalsIgnoreCase("0")) {
                        JSONArray json_array = jb.getJSONArray("ListTXNs");
                        // A successful code with an empty ListTXNs array shows the "No Data found"
                        // toast and leaves the list empty.
                        if (json_array.length() == 0) {
                            AppUtils.showToast(getActivity(), "No Data found");
                        } else {
                            // Every row must carry all ten keys. A missing key throws, and the
                            // catch ends the loop, so rows added before it stay in the list.
                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject jObj = json_array.getJSONObject(i);
                                String trxDateTime = jObj.getString("TransactionDate");
                                String recName = jObj.getString("ReceiverName");
                                String status = jObj.getString("Status");
                                String trxAmount = jObj.getString("TransAmount");
                                String trxId = jObj.getString("TransactionId");
                                String trxMode = jObj.getString("TransferMode");
                                String recMobile = jObj.getString("MobileNumber");
                                String custName = jObj.getString("CustomerName");
                                String casoutTrnId = jObj.getString("CashOutTrnId");
                                String serviceCharge = jObj.getString("ServiceCharge");

                                // A non-empty CashOutTrnId replaces the status with "WITHDRAWN".
                                // The details popup then hides every button for such a row,
                                // because its status is no longer SUCCESS.
                                if (!casoutTrnId.equalsIgnoreCase("")) {
                                    transactionModelList.add(new ViewTransactionModel(trxDateTime, recName, "WITHDRAWN", trxAmount, trxId, trxMode, recMobile, custName, serviceCharge, casoutTrnId));
                                } else {
                                    transactionModelList.add(new ViewTransactionModel(trxDateTime, recName, status, trxAmount, trxId, trxMode, recMobile, custName, serviceCharge, casoutTrnId));
                                }
                            }
                            // Attaches mAdapter on each successful load, then notifies it, because
                            // rows were added to the backing list directly rather than through the
                            // adapter.
                            listTransaction.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (errorcode.equalsIgnoreCase("1")) {
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.no_data), mViewGroup);
                    } else if (errorcode.equalsIgnoreCase("2")) {
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
                    }
                } else {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Requests an OTP for a refund or cancel of the given transaction. If the service accepts the
     * request, it opens the shared OTP popup, whose submit hands the code to VerfiyTask and whose
     * resend label starts a fresh ResendOTP.
     */
    public class ResendOTP extends AsyncTask<Void, Void, String> {
        private String transId, type;
        int mPosition;
        private EditText txtVerify;
        private Button btnSubmitCode;
        private ProgressDialog pd;
        private ImageView imgClose;
        private TextView lblResendOTP;

        /**
         * type is "REFUND" or "CANCEL" as passed by the callers in this file. The position is
         * stored but not read by this task.
         */
        public ResendOTP(String transId, String type, int position) {
            this.transId = transId;
            this.type = type;
            this.mPosition = position;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date today = new Date();

            //API call :SendOTPRequest
            Map<String, String> requestMap = new HashMap<String, String>();

            requestMap.put("RequestTime", df.format(today));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            // RequestId carries the transaction id, and RequestType the action the OTP will
            // authorise.
            requestMap.put("RequestId", transId);
            requestMap.put("RequestType", type);

            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(requestMap, Map.class);
            // making a http call
            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/SendOTPRequest", requestJson);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                pd.dismiss();

                Log.d("TAG", "SEND OTP for view transaction response :: " + response);
                if (response != null) {
                    JSONObject jb = new JSONObject(response);
                    String errorcode = jb.getString(TAG_ERRORCODE);
                    // Code "2" alerts, and code "0" opens the OTP popup. Any other code, or a
                    // missing key, shows nothing.
                    if (errorcode.equalsIgnoreCase("2")) {
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
                    } else if (errorcode.equalsIgnoreCase("0")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TransactionId", transId);
                        bundle.putString("MobileNumber", tranRecMobile);
                        bundle.putString("CustomerName", custname);
                        bundle.putString("TransactionStatus", tranStatus);
                        bundle.putString("TransactionMode", tranMode);
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Stores the new popup in the fragment fields verifyDialogView and
                        // popupWindow, replacing any earlier reference. This lets VerfiyTask close
                        // it after a successful submit.
                        verifyDialogView = inflater.inflate(R.layout.popup_transaction_action, mViewGroup, false);
                        popupWindow = new PopupWindow(verifyDialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);
                        popupWindow.showAtLocation(verifyDialogView, Gravity.CENTER, 0, 0);
                        btnSubmitCode = (Button) verifyDialogView.findViewById(R.id.btnSubmit);
                        imgClose = (ImageView) verifyDialogView.findViewById(R.id.imgClose);
                        txtVerify = (EditText) verifyDialogView.findViewById(R.id.txtVerify);
                        lblResendOTP = (TextView) verifyDialogView.findViewById(R.id.lblResendOTP);
                        lblResendOTP.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes this popup before asking again. The new task uses the
                                // fragment's tranId and the same type, and on success opens a
                                // fresh popup.
                                popupWindow.dismiss();
                                new ResendOTP(tranId, type, 0).execute();
                            }
                        });
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        btnSubmitCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String verifyCode = txtVerify.getText().toString().trim();
                                // The code must be exactly four characters. The popup stays open
                                // while VerfiyTask runs, so a rejected code can be retyped.
                                if (verifyCode.length() > 0 && verifyCode.length() == 4) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(btnSubmitCode.getWindowToken(), 0);
                                    new VerfiyTask(verifyCode, transId, type).execute();
                                } else {
                                    AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
                                }
                            }
                        });
                    }

                } else {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Submits an action for the transaction in tranId: an OTP with CANCEL or REFUND, or an empty
     * code with a hold status. On success it closes the OTP popup where one was opened and reloads
     * the list through ViewTransactionTask.
     */
    public class VerfiyTask extends AsyncTask<Void, Void, String> {
        private String verifyCode, mtype;

        private ProgressDialog pd;

        /**
         * Keeps the code and type. The constructor's id argument is not stored; the request uses
         * the fragment's tranId field instead.
         */
        public VerfiyTask(String verifyCode, String mTransId, String type) {
            this.verifyCode = verifyCode;
            this.mtype = type;

        }


        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date today = new Date();
            //ValidateRefundCancelOTP API
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("RequestTime", df.format(today));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            // tranId and tranMode come from the fragment fields set by the last opened details
            // popup.
            requestMap.put("TransactionId", tranId);
            // Empty for hold and remove-hold requests, which skip the OTP step.
            requestMap.put("TransOTP", verifyCode);
            // The action requested, such as "CANCEL", "REFUND", "HOLD BY RETAILER" or "REMOVE
            // HOLD".
            requestMap.put("TransactionStatus", mtype);
            requestMap.put("TransferMode", tranMode);

            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(requestMap, Map.class);
            // making a http call
            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/ValidateRefundCancelOTP", requestJson);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                pd.dismiss();

                Log.d("TAG", "Validate refund cancel response :: " + response);
                if (response != null) {
                    JSONObject jb = new JSONObject(response);
                    String errorcode = jb.getString(TAG_ERRORCODE);
                    String errorDesc = jb.getString("ErrorDescription");
                    if (errorcode.equalsIgnoreCase("0")) {
                        // Only the cancel and refund flows opened an OTP popup held in
                        // popupWindow, so only they close it here.
                        if (mtype.equalsIgnoreCase("CANCEL") || mtype.equalsIgnoreCase("REFUND")) {
                            popupWindow.dismiss();
                        }
                        // Clears the list and reruns the search with the current mobile and
                        // labels, so the row shows its new status.
                        mAdapter.clear();
                        new ViewTransactionTask().execute();
                    } else if (errorcode.equalsIgnoreCase("1")) {
                        AppUtils.showAlert(getActivity(), errorDesc, mViewGroup);
                    }
                } else {
                    popupWindow.dismiss();
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks a customer mobile and six-character passcode before a mode "3" cancel. When the
     * service confirms, it opens the shared OTP popup; resend goes through ResendOTP and submit
     * goes through VerfiyTask with "CANCEL".
     */
    public class ValidateCashoutTask extends AsyncTask<Void, Void, String> {
        private String mTransID, mMobile, mSendCode;
        private ProgressDialog pd;
        private EditText txtVerify;
        private Button btnSubmitCode;
        private ImageView imgClose;
        private TextView lblResendOTP;

        /**
         * The argument order is mobile, passcode, then transaction id. The caller in this file
         * passes them in that order.
         */
        public ValidateCashoutTask(String mMobile, String mSendCode, String mTransID) {
            this.mMobile = mMobile;
            this.mSendCode = mSendCode;
            this.mTransID = mTransID;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... voids) {

            DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date today = new Date();

            //API call :ValidatePasscodesCancelTransaction
            Map<String, String> requestMap = new HashMap<String, String>();

            requestMap.put("RequestTime", df.format(today));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            // Unlike VerfiyTask, this request uses the transaction id captured in the constructor.
            requestMap.put("TransactionId", mTransID);
            requestMap.put("MobileNo", mMobile);
            requestMap.put("SenderPasscode", mSendCode);

            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(requestMap, Map.class);
            // making a http call
            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/ValidatePasscodesCancelTransaction", requestJson);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                pd.dismiss();
                Log.d("TAG", "Cashout cancel response :: " + response);

                if (response != null) {
                    JSONObject jb = new JSONObject(response);
                    String errorcode = jb.getString(TAG_ERRORCODE);
                    String errorDescription = jb.getString("ErrorDescription");

                    // Read before the error code is checked, so the response must contain
                    // ErrorCode, ErrorDescription and IsValid. A missing one throws, and the catch
                    // shows nothing.
                    String valid = jb.getString("IsValid");
                    if (errorcode.equalsIgnoreCase("0")) {
                        // The OTP popup opens only when IsValid is "0". Any other value with code
                        // "0" ends with no message.
                        if (valid.equalsIgnoreCase("0")) {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            verifyDialogView = inflater.inflate(R.layout.popup_transaction_action, mViewGroup, false);
                            popupWindow = new PopupWindow(verifyDialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT, true);
                            popupWindow.showAtLocation(verifyDialogView, Gravity.CENTER, 0, 0);
                            btnSubmitCode = (Button) verifyDialogView.findViewById(R.id.btnSubmit);
                            imgClose = (ImageView) verifyDialogView.findViewById(R.id.imgClose);
                            txtVerify = (EditText) verifyDialogView.findViewById(R.id.txtVerify);
                            lblResendOTP = (TextView) verifyDialogView.findViewById(R.id.lblResendOTP);
                            lblResendOTP.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                    // Asks for a new OTP through ResendOTP with type "CANCEL". The
                                    // popup that ResendOTP opens then submits through its own
                                    // handler.
                                    new ResendOTP(tranId, "CANCEL", 0).execute();
                                }
                            });
                            imgClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            btnSubmitCode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    String verifyCode = txtVerify.getText().toString().trim();
                                    // The code must be exactly four characters. The popup stays
                                    // open until VerfiyTask succeeds and dismisses popupWindow for
                                    // the "CANCEL" type.
                                    if (verifyCode.length() > 0 && verifyCode.length() == 4) {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(btnSubmitCode.getWindowToken(), 0);
                                        new VerfiyTask(verifyCode, mTransID, "CANCEL").execute();
                                    } else {
                                        AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
                                    }
                                }
                            });
                        }

                    } else {
                        // Any non-zero code shows the service's ErrorDescription as it is.
                        AppUtils.showAlert(getActivity(), errorDescription, mViewGroup);
                    }

                } else {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
