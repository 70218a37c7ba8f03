/*
 * Turns an XML server response into an HTML screen and relays later server replies to that screen.
 * onCreate reads the XML from the "resp" extra and an XSLT stylesheet from a raw resource chosen
 * through resMap by the "resStr" extra. It transforms one with the other and loads the HTML into a
 * WebView with a JavaScript bridge named "android". Replies come back through returnRespAndMap,
 * which picks a branch by the shared strHint field. A branch either calls a page function with
 * escaped array text, opens a Popup activity with an error, or starts a new copy of this activity.
 * The "sec" extra chooses which bottom NavButton is highlighted, using the static
 * NavButton.recentSection.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.widget.NavButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map.Entry;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Serves as the ReturnResponse target for RequestMethods calls made with this activity. Each
 * reply's meaning depends on whatever strHint holds when returnRespAndMap runs.
 */
public class GEnWebActivity extends Activity implements OnClickListener,ReturnResponse, Hintable,PopUpCloseable{
	/**
	 * Declared here but not assigned anywhere in this class.
	 */
	Dialog contactDialog;
	ImageView buttonBack,buttonLogout;
	/**
	 * Private "app_prefs" store; onCreate reads only mOrgCode from it.
	 */
	private SharedPreferences prefs;
	/**
	 * Organisation code from preferences, or "" if none was saved. The viewtran and allbank
	 * branches insert it as a <retId> element into the XML they pass to the next screen.
	 */
	private String mRetId;
	/**
	 * Static, so it is shared by every instance. When it is false, the next onCreate skips the
	 * loading dialog once and sets it back to true.
	 */
	static boolean showProgressDilog=true;
	private RequestMethods mReqMethods;
	/**
	 * Indeterminate, non-cancelable loading dialog. onPageFinished dismisses it.
	 */
	ProgressDialog mdialog;
	/**
	 * Balance popup built by the avlbalextra branch. It stays null until that branch runs, so
	 * closeDWC, the wcdhist branch and onDestroy check for null before dismissing it.
	 */
	PopupWindow mpopup;
	/**
	 * Last height difference measured by the layout listener. It starts at 0, so a first
	 * measurement of 0 does not trigger a page call.
	 */
	int lastValue=0;
	/**
	 * Static copy of the last bill-detail array text built by the CRN-info branch, with each
	 * apostrophe replaced by a space.
	 */
	public static String strHtml;
	WebView webView;
	/**
	 * Value of the "sec" extra, default 0. Values 0 to 3 each highlight one NavButton; any other
	 * value highlights none.
	 */
	int section;
	BroadcastReceiver brodLogout;
	/**
	 * Set in onPageFinished from the resStr extra and left "" for keys without a mapping. The
	 * GetServiceProvider and SUVBILLERTNC branches read it.
	 */
	String serviceId="";
	/**
	 * Selects the branch in returnRespAndMap. It starts as "", which matches no branch, and the
	 * allbank, wcdhist and GetServiceProvider branches reset it to "".
	 */
	String strHint="";
	Context context;
	/**
	 * Maps each resStr key to the raw resource that holds its XSLT stylesheet.
	 */
	public static HashMap<String, Integer> resMap;



	static {
		// Filled once when the class loads, before any instance can call getResId.
		resMap= new HashMap<String, Integer>();

		resMap.put("trans", R.raw.transdetails1);
		resMap.put("dthoperator", R.raw.dthoperator);
		resMap.put("wcd", R.raw.depoworkingcap);
		resMap.put("mob", R.raw.mobilerecharge);
		resMap.put("ele", R.raw.electricity);
		resMap.put("insu", R.raw.insurance);
		resMap.put("gas", R.raw.gas);
		resMap.put("tele", R.raw.telephone);
		resMap.put("ledger", R.raw.ledger);
		resMap.put("dwchist", R.raw.dwchistory);
	}


	/**
	 * Ends the activity, like the back button.
	 */
	public void extraToClose() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity by itself because super is not called. The page's
		// closePopup() function decides what happens, and the activity closes only through the
		// back button, logout or an explicit finish.
		webView.loadUrl("javascript:closePopup();");
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setStrHint(String strHint) {
		// Must be set before the matching reply reaches returnRespAndMap. A reply that arrives
		// later is read with whatever hint is current at that moment.
		this.strHint=strHint;
		
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs this activity as its context; the bill, bank and history requests below use it.
		mReqMethods = new RequestMethods(this);
		prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		mRetId = prefs.getString("mOrgCode", "");
		// The dialog is created even when it will not be shown. onPageFinished then finds it not
		// showing and does nothing with it.
		mdialog = new ProgressDialog(this);
		mdialog.setMessage(getResources().getString(R.string.loading));
		mdialog.setIndeterminate(true);
		mdialog.setCancelable(false);
		if(showProgressDilog==false){
			showProgressDilog=true;
		}else{
			if(mdialog!=null)
				mdialog.show();
		}

		// The returned receiver is kept so onDestroy can unregister it.
		brodLogout = AppUtils.attachLogOutReciever(this);
		
		try{
			// Stored in recentSection before setContentView, and reset to -1 at the end of
			// onCreate.
			section=getIntent().getIntExtra("sec", 0);
			NavButton.recentSection=section;
			setContentView(R.layout.genweb);
			
			webView = (WebView) findViewById(R.id.webView1);
			
			String resstr=getIntent().getStringExtra("resStr");

			((ImageView) findViewById(R.id.button_contact)).setOnClickListener(this);

			
			// Throws NullPointerException if resstr is not a resMap key. The catch below only
			// prints that exception.
			String transform=GetStyleSheet(resstr);
					
			String resxmlData=getIntent().getStringExtra("resp");
						
			ByteArrayInputStream inputstream=null;
			TransformerFactory transformerFactory;
		    Transformer transformer;
		    StringWriter outputWriter=null;

			// The response XML is encoded as UTF-8 bytes. The same local stream variable is then
			// reused for the stylesheet, but each StreamSource keeps the stream it was built with.
			inputstream = new ByteArrayInputStream(resxmlData.getBytes("UTF-8"));
			StreamSource input = new StreamSource(inputstream);
			
			inputstream = new ByteArrayInputStream(transform.getBytes("UTF-8"));
			StreamSource xslt = new StreamSource(inputstream);
				
			outputWriter=new StringWriter();
			StreamResult output = new StreamResult(outputWriter);

			transformerFactory=TransformerFactory.newInstance();
			// The stylesheet is compiled from the raw resource. Transforming the response produces
			// the page HTML in outputWriter.
			transformer=transformerFactory.newTransformer(xslt);
			transformer.transform(input, output);
			
			String resdata=outputWriter.toString();
			 
			IJavascriptHandler jsHandler=new IJavascriptHandler(webView, this);
					
			webView.setWebViewClient(new HelloWebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.getSettings().setJavaScriptEnabled(true);
			// The page reaches the handler through the global JavaScript name "android". Both must
			// exist before loadDataWithBaseURL so the first page can use them.
			webView.addJavascriptInterface(jsHandler, "android");
			
			
			// Using the assets folder as the base URL lets relative script, style and image
			// references in the generated HTML load from the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", resdata, "text/html", "utf-8",null ); 

			WebSettings mWebSettings = webView.getSettings();
			mWebSettings.setSavePassword(false);
			mWebSettings.setSaveFormData(false);
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setSupportZoom(true);
			mWebSettings.setLightTouchEnabled(true);
			mWebSettings.setBuiltInZoomControls(false);
			webView.setVerticalScrollBarEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			final MyWebChromeClient myWebClient = new MyWebChromeClient();
			// This client replaces the plain WebChromeClient set earlier. From here on, page
			// alerts and titles go through MyWebChromeClient.
			webView.setWebChromeClient(myWebClient);
			webView.setBackgroundColor(Color.WHITE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// On KitKat and later the WebView draws with a software layer instead of hardware.
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// On each press and release, a WebView without focus takes it so that text fields in
			// the page can receive key input. Returning false lets the WebView still handle the
			// touch.
			webView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Here we ask, what action was performed?
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    case MotionEvent.ACTION_UP:
	                        // Then we ask, does the web view have focus?
	                        if (!v.hasFocus()) {
	                            // No we don't, request it.
	                            v.requestFocus();
	                        }
	                        break;
	                }
	                return false;
	            }
	        });
			 
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Watches layout changes to tell the page when the soft keyboard is hidden
		ViewTreeObserver vto = webView.getViewTreeObserver();

