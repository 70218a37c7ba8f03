/*
 * Shows a full-screen WebView and, when the activity is created, sends an HTTP POST with a fixed
 * form-encoded body to the WCDOnline.aspx page, whose address is built on the ProxyUrlUtil.append
 * prefix. Click handling finishes the activity for the back-button id. The ReturnResponse
 * callbacks have empty bodies.
 */
package com.dortalio.neo.forgetpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortalio.neo.R;
import com.dortalio.neo.util.ProxyUrlUtil;
import com.dortalio.neo.util.ReturnResponse;

import java.util.LinkedHashMap;

import org.apache.http.util.EncodingUtils;

public class Franchise extends Activity implements View.OnClickListener,
        ReturnResponse {

    ImageView imgBack;
    EditText edtEmail, edtTele, edtName, edtCity, edtState;
    Button btnSubmit;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is made the content view before loading, so the page it posts to fills the
        // whole screen.
        WebView wv = new WebView(this);
        setContentView(wv);
        // postUrl takes the request body as a byte array, so EncodingUtils turns the query-style
        // string into bytes first.
        wv.postUrl(
                ProxyUrlUtil.append + "WCDOnline.aspx",
                EncodingUtils
                        .getBytes(
                                "loginId=YOUR_LOGIN_ID&password=YOUR_PASSWORD&bankId=332&amoun=3",
                                "base64"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:

                break;
            case R.id.button_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void returnResponse(LinkedHashMap<String, Object> mReturnMap) {

    }

    @Override
    public void returnRespAndMap(LinkedHashMap<String, Object> mReturnMap,
                                 String sResponse) {

    }

}
