/*
 * First step of password recovery, chaining two Async requests. Submit sends GetUserByLoginId. On
 * ErrorCode "0", the reply's securityQ and the typed user id go into a pending Intent for
 * USerQAActivity, and GetSecureQListReq is sent. That second reply is attached to the Intent as
 * "map" and the next screen is started. The hitHint field records which request is in flight, so
 * the single returnRespAndMap callback can tell the two replies apart.
 */
package com.dortalio.neo.forgetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Async;
import com.dortalio.neo.util.ReturnResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class UserIdActivity extends Activity implements View.OnClickListener,
        ReturnResponse {

    ImageView btnBack;
    EditText txtUSerId;
    Button btnSubmit;
    /**
     * The pending Intent is created when the user lookup succeeds and finished when the question
     * list arrives. The "Question" branch relies on it already being set.
     */
    Intent i;
    /**
     * Set to "UserId" or "Question" just before each Async call, so returnRespAndMap knows how to
     * read the reply. For any other value the handler does nothing.
     */
    String hitHint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.userid);
        txtUSerId = (EditText) findViewById(R.id.txtUserId);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        btnBack = (ImageView) findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:

                // Trimming means a user id of only spaces is rejected, but the untrimmed text is
                // what gets sent.
                if (txtUSerId.getText().toString().trim().length() > 0)
                    getUSerById();
                else {
                    Intent i = new Intent(this, Popup.class);
                    i.putExtra("desc", "Please enter valid User id");
                    i.putExtra("header", "Forgot Password");
                    startActivity(i);
                }

                break;
            case R.id.button_back:
                // There is no break, so control falls through to default, which only breaks.
                finish();
            default:
                break;
        }

    }

    /**
     * Sends the typed user id as both UserName and LoginId, along with the formatted request time
     * and the address from AppUtils.getIPAddress(true), under the operation name GetUserByLoginId.
     */
    private void getUSerById() {
        hitHint = "UserId";
        LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();

        DateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.DateTimeFormate));
        Date date = new Date();
        hm.put("RequestTime", dateFormat.format(date));
        String ip = AppUtils.getIPAddress(true);
        hm.put("ServerIP", ip);
        hm.put("UserName", txtUSerId.getText().toString());
        hm.put("LoginId", txtUSerId.getText().toString());
        Async loginload = new Async(hm, this);
        loginload.execute("GetUserByLoginId");
    }

    /**
     * Called only after a successful user lookup. It sends UserName without LoginId. The whole
     * reply is later forwarded to USerQAActivity, which resolves the question text from it.
     */
    private void getSecurityQuestion() {
        hitHint = "Question";
        LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();

        DateFormat dateFormat = new SimpleDateFormat(
                getResources().getString(R.string.DateTimeFormate));
        Date date = new Date();


        hm.put("RequestTime", dateFormat.format(date));
        String ip = AppUtils.getIPAddress(true);
        hm.put("ServerIP", ip);
        hm.put("UserName", txtUSerId.getText().toString());

        Async loginload = new Async(hm, this);
        loginload.execute("GetSecureQListReq");
    }

    @Override
    public void returnResponse(final LinkedHashMap<String, Object> returnMap) {

    }

    @Override
    public void returnRespAndMap(final LinkedHashMap<String, Object> map,
                                 String respon) {
        // The same callback serves both requests, so hitHint picks how the map is read.
        if ("UserId".equalsIgnoreCase(hitHint)) {

            if (map.containsKey("ErrorCode")) {
                if (((String) map.get("ErrorCode")).equalsIgnoreCase("0")) {

                    // The Intent setup and the next request both run on the UI thread.
                    // getSecurityQuestion sets hitHint to "Question" before it starts its request,
                    // so the second reply is routed to the other branch.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            i = new Intent(UserIdActivity.this,
                                    USerQAActivity.class);
                            // securityQ is the question id that USerQAActivity later compares
                            // against each entry's QuestionId.
                            i.putExtra("QId", (String) map.get("securityQ"));
                            i.putExtra("userid", txtUSerId.getText().toString());


                            getSecurityQuestion();
                        }
                    });
                } else {
                    // For a non-zero ErrorCode, the server's ErrorDescription is shown in a Popup,
                    // and this screen stays open so the user can try again.
                    Intent i = new Intent(this, Popup.class);

                    i.putExtra("desc", (String) map.get("ErrorDescription"));
                    i.putExtra("header", "Forgot Password");
                    startActivity(i);
                }
            } else {
                // If the reply has no ErrorCode, the generic error1 string is shown instead.
                Intent i = new Intent(this, Popup.class);

                i.putExtra("desc", getResources().getString(R.string.error1));
                i.putExtra("header", "Forgot Password");
                startActivity(i);
            }


        } else if ("Question".equalsIgnoreCase(hitHint)) {
            // The question-list reply is not checked for ErrorCode. LinkedHashMap is Serializable
            // and a subclass of HashMap, so USerQAActivity can read it back with
            // getSerializableExtra and cast it to HashMap.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    i.putExtra("map", map);
                    startActivity(i);
                }
            });

        }

    }

}