		// heightDiff is the root view height minus the visible window frame. For example, a
		// 1920-pixel root with a 1080-pixel visible frame gives 840, which is recorded but not
		// reported. When the frame grows back to 1920 the difference is 0, which is 100 or less,
		// so onKeyBoardHide(0) runs. Comparing with lastValue means an unchanged difference never
		// calls the page twice.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				webView.getWindowVisibleDisplayFrame(r);
				int heightDiff = webView.getRootView().getHeight()
						- (r.bottom - r.top);
				if (heightDiff != lastValue) {
					if (heightDiff <= 100)
						webView.loadUrl("javascript:onKeyBoardHide(" + heightDiff + ");");
					lastValue = heightDiff;
				}
			}
		});
		
		buttonBack=((ImageView) findViewById(R.id.button_back));
		buttonLogout=((ImageView) findViewById(R.id.button_logout));
		
		// Both header buttons are always visible on this screen and both are routed to onClick.
		buttonLogout.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(ImageView.VISIBLE);
		buttonBack.setOnClickListener(this);
		buttonLogout.setOnClickListener(this);
		
		// A section outside 0 to 3 leaves every NavButton unselected.
		if(section==0){
			((NavButton) findViewById(R.id.nav_btn_home)).setSelectedImage();
		}
		if(section==1){
			((NavButton) findViewById(R.id.nav_btn_view_transaction_id)).setSelectedImage();
		}
		if(section==2){
			((NavButton) findViewById(R.id.nav_btn_manage_admin)).setSelectedImage();
		}
		if(section==3){
			((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
		}
		
		// Reset after layout and highlighting, so the section does not carry over to later
		// screens.
		NavButton.recentSection=-1;
	}

	/**
	 * Reads the whole raw resource into memory in 1024-byte chunks and returns it as a String in
	 * the platform default charset. Returns null on IOException, which makes the getBytes call in
	 * onCreate throw into that method's catch.
	 */
	private String GetStyleSheet(String strres) {

		InputStream in = getResources().openRawResource(getResId(strres));

		ByteArrayOutputStream bArrOut = new ByteArrayOutputStream();
		byte[] bArrBytes = new byte[1024];
		try {
			int read;
			// read returns -1 only at end of stream, which ends the loop.
			while ((read = in.read(bArrBytes, 0, 1024)) >= 0) {
				bArrOut.write(bArrBytes, 0, read);
			}
			in.close();
			return bArrOut.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		

	}

	private static String jsonEscape(Object value) {
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsEscape(Object value) {
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == ',' || c == '.' || c == ':' || c == '_' || c == '-'
					|| c == '{' || c == '}' || c == '[' || c == ']') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public static int getResId(String str) {


		// A key that is not in the map returns null, and unboxing that null to int throws
		// NullPointerException.
		return resMap.get(str);

	}

	@Override
	public void onClick(View v) {
		
		int id=v.getId();
		
		switch (id) {
		
		case R.id.button_back:

			// Closes only this screen; earlier screens in the task stay.
			finish();
			break;

		case R.id.button_logout:
			
			// Opens the LogOut activity; this screen is not finished here.
			Intent intent = new Intent(this, LogOut.class);
	        startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * Top-level map entries hold either scalar values such as ErrorCode, or nested HashMaps, one
	 * per list item. Branches are tested in order and compared without regard to case, and only
	 * the first match runs. Each branch posts its work with runOnUiThread because WebView and view
	 * calls must run on the UI thread. A hint that matches no branch, including "", makes this
	 * method do nothing after logging.
	 */
	@Override
	public void returnRespAndMap(final LinkedHashMap<String, Object> map,
			final String response) {

		Log.e("TAG","Genweb Response :: "+response);

		// Each nested map becomes one object with four quoted fields. Two accounts give text like
		// [{"ErrorCode":"0",...},{...}].
		if("SUVACCTFROMBANK".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try{
						String data="[";
					
							for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();
								
								if (responseMap instanceof HashMap) {
									data=data+"{";
									
									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
									data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
									data=data+"\"AccountNo\":\""+jsonEscape(tmpMap.get("AccountNo"))+"\",";
									data=data+"\"SiplBankId\":\""+jsonEscape(tmpMap.get("SiplBankId"))+"\"";
									data=data+"},";

									
								}
							}
							
						// Removes the comma after the last object before closing the array. With
						// no nested maps, data is "[" and becomes "[]".
						data=data.replaceFirst(",$", "")+"]";
						
						 // Any exception in this block is swallowed, so the page then gets no
						 // loadAccounts call.
						 webView.loadUrl("javascript:loadAccounts("+"'"+jsEscape(data)+"'"+");");
					
					}catch(Exception ex){
					
					}
				}
			});
		}else if("SUVWCDSTATE".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try{
						// Same shape as the account list, but the fields are stateId and
						// stateName. The array goes to loadStates.
						String data="[";
					
							for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();
								
								if (responseMap instanceof HashMap) {
									data=data+"{";
									
									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
									data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
									data=data+"\"stateId\":\""+jsonEscape(tmpMap.get("stateId"))+"\",";
									data=data+"\"stateName\":\""+jsonEscape(tmpMap.get("stateName"))+"\"";
									data=data+"},";

									
								}
							}
							
						data=data.replaceFirst(",$", "")+"]";
						
						 webView.loadUrl("javascript:loadStates("+"'"+jsEscape(data)+"'"+");");
					
					}catch(Exception ex){
					
					}
				}
			});
		}else if("SUVWCDCITY".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try{
						// Same shape as the account list, but the fields are cityId and cityName.
						// The trailing comma is dropped by the character check instead of a regex,
						// with the same result, and "[" alone becomes "[]".
						String data="[";
					
							for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();
								
								if (responseMap instanceof HashMap) {
									data=data+"{";
									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
									data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
									data=data+"\"cityId\":\""+jsonEscape(tmpMap.get("cityId"))+"\",";
									data=data+"\"cityName\":\""+jsonEscape(tmpMap.get("cityName"))+"\"";
									data=data+"},";

									
								}
							}
							
							if(data.charAt(data.length()-1)==',')
								data=data.substring(0, data.length()-1);

						  data=data+"]";
						
						 webView.loadUrl("javascript:loadCity("+"'"+jsEscape(data)+"'"+");");
					
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}else if("SUVWCDBRANCH".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try{
						// Same shape as the account list, but the fields are branchId and
						// branchName. The array goes to loadBranch.
						String data="[";
					
							for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();
								
								if (responseMap instanceof HashMap) {
									data=data+"{";
									
									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
									data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
									data=data+"\"branchId\":\""+jsonEscape(tmpMap.get("branchId"))+"\",";
									data=data+"\"branchName\":\""+jsonEscape(tmpMap.get("branchName"))+"\"";
									data=data+"},";

									
								}
							}
							
						data=data.replaceFirst(",$", "")+"]";
						
						 webView.loadUrl("javascript:loadBranch("+"'"+jsEscape(data)+"'"+");");
					
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}
		else if("SUVTRANEMAIL".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Passes the top-level ErrorCode and ErrorDescription. A missing key arrives
					// in the page as the text "null".
					webView.loadUrl("javascript:emailSuccess("+"'"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"');");
				}
			});
		}
		
		else if("SUVLEDGEREMAIL".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Handled the same way as the transaction email reply, through the same
					// emailSuccess page function.
					webView.loadUrl("javascript:emailSuccess("+"'"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"');");
				}
			});
		}
		
		else if(strHint.equalsIgnoreCase("viewtran")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Opens the transaction list as a new screen in section 1 and finishes this
					// one.
					Intent intent = new Intent(GEnWebActivity.this, GEnWebActivity.class);
			        intent.putExtra("sec", 1);
					int retIndex=0;
					// retId is inserted right after the first '>' in the response, which ends its
					// first tag. For example, <A x='1'><B/></A> becomes <A
					// x='1'><retId>R</retId><B/></A>.
					retIndex = response.indexOf(">");

					String resStr_trans = null;
					if (map.containsKey("listTransactionDetails0")) {
						resStr_trans = response.substring(0, retIndex + 1);
						resStr_trans += "<retId>" + mRetId + "</retId>";
						resStr_trans += response.substring(retIndex + 1,
								response.length());
					} else {
						// Without any transaction entry, the stylesheet still gets a root element
						// carrying retId and no list items.
						resStr_trans = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
						resStr_trans += "<retId>" + mRetId + "</retId>";
						resStr_trans += "</ArrayOflistTransactionDetails>";

					}

					intent.putExtra("resp", resStr_trans);

					intent.putExtra("resStr", "trans");
			        startActivity(intent);
			        finish();
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVTRANDET")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// A top-level ErrorCode means no detail list, and the page gets an empty
					// array.
					if(map.containsKey("ErrorCode")){
						webView.loadUrl("javascript:tranDetails('[]');");
					}else{
						String data="[";
						
						// Each nested map contributes one object with ten quoted fields, in the
						// order shown.
						for (Entry<String, Object> responseEntry : map.entrySet()) {
							String pos = responseEntry.getKey();

							Object responseMap = responseEntry.getValue();
							
							if (responseMap instanceof HashMap<?, ?>) {
								data=data+"{";
								
								HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
								data=data+"\"Mobile\":\""+jsonEscape(tmpMap.get("Mobile"))+"\",";
								data=data+"\"ServiceID\":\""+jsonEscape(tmpMap.get("ServiceID"))+"\",";
								data=data+"\"ServiceName\":\""+jsonEscape(tmpMap.get("ServiceName"))+"\",";
								data=data+"\"ServiceProviderId\":\""+jsonEscape(tmpMap.get("ServiceProviderId"))+"\",";
								data=data+"\"ServiceProviderName\":\""+jsonEscape(tmpMap.get("ServiceProviderName"))+"\",";
								data=data+"\"Status\":\""+jsonEscape(tmpMap.get("Status"))+"\",";
								data=data+"\"TransAmount\":\""+jsonEscape(tmpMap.get("TransAmount"))+"\",";
								data=data+"\"TransMode\":\""+jsonEscape(tmpMap.get("TransMode"))+"\",";
								data=data+"\"TransactionDateTime\":\""+jsonEscape(tmpMap.get("TransactionDateTime"))+"\",";
								data=data+"\"TransactionID\":\""+jsonEscape(tmpMap.get("TransactionID"))+"\",";
								data=data+"},";
							}
						}
							
						// Removes the comma after the last object; with no objects the result is
						// "[]".
						if(data.charAt(data.length()-1)==',')
						data=data.substring(0, data.length()-1);
						  
						data=data+"]";
							
						webView.loadUrl("javascript:tranDetails('"+jsEscape(data)+"');");
							
					}
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVTRANCOMP")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					webView.loadUrl("javascript:showComplaintResponse('"+jsEscape(map.get("ErrorCode"))+"');");
					webView.loadUrl("javascript:showComplaintResponse('"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"','"+jsEscape(map.get("ComplaintId"))+"','"+jsEscape(map.get("ErrorDescription"))+"');");
				}
			});
		}else if(strHint.equalsIgnoreCase("avlbalextra")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try{
						if(map.containsKey("ErrorCode")){
							if(((String) map.get("ErrorCode")).equalsIgnoreCase("0")){

								LayoutInflater inflater = getLayoutInflater();
								
								 View popupView = inflater.inflate(R.layout.popup, null);
								 // The focusable popup restores the section highlight each time it
								 // is dismissed, whichever button or call closed it.
								 mpopup = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true) {
										
										@Override
										public void dismiss() {
											NavButton.recentSection=section;
											((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
											super.dismiss();
										}
									};
									
								 // Giving the focusable popup a background lets an outside touch
								 // or Back close it on older platform versions.
								 mpopup.setBackgroundDrawable(new BitmapDrawable());
								
								TextView txtcurrDep=(TextView)popupView.findViewById(R.id.txtcurrDep);
								txtcurrDep.setTypeface(Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf"));
								if(txtcurrDep != null){
									if(map.containsKey("balAvl")){
										// balAvl must parse as a number. Formatting uses the en-IN
										// currency format, keeps the text after the first "Rs" and
										// prefixes R.string.rs. If "Rs" is absent, indexOf returns
										// -1 and only the first character is dropped.
										double bal=Double.parseDouble((String) map.get("balAvl"));
										NumberFormat fmt = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
										String formattedBal = fmt.format(bal);
										System.out.println(formattedBal);
										
										
										String balDigits=formattedBal.substring(formattedBal.indexOf("Rs")+2);
										txtcurrDep.setText(getResources().getString(R.string.rs)+balDigits);
									}
								}
								
								mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
								// Placed at the bottom of the window, offset 10 pixels
								// horizontally and 56 pixels up from the bottom edge.
								mpopup.showAtLocation(popupView, Gravity.BOTTOM, 10, 56);
									
									
									
									((Button) popupView.findViewById(R.id.btnOk)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Requests the bank list, then closes the popup. The
											// reply is read by whichever branch strHint matches
											// when it arrives, such as allbank.
											mReqMethods.getAllBank(GEnWebActivity.this);
									        mpopup.dismiss();
									        
										}
									});
									
									((ImageView)popupView.findViewById(R.id.dwcclose)).setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											mpopup.dismiss();
											
										}});
									
									((Button) popupView.findViewById(R.id.btnhist)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Requests the deposit history while the popup stays
											// open; the wcdhist branch dismisses it.
											mReqMethods.getWCDHist(GEnWebActivity.this);
										}
									});
									
								 
								 
							}else{
								
								
								Intent intent = new Intent(GEnWebActivity.this, Popup.class);
								intent.putExtra("desc", (String) map.get("ErrorDescription"));
								intent.putExtra("header", "Deposit Working Capital");
								startActivity(intent);
								
							}
						}else{
							
							Intent intent = new Intent(GEnWebActivity.this, Popup.class);
							intent.putExtra("desc", getResources().getString(R.string.error1));
							intent.putExtra("header", "Deposit Working Capital");
							startActivity(intent);
							
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		} else if(strHint.equalsIgnoreCase("allbank")){

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a reply with a GetAllBankRes0 entry opens the deposit screen. This
					// screen stays open under it.
					if (map.containsKey("GetAllBankRes0")) {
						Intent intent = new Intent(GEnWebActivity.this, GEnWebActivity.class);
						intent.putExtra("sec", 3);
						int retIndex;
						retIndex = response.indexOf(">");
						String resxmlData = response.substring(0, retIndex + 1);
						resxmlData += "<retId>" + mRetId + "</retId>";
						resxmlData += response.substring(retIndex + 1, response.length());

						// Wraps the response with retId inserted, plus the text from
						// AppUtils.siplBankHit(), in one <root> element, so the wcd stylesheet
						// sees both as siblings.
						resxmlData = "<root>" + resxmlData + AppUtils.siplBankHit() ;

						resxmlData = resxmlData + "</root>";

						intent.putExtra("resp", resxmlData);

						intent.putExtra("resStr", "wcd");
						startActivity(intent);
						NavButton.recentSection = -1;
					} else {
						Intent intent = new Intent(GEnWebActivity.this, Popup.class);
						intent.putExtra("desc", getResources().getString(R.string.error1));
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					// Clearing the hint makes a late duplicate reply match no branch.
					strHint = "";
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVWCDCASHSUMBIT")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The cash deposit result goes to wcdSuccess with the top-level code and
					// description.
					webView.loadUrl("javascript:wcdSuccess('"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"');");
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVWCDONLINESUMBIT")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The bank and amount values go from the reply to WebViewAct; a missing key is
					// passed as a null extra.
					Intent intent = new Intent(GEnWebActivity.this, WebViewAct.class);
					intent.putExtra("bank", (String)map.get("bank"));
					intent.putExtra("amount",(String) map.get("amount"));
					startActivity(intent);
					
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVWCDIMPSSUMBIT")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Handled like the cash deposit result, through the same wcdSuccess page
					// function.
					webView.loadUrl("javascript:wcdSuccess('"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"');");
					
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVMOBCIROPER")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				  	// Stays "" on every error path, including an exception thrown inside the try,
				  	// so the default below is then used.
				  	String opdata="";

					try{
					  	
					  	// Only ErrorCode "0" builds a list. Any other code, or no code at all,
					  	// opens a Popup and leaves opdata empty.
					  	if(map.containsKey("ErrorCode")){
					  	
						  	if(((String) map.get("ErrorCode")).equalsIgnoreCase("0")){
						  	
							  	String data="[";

								for (Entry<String, Object> responseEntry : map.entrySet()) {
									String pos = responseEntry.getKey();

									Object responseMap = responseEntry.getValue();

									if (responseMap instanceof HashMap) {
										data=data+"{";

										HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									  	data=data+"\"RechargeType\":\""+jsonEscape(tmpMap.get("RechargeType"))+"\",";

										data=data+"\"RechargeTypeCode\":\""+jsonEscape(tmpMap.get("RechargeTypeCode"))+"\",";
										data=data+"\"RechargeTypeId\":\""+jsonEscape(tmpMap.get("RechargeTypeId"))+"\",";
										data=data+"},";
									}
								}

								// Drops the last comma. With ErrorCode "0" but no nested maps the
								// result is "[]", which has no "RechargeType", so the default
								// below replaces it.
								if(data.charAt(data.length()-1)==',')
									data=data.substring(0, data.length()-1);

								data=data+"]";
								opdata=data;
							}else{
						  	
							  	Intent intent = new Intent(GEnWebActivity.this, Popup.class);
								intent.putExtra("desc", (String) map.get("ErrorDescription"));
								intent.putExtra("header", "Mobile Recharge");
								startActivity(intent);

								opdata="";
							}

					  	}else{

						  	Intent intent = new Intent(GEnWebActivity.this, Popup.class);
							intent.putExtra("desc", getResources().getString(R.string.error1));
							intent.putExtra("header", "Mobile Recharge");
							startActivity(intent);

							opdata="";
					  	}

					}catch(Exception ex){
						ex.printStackTrace();
					}

					// Fall back to the default recharge type when none was returned
					if(opdata.equalsIgnoreCase("")){
						
						opdata="[";
						opdata=opdata+"{";
						opdata=opdata+"\"RechargeType\":\"Mobile Easy Recharge\",";
						opdata=opdata+"\"RechargeTypeCode\":\"1\",";
						opdata=opdata+"\"RechargeTypeId\":\"4\",";
						opdata=opdata+"}";
						opdata=opdata+"]";
						 
					}else if(!opdata.contains("RechargeType")){
						
						opdata="[";
						opdata=opdata+"{";
						opdata=opdata+"\"RechargeType\":\"Mobile Easy Recharge\",";
						opdata=opdata+"\"RechargeTypeCode\":\"1\",";
						opdata=opdata+"\"RechargeTypeId\":\"4\",";
						opdata=opdata+"}";
						opdata=opdata+"]";
					
					}
					 
					// selectoperator is always called, even after an error popup, with the
					// top-level circle, provider, code, description and the list or its default.
					webView.loadUrl("javascript:selectoperator('"+jsEscape(map.get("CircleId"))+"','"+jsEscape(map.get("ServiceProviderId"))+"','"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"','"+jsEscape(opdata)+"');");
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVMOBPLAN")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try{
						String data="[";

						for (Entry<String, Object> responseEntry : map.entrySet()) {
							String pos = responseEntry.getKey();

							Object responseMap = responseEntry.getValue();

							if (responseMap instanceof HashMap) {
								data=data+"{";

								HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
								data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
								data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
								data=data+"\"CircleId\":\""+jsonEscape(tmpMap.get("CircleId"))+"\",";
								data=data+"\"CircleName\":\""+jsonEscape(tmpMap.get("CircleName"))+"\",";
								data=data+"\"Denomination\":\""+jsonEscape(tmpMap.get("Denomination"))+"\",";
								data=data+"\"OfferDetails\":\""+jsonEscape(tmpMap.get("OfferDetails"))+"\",";
								data=data+"\"ProductId\":\""+jsonEscape(tmpMap.get("ProductId"))+"\",";
								data=data+"\"ProductType\":\""+jsonEscape(tmpMap.get("ProductType"))+"\",";
								data=data+"\"ServiceId\":\""+jsonEscape(tmpMap.get("ServiceId"))+"\",";
								data=data+"\"ServiceProviderId\":\""+jsonEscape(tmpMap.get("ServiceProviderId"))+"\",";
								data=data+"\"ServiceProviderName\":\""+jsonEscape(tmpMap.get("ServiceProviderName"))+"\",";
								data=data+"\"Talktime\":\""+jsonEscape(tmpMap.get("Talktime"))+"\",";
								data=data+"\"Validity\":\""+jsonEscape(tmpMap.get("Validity"))+"\",";
								data=data+"},";
							}
						}

						// Each nested map gives one plan object with thirteen fields. The last
						// comma is removed and an empty reply becomes "[]".
						data=data.replaceFirst(",$", "")+"]";
						
						webView.loadUrl("javascript:showPlans('"+jsEscape(data)+"');");
					
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVMOBRECH")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					  // Success shows the receipt in the page, stamped with the current date
					  // through AppUtils.getDate. Failure or a missing code opens a Popup and
					  // calls closepop() so the page closes its own dialog.
					  if(map.containsKey("ErrorCode")){
						  if(((String) map.get("ErrorCode")).equalsIgnoreCase("0")){
								webView.loadUrl("javascript:RechargeResponce('"+jsEscape(map.get("TransactionId"))+"','"+jsEscape(map.get("TransactionValue"))+"','"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"','"+jsEscape(AppUtils.getDate(new Date().toString()))+"');"); 
					  	}else{
							  	
							  	Intent intent = new Intent(GEnWebActivity.this, Popup.class);
							  	intent.putExtra("desc", (String) map.get("ErrorDescription"));
								intent.putExtra("header", "Mobile Recharge");
								startActivity(intent);
								webView.loadUrl("javascript:closepop();");
					  	}
					
					  }else{
								  	
						  	Intent intent = new Intent(GEnWebActivity.this, Popup.class);
							intent.putExtra("desc", getResources().getString(R.string.error1));
							intent.putExtra("header", "Mobile Recharge");
							startActivity(intent);
							webView.loadUrl("javascript:closepop();");
					  }

					
				}
			});
				
		}else if(strHint.equalsIgnoreCase("SUVDTHRECH")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Unlike the mobile branch, this reply is passed to the page without checking
					// ErrorCode.
					webView.loadUrl("javascript:RechargeResponce('"+jsEscape(map.get("TransactionId"))+"','"+jsEscape(map.get("TransactionValue"))+"','"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"','"+jsEscape(AppUtils.getDate(new Date().toString()))+"');"); 

				}
			});
				
		} else if(strHint.equalsIgnoreCase("SUVSUN")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Set to "[" before the loop, so an exception thrown later still leaves text
					// behind, which is passed to the page unfinished.
					String data = null;
					try {
						data="[";

						for (Entry<String, Object> responseEntry : map.entrySet()) {
							String pos = responseEntry.getKey();

							Object responseMap = responseEntry.getValue();

							if (responseMap instanceof HashMap) {
								data=data+"{";

								HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
								data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
								data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
								data=data+"\"Denomination\":\""+jsonEscape(tmpMap.get("Denomination"))+"\",";
								data=data+"\"ProductCode\":\""+jsonEscape(tmpMap.get("ProductCode"))+"\",";
								data=data+"},";
							}
						}

						data=data.replaceFirst(",$", "");
						data=data+"]";
					} catch (Exception e) {
						e.printStackTrace();
					}

					webView.loadUrl("javascript:getamountdrop('"+jsEscape(data)+"');");
				}
			});

		}else if(strHint.equalsIgnoreCase("SUVELEMOB") || strHint.equalsIgnoreCase("SUVTELEMOB") || strHint.equalsIgnoreCase("SUVINSUMOB") || strHint.equalsIgnoreCase("SUVGASMOB")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					String data = null;
					
					try{
						  data="[";
						  if(map.containsKey("ErrorCode")){
								  
							  if(((String) map.get("ErrorCode")).equalsIgnoreCase("0")){
								  // The string0 key marks a list of numbers. Without it, a single
								  // object holding the top-level code and description is sent
								  // instead.
								  if(map.containsKey("string0")){
								  
									  for (Entry<String, Object> responseEntry : map.entrySet()) {
											String pos = responseEntry.getKey();

											Object responseMap = responseEntry.getValue();

											if (responseMap instanceof HashMap) {
												data=data+"{";

												HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
												
												// Every value in a nested map is written under the
												// same CRN_Number key. Each entry is removed as it
												// is read, so the nested maps are empty afterwards.
												for (Iterator<Entry<String,String>> it =tmpMap.entrySet().iterator(); it.hasNext(); ) {
										            Entry<String,String> entry = it.next();
										            data=data+"\"CRN_Number\":\""+jsonEscape(entry.getValue())+"\",";
										            it.remove();
										        }
												data=data+"},";
											}
										}
									  
								  }else{
									  data="[";
									  data=data+"{";
									  data=data+"\"ErrorCode\":\""+jsonEscape(map.get("ErrorCode"))+"\",";
									  data=data+"\"ErrorDescription\":\""+jsonEscape(map.get("ErrorDescription"))+"\"";
									  data=data+"},";
								  }
							  }else{
								  
									Intent intent = new Intent(GEnWebActivity.this, Popup.class);
									String resStr=(String)map.get("ErrorDescription");
									// The server's "No Data Found." text, after trimming and
									// ignoring case, is shown as "No related data found."; any
									// other description is shown unchanged.
									if(resStr.trim().equalsIgnoreCase("No Data Found.")){
										intent.putExtra("desc", "No related data found.");
									}else{
										intent.putExtra("desc", resStr);
									}
									String strhead="Bill Pay";
									
									if(strHint.equalsIgnoreCase("SUVELEMOB")){
										strhead="Electricity";
									}
									if(strHint.equalsIgnoreCase("SUVGASMOB")){
										strhead="Gas";
									}
									if(strHint.equalsIgnoreCase("SUVINSUMOB")){
										strhead="Insurance";
									}
									if(strHint.equalsIgnoreCase("SUVTELEMOB")){
										strhead="Telephone";
									}
									intent.putExtra("header", strhead);
									startActivity(intent);
								  
									// After an error popup the page still gets setCrn, but with an
									// empty array.
									data="[";
							  }
						  }else{
								  
							    Intent intent = new Intent(GEnWebActivity.this, Popup.class);
							    intent.putExtra("desc", getResources().getString(R.string.error1));
							    String strhead="Bill Pay";
								
								if(strHint.equalsIgnoreCase("SUVELEMOB")){
									strhead="Electricity";
								}
								if(strHint.equalsIgnoreCase("SUVGASMOB")){
									strhead="Gas";
								}
								if(strHint.equalsIgnoreCase("SUVINSUMOB")){
									strhead="Insurance";
								}
								if(strHint.equalsIgnoreCase("SUVTELEMOB")){
									strhead="Telephone";
								}
								intent.putExtra("header", strhead);
								startActivity(intent);
								data="[";
						  }
						 
						  // Drops the last comma; "[" alone becomes "[]".
						  data=data.replaceFirst(",$", "");
						  
						  data=data+"]";
						   
						 }catch(Exception ex){
							ex.printStackTrace();
						 }
						
						
						 // Runs even after an exception, with whatever partial text was built.
						 webView.loadUrl("javascript:setCrn("+"'"+jsEscape(data)+"'"+");");
				}
			});
		}
	
		else if(strHint.equalsIgnoreCase("SUVGASCity")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try{
						String data="[";
					
							// Each nested map gives one city object with CityId and CityName. The
							// array goes to CreateCityList.
							for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();
								
								if (responseMap instanceof HashMap) {
									data=data+"{";
									
									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
									data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
									data=data+"\"CityId\":\""+jsonEscape(tmpMap.get("CityId"))+"\",";
									data=data+"\"CityName\":\""+jsonEscape(tmpMap.get("CityName"))+"\",";
									data=data+"},";
									
								}
							}
							
						data=data.replaceFirst(",$", "")+"]";
						
						 webView.loadUrl("javascript:CreateCityList("+"'"+jsEscape(data)+"'"+");");
					
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}

		else if(strHint.equalsIgnoreCase("SUVELECRN") || strHint.equalsIgnoreCase("SUVGASCRN") || strHint.equalsIgnoreCase("SUVINSUCRN") || strHint.equalsIgnoreCase("SUVTELECRN")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					boolean isdata=false;
					String data = null;
					
					
					// A top-level ErrorCode counts as a failure. Bill details are read only from
					// nested maps, each of which must carry its own ErrorCode.
					if(!map.containsKey("ErrorCode")){

						try{
							data="[";
							for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();

								if (responseMap instanceof HashMap) {
									
									data=data+"{";
									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									
									// A nested map without ErrorCode opens the generic error
									// Popup, so one reply can open several popups.
									if(!tmpMap.containsKey("ErrorCode")){
										   Intent intent = new Intent(GEnWebActivity.this, Popup.class);
										   intent.putExtra("desc", getResources().getString(R.string.error1));
										   String strhead="Bill Pay";
										   if(strHint.equalsIgnoreCase("SUVELECRN")){
											   strhead="Electricity";
										   }
										   if(strHint.equalsIgnoreCase("SUVGASCRN")){
											   strhead="Gas";
										   }
										   if(strHint.equalsIgnoreCase("SUVINSUCRN")){
											   strhead="Insurance";
										   }
										   if(strHint.equalsIgnoreCase("SUVTELECRN")){
											   strhead="Telephone";
										   }
											intent.putExtra("header", strhead);
											startActivity(intent);
									}else{

										// Only entries with ErrorCode "0" add fields and set
										// isdata. Bill and due dates pass through AppUtils.getDate
										// before escaping.
										if((tmpMap.get("ErrorCode")).equalsIgnoreCase("0")){
										
											isdata=true;
											data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
											data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
											data=data+"\"BillDate\":\""+jsonEscape(AppUtils.getDate(tmpMap.get("BillDate")))+"\",";
										
											// The server may use BillRefNumber or
											// BillerReferenceNumber; either one is written under
											// BillerReferenceNumber.
											if(tmpMap.containsKey("BillRefNumber")){
												data=data+"\"BillerReferenceNumber\":\""+jsonEscape(tmpMap.get("BillRefNumber"))+"\",";
											}
											if(tmpMap.containsKey("BillerReferenceNumber")){
												data=data+"\"BillerReferenceNumber\":\""+jsonEscape(tmpMap.get("BillerReferenceNumber"))+"\",";
											}
											
											data=data+"\"CRN\":\""+jsonEscape(tmpMap.get("CRN"))+"\",";
											data=data+"\"DueDate\":\""+jsonEscape(AppUtils.getDate(tmpMap.get("DueDate")))+"\",";
											data=data+"\"IsBillPaid\":\""+jsonEscape(tmpMap.get("IsBillPaid"))+"\",";
											data=data+"\"PostDueAmount\":\""+jsonEscape(tmpMap.get("PostDueAmount"))+"\",";
											data=data+"\"PreDueAmount\":\""+jsonEscape(tmpMap.get("PreDueAmount"))+"\",";
											data=data+"\"Ref1\":\""+jsonEscape(tmpMap.get("Ref1"))+"\",";
											data=data+"\"Ref2\":\""+jsonEscape(tmpMap.get("Ref2"))+"\",";
											data=data+"\"Ref3\":\""+jsonEscape(tmpMap.get("Ref3"))+"\",";
											data=data+"\"Ref4\":\""+jsonEscape(tmpMap.get("Ref4"))+"\",";
											data=data+"\"Ref5\":\""+jsonEscape(tmpMap.get("Ref5"))+"\",";
											data=data+"\"Ref6\":\""+jsonEscape(tmpMap.get("Ref6"))+"\",";
											data=data+"\"Ref7\":\""+jsonEscape(tmpMap.get("Ref7"))+"\",";
											data=data+"\"Ref8\":\""+jsonEscape(tmpMap.get("Ref8"))+"\"";
											data=data+"},";
										    
										}else{
											Intent intent = new Intent(GEnWebActivity.this, Popup.class);
											intent.putExtra("desc", tmpMap.get("ErrorDescription"));
											String strhead="Bill Pay";
											if(strHint.equalsIgnoreCase("SUVELECRN")){
												   strhead="Electricity";
											}
											if(strHint.equalsIgnoreCase("SUVGASCRN")){
												   strhead="Gas";
											}
											if(strHint.equalsIgnoreCase("SUVINSUCRN")){
												   strhead="Insurance";
											}
											if(strHint.equalsIgnoreCase("SUVTELECRN")){
												   strhead="Telephone";
											}
											intent.putExtra("header", strhead);
											startActivity(intent);
										}
									}
								}
							}
							
							data=data.substring(0,data.length()-1);
							data=data+"]";
							
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						// Kept in the static strHtml with apostrophes replaced by spaces, and that
						// text is what the page receives.
						strHtml=data.replaceAll("'", " ");
						
						// The page is called only if at least one entry had ErrorCode "0".
						// Otherwise only popups are shown.
						if(isdata){
						   webView.loadUrl("javascript:setCrnInfo("+"'"+jsEscape(strHtml)+"'"+");");
						}
						
					}else{

						Intent intent = new Intent(GEnWebActivity.this, Popup.class);
						intent.putExtra("desc", getResources().getString(R.string.error1));
						String strhead="Bill Pay";
						if(strHint.equalsIgnoreCase("SUVELECRN")){
						   strhead="Electricity";
						}
						if(strHint.equalsIgnoreCase("SUVGASCRN")){
						   strhead="Gas";
						}
						if(strHint.equalsIgnoreCase("SUVINSUCRN")){
						   strhead="Insurance";
						}
						if(strHint.equalsIgnoreCase("SUVTELECRN")){
						   strhead="Telephone";
						}
						intent.putExtra("header", strhead);
						startActivity(intent);
					}
							
				}
			});
		}else if(strHint.equalsIgnoreCase("SUVELEFINAL") || strHint.equalsIgnoreCase("SUVGASFINAL") || strHint.equalsIgnoreCase("SUVINSUFINAL") || strHint.equalsIgnoreCase("SUVTELEFINAL")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// A payment reply with no ErrorCode opens the generic error popup, with a
					// header chosen by bill type.
					if(!map.containsKey("ErrorCode")){
						
						  Intent intent = new Intent(GEnWebActivity.this, Popup.class);
						  intent.putExtra("desc", getResources().getString(R.string.error1));
						  String strhead="Bill Pay";
							
						  if(strHint.equalsIgnoreCase("SUVELEFINAL")){
							  strhead="Electricity";
						  }
						  if(strHint.equalsIgnoreCase("SUVGASFINAL")){
							  strhead="Gas";
						  }
						  if(strHint.equalsIgnoreCase("SUVINSUFINAL")){
							  strhead="Insurance";
						  }
						  if(strHint.equalsIgnoreCase("SUVTELEFINAL")){
							  strhead="Telephone";
						  }
						 
						  intent.putExtra("header", strhead);
						  startActivity(intent);
						
					}else{
					
					  // ErrorCode "0" shows the receipt in the page with the current date. Any
					  // other code opens a Popup with the server's description.
					  if(((String) map.get("ErrorCode")).equalsIgnoreCase("0")){
						  	webView.loadUrl("javascript:RechargeEleResponce('"+jsEscape(map.get("TransactionId"))+"','"+jsEscape(map.get("TransactionValue"))+"','"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"','"+jsEscape(AppUtils.getDate(new Date().toString()))+"');"); 
					  	}else{
							  	
							  	Intent intent = new Intent(GEnWebActivity.this, Popup.class);
							  	intent.putExtra("desc", (String)map.get("ErrorDescription"));
								String strhead="Bill Pay";
								
								if(strHint.equalsIgnoreCase("SUVELEFINAL")){
									strhead="Electricity";
								}
								if(strHint.equalsIgnoreCase("SUVGASFINAL")){
									strhead="Gas";
								}
								if(strHint.equalsIgnoreCase("SUVINSUFINAL")){
									strhead="Insurance";
								}
								if(strHint.equalsIgnoreCase("SUVTELEFINAL")){
									strhead="Telephone";
								}
								intent.putExtra("header", strhead);
								startActivity(intent);
								
					  	}
					
					}
				}
			});
		}else if(strHint.equalsIgnoreCase("wcdhist")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// A reply with a GetPaymentDetailsRes0 entry opens the history screen in
					// section 3. The raw response goes to it unchanged, with no retId inserted.
					if(map.containsKey("GetPaymentDetailsRes0")){
						Intent nintent = new Intent(GEnWebActivity.this, GEnWebActivity.class);
						nintent.putExtra("resp",response);
						nintent.putExtra("resStr", "dwchist");
						nintent.putExtra("sec", 3);
						startActivity(nintent);
					}else{
										
						Intent intent = new Intent(GEnWebActivity.this, Popup.class);
						intent.putExtra("desc", "No transactions available.");
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					
					// The balance popup closes whether or not history was found.
					if(mpopup!=null){
						mpopup.dismiss();
					}
					strHint="";
				}
			});
		}else if(strHint.equalsIgnoreCase("GetServiceProvider") || strHint.equalsIgnoreCase("GetServiceProvider1")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String data = null;
					
					try{

						 data="[";

						  // Each nested map gives one provider object with seven fields. An empty
						  // reply gives "[]".
						  for (Entry<String, Object> responseEntry : map.entrySet()) {
								String pos = responseEntry.getKey();

								Object responseMap = responseEntry.getValue();

								if (responseMap instanceof HashMap) {
									data=data+"{";

									HashMap<String,String> tmpMap=(HashMap<String,String>)responseMap;
									data=data+"\"ErrorCode\":\""+jsonEscape(tmpMap.get("ErrorCode"))+"\",";
									data=data+"\"ErrorDescription\":\""+jsonEscape(tmpMap.get("ErrorDescription"))+"\",";
									data=data+"\"IsAdhocPayment\":\""+jsonEscape(tmpMap.get("IsAdhocPayment"))+"\",";
									data=data+"\"IsDeclarationAccepted\":\""+jsonEscape(tmpMap.get("IsDeclarationAccepted"))+"\",";
									data=data+"\"IsPartPayment\":\""+jsonEscape(tmpMap.get("IsPartPayment"))+"\",";
									data=data+"\"ServiceProviderId\":\""+jsonEscape(tmpMap.get("ServiceProviderId"))+"\",";
									data=data+"\"ServiceProviderName\":\""+jsonEscape(tmpMap.get("ServiceProviderName"))+"\",";
									data=data+"},";
								}
							}
						  
						 data=data.replaceFirst(",$", "");
						  
						 data=data+"]";
						 
						 // GetServiceProvider1 sends the list to tncResponse. Any other hint here
						 // sends it to DynamicBillerList together with the current serviceId.
						 if(strHint.equalsIgnoreCase("GetServiceProvider1")){
							 webView.loadUrl("javascript:tncResponse("+"'"+jsEscape(data)+"'"+");");
						 }else{
							 webView.loadUrl("javascript:DynamicBillerList("+"'"+jsEscape(data)+"','"+jsEscape(serviceId)+"');");
						 }
						  
						 }catch(Exception ex){
							ex.printStackTrace();
						 }
						
						// Cleared even after an exception, so the next reply needs a new hint.
						strHint="";
				}
			});
		}else if("SUVTRANRECIEPT".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The receipt email result goes to emailreciept with the top-level code and
					// description.
					webView.loadUrl("javascript:emailreciept('"+jsEscape(map.get("ErrorCode"))+"','"+jsEscape(map.get("ErrorDescription"))+"');");
				}
			});
		}else if("SUVBILLERTNC".equalsIgnoreCase(strHint)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Only ErrorCode "0" with a known serviceId requests the billers again,
					// passing "GetServiceProvider1", the hint the provider branch checks for
					// tncResponse.
					if("0".equalsIgnoreCase((String) map.get("ErrorCode")) && !serviceId.equalsIgnoreCase("")){
						mReqMethods.getBillers(GEnWebActivity.this,serviceId,"GetServiceProvider1");
					}
				}
			});
		}
	}

	@Override
	public void closeDWC() {
		if(mpopup!=null){
			// The popup's own dismiss override also sets this highlight, so it is applied twice.
			NavButton.recentSection=section;
			((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
			mpopup.dismiss();
		}
		
	}
	
	@Override
	public void returnResponse(LinkedHashMap<String, Object> responseMap) {
		
	}
	
	/**
	 * Returns true for every URL, so the WebView never navigates on its own. Any link instead
	 * starts this activity again with FLAG_ACTIVITY_CLEAR_TOP and this page's extras.
	 */
	public class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	try{
	    	    String urlParams = url.replace( "app://?", "");
	    	
		        String[] params = urlParams.split("&");
		        
		        for(int i = 0; i<params.length; i++){
		            String currentParam = params[i];
		        }
		        
		        Intent intent = new Intent(GEnWebActivity.this, GEnWebActivity.class);
		        // The new instance gets this page's resp, resStr and sec extras, so it renders the
		        // same page again. CLEAR_TOP closes any activities above an existing instance of
		        // this activity in the task.
		        intent.putExtras(getIntent());
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}

	        // Returning true means the WebView itself never loads the clicked URL.
	        return true; 
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	
	    	try{
	    	if(mdialog!=null && mdialog.isShowing())
				mdialog.dismiss();
	    	
	    	String resStr=getIntent().getStringExtra("resStr");
					
			if("mob".equalsIgnoreCase(resStr))
					   serviceId="100";
			else if("dthoperator".equalsIgnoreCase(resStr))
					   serviceId="101";
			else if ("ele".equalsIgnoreCase(resStr))
					   serviceId="103";
			else if ("insu".equalsIgnoreCase(resStr))
					   serviceId="104";
			else if ("gas".equalsIgnoreCase(resStr))
					   serviceId="105";
			else if ("tele".equalsIgnoreCase(resStr))
					   serviceId="106";
					
			if(!serviceId.equalsIgnoreCase("")){
					   Log.d("TAG", "Service ID  :: "+serviceId);
			}
			mReqMethods.getBillers(GEnWebActivity.this,serviceId,"GetServiceProvider");
			
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    	
	    }
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
	    	
	    }
	}

	/*============================== onDestroy() ================================*/
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate. The balance popup is dismissed before
		// super.onDestroy so its window does not outlive the activity.
		unregisterReceiver(brodLogout); 
		if(mpopup!=null){
			mpopup.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Shows page alerts as short toasts and uses page titles as the activity title.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {

			Toast.makeText(GEnWebActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			// Confirming releases the page's script, which is blocked until alert() returns.
			// Returning true stops the WebView from showing its own dialog.
			result.confirm(); // Confirm the JavaScript alert
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The title of each loaded page becomes the activity title.
			setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}
}
