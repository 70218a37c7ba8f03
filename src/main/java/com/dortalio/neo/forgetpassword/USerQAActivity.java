/*
 * Second step of password recovery. It is started with the "QId", "userid" and "map" extras, where
 * the map holds the security-question list. onCreate finds the text of the question whose id
 * matches and shows it with the user id. Submitting a non-blank answer builds an ordered request
 * map and runs Async with GetNewPasswordReq. The reply comes back through returnRespAndMap, which
 * always opens Popup: with gotologin set on success, or with an error message otherwise.
 */
package com.dortalio.neo.forgetpassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Async;
import com.dortalio.neo.util.ReturnResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class USerQAActivity extends Activity implements View.OnClickListener, ReturnResponse {

    ImageView btnBack;
    TextView txtUserId, txtQuestion;
    Button btnSubmit;
    EditText edtAnswer;
    AlertDialog alert;
    /**
     * Both fields are overwritten in onCreate from the Intent extras. "QId" must be present, or
     * the equalsIgnoreCase call in the question lookup throws a NullPointerException.
     */
    String strQId = "", strUser = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qa);

        txtUserId = (TextView) findViewById(R.id.txtQaUserId);
        txtQuestion = (TextView) findViewById(R.id.txtquestion);

        btnBack = (ImageView) findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);

        btnSubmit = (Button) findViewById(R.id.btnQaSubmit);
        btnSubmit.setOnClickListener(this);

        edtAnswer = (EditText) findViewById(R.id.edtAnswer);


        strQId = getIntent().getStringExtra("QId");
        strUser = getIntent().getStringExtra("userid");
        // Only values that are themselves HashMaps are read as question entries; any other values
        // in the map are skipped.
        HashMap<String, Object> mmap = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
        String strQues = "";
        // look up the text of the user's security question by its id
        for (Map.Entry<String, Object> entry : mmap.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof HashMap) {
                HashMap<String, String> map = (HashMap<String, String>) value;

                // The match ignores case, and the first entry found stops the loop. HashMap
                // iteration order is unspecified, so if ids are duplicated, which entry wins is
                // unspecified too. If nothing matches, strQues stays empty and the question view
                // is blank. Example: for strQId "3", an entry {QuestionId=3, QuestionName=X} gives
                // X.
                if (strQId.equalsIgnoreCase(map.get("QuestionId"))) {
                    strQues = map.get("QuestionName");
                    break;
                }
            }

        }

        txtQuestion.setText(strQues);
        txtUserId.setText(strUser);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnQaSubmit:

                // The trimmed length is checked so an answer of only spaces counts as blank. The
                // untrimmed text is what getNewPAssword sends.
                if (edtAnswer.getText().toString().trim().length() > 0)
                    getNewPAssword();
                else {
                    Intent i = new Intent(this, Popup.class);
                    i.putExtra("desc", "Answer cannot be blank");
                    i.putExtra("header", "Forgot Password");
                    startActivity(i);
                }
                break;
            case R.id.button_back:
                // There is no break here, so control falls through to default, which only breaks.
                finish();
            default:
                break;
        }

    }

    /**
     * Fills a LinkedHashMap in insertion order. It adds the request time formatted with the
     * DateTimeFormate string resource, the address from AppUtils.getIPAddress(true), the user id
     * under both UserName and LoginId, and the typed answer. It then hands the map to Async with
     * the operation name GetNewPasswordReq; the reply arrives in returnRespAndMap.
     */
    private void getNewPAssword() {
        LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();

        DateFormat dateFormat = new SimpleDateFormat(
                getResources().getString(R.string.DateTimeFormate));
        Date date = new Date();
        System.out.println(dateFormat.format(date));


        hm.put("RequestTime", dateFormat.format(date));
        String ip = AppUtils.getIPAddress(true);
        hm.put("ServerIP", ip);
        hm.put("UserName", strUser);
        hm.put("LoginId", strUser);
        hm.put("securityAns", edtAnswer.getText().toString());
        Async loginload = new Async(hm, this);
        loginload.execute("GetNewPasswordReq");
    }

    @Override
    public void returnResponse(LinkedHashMap<String, Object> returnMap) {


    }

    /**
     * Handles the GetNewPasswordReq reply. The body is posted with runOnUiThread because it starts
     * an activity, which must happen on the UI thread even if Async calls back from another
     * thread.
     */
    @Override
    public void returnRespAndMap(final LinkedHashMap<String, Object> map,
                                 String respon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(USerQAActivity.this, Popup.class);
                // There are three outcomes. ErrorCode "0" shows a success message and sets
                // gotologin, so Popup's OK returns to LoginActivity. Any other code shows the
                // server's ErrorDescription. A reply with no ErrorCode shows the generic error1
                // string.
                if (map.containsKey("ErrorCode")) {
                    if (((String) map.get("ErrorCode")).equalsIgnoreCase("0")) {
                        i.putExtra("desc", "Your Password has been successfully sent to your registered email address");
                        i.putExtra("gotologin", true);
                    } else {

                        String Error_Desc = (String) map.get("ErrorDescription");
                        i.putExtra("desc", Error_Desc);
                    }
                } else {
                    i.putExtra("desc", getResources().getString(R.string.error1));
                }


                i.putExtra("header", "Forgot Password");
                startActivity(i);
            }
        });

    }

}
