/*
 * Runs the first step of customer registration: a fingerprint check against an identity number,
 * then collection of an optional alternate phone. Tapping verify opens the USB fingerprint sensor
 * and starts a capture on a background thread. This fragment is the capture's Observer, so live
 * frames arrive in update() and are drawn into a popup dialog, while the finished template is
 * stored Base64-encoded in encodedTemplate. Confirming the popup posts that template with the
 * typed identity number to a remote service in GetBiometricDetailsTask, whose reply fills the
 * name, gender, date of birth and photo fields. Next forwards the reply values to
 * CustomerRegistrationKYCFragmentTwo, so verify must succeed before Next has any values to pass.
 */
package com.dortalio.neo.domestic_remit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.CallbackMessage;
import com.morpho.morphosmart.sdk.Coder;
import com.morpho.morphosmart.sdk.CompressionAlgorithm;
import com.morpho.morphosmart.sdk.DetectionMode;
import com.morpho.morphosmart.sdk.EnrollmentType;
import com.morpho.morphosmart.sdk.ErrorCodes;
import com.morpho.morphosmart.sdk.LatentDetection;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.MorphoImage;
import com.morpho.morphosmart.sdk.MorphoWakeUpMode;
import com.morpho.morphosmart.sdk.Template;
import com.morpho.morphosmart.sdk.TemplateFVP;
import com.morpho.morphosmart.sdk.TemplateFVPType;
import com.morpho.morphosmart.sdk.TemplateList;
import com.morpho.morphosmart.sdk.TemplateType;
import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements Observer so that morphoDeviceCapture can hand this fragment to the sensor SDK, which
 * then delivers capture callbacks to update().
 */
public class CustomerRegistrationKYCFragmentOne extends Fragment implements Observer {
	private String salutation;
	private TextView lblDateOfBirth, lblSalutation, lblVerify, lblCustName;
	private Button btnCalendar, btnNext;
	private EditText txtAadhaar, txtPanCard, txtAlternatePhone;
	private String mobile;
	private SharedPreferences prefs; 
	private RelativeLayout relCustDetails;
	private Calendar cal;
	int currentYear;
	int mPos;
	private RadioGroup radSex;
	private RadioButton radMale, radFemale;
	/**
	 * matches() needs the whole string to fit, so a name must be 1 to 20 letters or whitespace
	 * characters.
	 */
	private static final Pattern CUST_NAME_PATTERN = Pattern .compile("[a-zA-Z\\s]{1,20}");
	/**
	 * Allows 0 to 10 digits, so an empty string matches; the Next handler checks for exactly 10
	 * characters first, so here it only rejects non-digits, e.g. "98765x4321".
	 */
	private static final Pattern ALTERNATE_MOBILE_PATTERN = Pattern .compile("[0-9]{0,10}");
	private ImageView imgMemPic;
	ViewGroup mContainer;
	//Morpho	
	private MorphoDevice morphoDevice;
	private String sensorName = "";
	private String strMessage;
	private Handler mHandler;
	private Bitmap mBitmap;
	protected int index;
	protected TemplateType templateType;
	protected TemplateFVPType templateFVPType;
	/**
	 * Volatile because the capture thread writes it and the UI thread reads it in the confirm
	 * handler.
	 */
	protected volatile String encodedTemplate;
	protected ImageView imgPopMempic;
	protected Button btnCancel,btnConfirm;
	
	/**
	 * Stays null until the service reply in GetBiometricDetailsTask.onPostExecute succeeds; the
	 * Next handler forwards aadhaarSenderName, aadhaarGender and aadhaarDob as they stand at that
	 * moment.
	 */
	public String aadhaarRRN,aadhaarAUID,aadhaarSenderName,aadhaarHouseNo,aadhaarPincode,aadhaarCity,aadhaarState,aadhaarAddress,aadhaarVillage,aadhaarGender,aadhaarDob,aadhaarPic;
	 
	@Override
	public void onResume() {
		super.onResume();
		// Records this section in the shared static NavButton.recentSection every time the
		// fragment resumes.
		NavButton.recentSection = 5;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      //Sets the fragment retain instance's value to true
	      this.setRetainInstance(true);
	      super.onCreate(savedInstanceState);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// If onCreateView never ran, morphoDevice is null and the exception is caught here; either
		// way the finally block clears the device held by ProcessInfo.
		try {
			morphoDevice.cancelLiveAcquisition();
			morphoDevice.closeDevice();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ProcessInfo.getInstance().setMorphoDevice(null);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_kyc_cust_registration, container, false);
		// The token and user name stored in these preferences are sent with the biometric request.
		prefs=getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mContainer=container;
		//---------------------------------------Morpho---------------------------------
		mHandler = new Handler();
		
		// The creator must supply arguments with a "Mobile" entry; it is passed on unchanged to
		// step two.
		mobile = getArguments().getString("Mobile");
		
        cal = Calendar.getInstance();
        relCustDetails=(RelativeLayout)rootView.findViewById(R.id.relCustDetails);
        btnNext=(Button)rootView.findViewById(R.id.btnNext);
        lblSalutation=(TextView)rootView.findViewById(R.id.lblSalutation);
        lblCustName=(TextView)rootView.findViewById(R.id.txtCustName);
        txtAadhaar=(EditText)rootView.findViewById(R.id.txtAadhaar);
        lblVerify=(TextView)rootView.findViewById(R.id.lblVerify);
        lblDateOfBirth=(TextView)rootView.findViewById(R.id.lblDateofBirth);
        radSex=(RadioGroup)rootView.findViewById(R.id.radSex);
        radMale=(RadioButton)rootView.findViewById(R.id.radMale);
        radFemale=(RadioButton)rootView.findViewById(R.id.radFemale);
        txtAlternatePhone=(EditText)rootView.findViewById(R.id.txtAlternatePhone);
        txtPanCard=(EditText)rootView.findViewById(R.id.txtPanCard);
        imgMemPic=(ImageView)rootView.findViewById(R.id.imgMemPic);
        
		        
      //-----------------------------------------------------------
        morphoDevice = new MorphoDevice();
  		//Initialize USBManager instance
  		USBManager.getInstance().initialize(getActivity(), "com.morpho.morphosample.USB_ACTION");
  		// When permission is already held, grantPermission repeats the initialize call with the
  		// same action string.
  		if(USBManager.getInstance().isDevicesHasPermission()){
  			grantPermission();
  		}
        //---------------------------------------------------------
        lblVerify.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				//Check if the live instance started before last close
				if (morphoDevice != null) {
					morphoDevice.cancelLiveAcquisition();
					morphoDevice.closeDevice();				
				}
				// Clearing the old template means confirm sends nothing until this new capture has
				// stored a template.
				encodedTemplate = null;
				// morphoCapture returns once the capture thread has started, or at once when no
				// sensor is found, so the popup opens while the capture is still running.
				morphoCapture();
				final Dialog dialog_img = new Dialog(getActivity());
				dialog_img.setContentView(R.layout.image_pop_up);
				
				// mHandler was made on the main thread, so frames posted by update() run after
				// this click handler returns, by which time imgPopMempic is assigned.
				imgPopMempic = (ImageView)dialog_img. findViewById(R.id.imgPopMempic);	
				btnCancel=(Button)dialog_img.findViewById(R.id.btnCancel);
				btnConfirm=(Button)dialog_img.findViewById(R.id.btnConfirm);
			
				btnCancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog, and the capture thread keeps running;
						// later frames reach a null imgPopMempic, and updateImage catches the
						// resulting exception.
						dialog_img.dismiss();
						imgPopMempic=null;
					}
				});
				
				btnConfirm.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						dialog_img.dismiss();
						// encodedTemplate is still null if the capture has not finished, failed,
						// or produced no template.
						if (encodedTemplate!=null){
							new GetBiometricDetailsTask().execute();
						}
						else
						{
							Toast.makeText(getActivity(), "Please capture bio-metric first", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				dialog_img.show();
			}
		});
        
        btnNext.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				String custname = lblCustName.getText().toString().trim();
				String altPhone = txtAlternatePhone.getText().toString().trim();
				String pancard =txtPanCard.getText().toString().trim();
				String dob=lblDateOfBirth.getText().toString().trim();
				
				// When the alternate phone is left empty, validation is skipped and the else
				// branch opens step two directly.
				if(altPhone.length()>0)
				{
					if(altPhone.length()!=10)
					{
				    	AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
				    }
					else if(!CheckMobile(altPhone))
					{
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
					}
					else if(Integer.parseInt(Character.toString(altPhone.charAt(0)))>6)
					{
						
						// Hides the soft keyboard before this fragment's view is replaced.
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							    getActivity().INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
							CustomerRegistrationKYCFragmentTwo custRegFrag = new CustomerRegistrationKYCFragmentTwo();
							
							FragmentManager fragmentManager = getFragmentManager();
							Bundle bundle = new Bundle();
							// Step two reads these keys. Name, gender and date of birth come from
							// the service reply, not from the on-screen labels, and are null if
							// verify has not succeeded.
							bundle.putString("Salutation", salutation);
					    	bundle.putString("CustName", aadhaarSenderName);
					    	bundle.putString("AlternatePhone", altPhone);
					    	bundle.putString("Gender", aadhaarGender);
					    	bundle.putString("DateOfBirth", aadhaarDob);
					    	bundle.putString("Mobile", mobile);
					    	custRegFrag.setArguments(bundle);
							
							// Replacing this fragment in frameLayout stops it, and onStop then
							// closes the sensor.
							fragmentManager.beginTransaction().replace(R.id.frameLayout,custRegFrag ).commit();
					  }
						
					else
					{
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
					}
					
				}
				else
				{
					
					// Builds the same bundle as the branch above, with an empty AlternatePhone,
					// but without hiding the keyboard.
					CustomerRegistrationKYCFragmentTwo custRegFrag = new CustomerRegistrationKYCFragmentTwo();
					FragmentManager fragmentManager = getFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putString("Salutation", salutation);
			    	bundle.putString("CustName", aadhaarSenderName);
			    	bundle.putString("AlternatePhone", altPhone);
			    	bundle.putString("Gender", aadhaarGender);
			    	bundle.putString("DateOfBirth", aadhaarDob);
			    	bundle.putString("Mobile", mobile);
			    	custRegFrag.setArguments(bundle);
									
					fragmentManager.beginTransaction().replace(R.id.frameLayout,custRegFrag ).commit();
				}
			}
		});
        		
		return rootView;
	}
	
	/**
	 * Initializes USBManager again with the same action string used in onCreateView.
	 */
	public void grantPermission() {
		USBManager.getInstance().initialize(getActivity(),
				"com.morpho.morphosample.USB_ACTION");
	}

	/**
	 * Returns true only when the whole string fits ALTERNATE_MOBILE_PATTERN.
	 */
	protected boolean CheckMobile(String MobileNo) {
		Matcher matcher = ALTERNATE_MOBILE_PATTERN.matcher(MobileNo);
		return matcher.matches();
	}
	
	protected boolean CheckCustName(String CustName) {
		Matcher matcher = CUST_NAME_PATTERN.matcher(CustName);
		return matcher.matches();
	}	   
    
	/**
	 * Shows the date picker dialog under the tag "datepicker".
	 */
	public void showDatePicker() {
	    DatePickerFragment date = new DatePickerFragment();
	    date.show(getFragmentManager(), "datepicker");
	}

	/**
	 * This is an inner class, so it reads and writes the outer fragment's cal, currentYear,
	 * lblDateOfBirth and mContainer.
	 */
	public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	@Override
	   public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Default the picker to 18 years before today
	    final Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR)-18;
	    currentYear=c.get(Calendar.YEAR);
	    int month = c.get(Calendar.MONTH);
	    int day = c.get(Calendar.DAY_OF_MONTH);
	    // Calendar months are zero-based, so month+1 moves the cutoff one month later and day+1
	    // one day later; onDateSet shifts the picked month by the same +1, so both dates are
	    // compared on the same footing.
	    cal.set(year,month+1,day+1);
	    // Create a new instance of DatePickerDialog and return it
	    return new DatePickerDialog(getActivity(), this, year, month, day);
	}
	    
	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	Calendar pickedDate = Calendar.getInstance();
	    	pickedDate.set(view.getYear(),view.getMonth()+1,view.getDayOfMonth());
		    // A picked date later than the cutoff in cal triggers the minimum-age alert and leaves
		    // the label unchanged.
		    if(pickedDate.after(cal))
	    	{
	    		AppUtils.showAlert(getActivity(), getResources().getString(R.string.min_age_check), mContainer);
	    	}
	    	else
	    	lblDateOfBirth.setText(new StringBuilder().append(view.getDayOfMonth()).append("/").append(view.getMonth()+1).append("/").append(view.getYear()));  
	    }
	}
	


	
	/**
	 * Capture starts with device enumeration, which goes on to connection and then
	 * morphoDeviceCapture.
	 */
	protected void morphoCapture() {
		enumerate();
	}
	
	/**
	 * When enumeration fails or finds no device, this only logs, so no capture runs and
	 * encodedTemplate stays null.
	 */
	public void enumerate() {
		int intRetCode;
		Integer nbUsbDevice = new Integer(0);
		// The device count is returned through the Integer argument, and only the first device, at
		// index 0, is used.
		intRetCode = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
		if (intRetCode == 0) {
			if (nbUsbDevice.intValue() > 0) {
				sensorName = morphoDevice.getUsbDeviceName(0);
				Log.d("TAG", "Sensor Name :: "+sensorName);
				connection();
			} else {
				Log.d("TAG", "Sensor not found ");
			}
		} else {
			Log.d("TAG", "Sensor missing ");
		}
	};

	//*************************************************
	//connection
	//*************************************************

public void connection() {

	// A failed open shows an alert that cannot be cancelled; its OK button finishes the host
	// activity.
	int intRetCode = morphoDevice.openUsbDevice(sensorName, 0);
	if (intRetCode != 0) {
	AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	alertDialog.setTitle(getResources().getString(R.string.app_name));
	alertDialog.setMessage(ErrorCodes.getError(intRetCode, morphoDevice.getInternalError()));
	alertDialog.setCancelable(false);
	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
			            getActivity().finish();
			        }
			    });
	alertDialog.show();
	} else {
		// Stores the sensor name in ProcessInfo as the serial number.
		ProcessInfo.getInstance().setMSOSerialNumber(sensorName);
		// Get Sensor Type Name
		String productDescriptor = morphoDevice.getProductDescriptor();
		// Only the first line of the product descriptor is checked, and this code only ever sets
		// the static FVP flag to true.
		StringTokenizer st = new StringTokenizer(productDescriptor, "\n");
		if (st.hasMoreTokens()) {
			String nextToken = st.nextToken();
			if (nextToken.contains("FINGER VP") || nextToken.contains("FVP"))
			{
				MorphoInfo.m_b_fvp = true;
			}
		}
		// Passes this fragment as the Observer, so capture callbacks reach update().
		morphoDeviceCapture(this);
	}
}

public void morphoDeviceCapture(final Observer observer) {
	// capture() blocks until a finger is read or the timeout ends, so it runs on its own thread,
	// and the result reaches the UI thread only through encodedTemplate.
	Thread threadCapture = new Thread(new Runnable() {
		@Override
		public void run() {
			int intRetCode = -1;
			index = 0;
			final TemplateList templates = new TemplateList();
			MorphoInfo morphoInfo = ProcessInfo.getInstance().getMorphoInfo();
			ProcessInfo processInfo = ProcessInfo.getInstance();
			int maxNbFinger = 1;
			int finger = 255;
			
			// The template type is fixed to MORPHO_PK_ISO_FMR, so the outer if is taken and, since
			// the type is not MAT, MAT_NORM or PKLITE, finger becomes 255.
			templateType = TemplateType.MORPHO_PK_ISO_FMR;
			if(templateType != TemplateType.MORPHO_NO_PK_FP){
				if (templateType == TemplateType.MORPHO_PK_MAT || templateType == TemplateType.MORPHO_PK_MAT_NORM ||
						templateType == TemplateType.MORPHO_PK_PKLITE) {

					finger = 1;	
				}


				else {
					finger = 255;	
				}
			}
				
			else {
				if(MorphoInfo.m_b_fvp == false){
					// Non-FVP devices fall back to the PK_COMP template type
					templateType =TemplateType.MORPHO_PK_COMP;
				}
				finger = 255;
			}
			// On an FVP sensor, any capture type other than Verif gives MORPHO_PK_FVP and Verif
			// gives MORPHO_PK_FVP_MATCH; this needs the MorphoInfo held by ProcessInfo to be a
			// CaptureInfo.
			templateFVPType =TemplateFVPType.MORPHO_NO_PK_FVP; 
			if(MorphoInfo.m_b_fvp){
				if(((CaptureInfo) morphoInfo).getCaptureType() != CaptureType.Verif){
					templateFVPType =TemplateFVPType.MORPHO_PK_FVP; 
				}
				else{
					templateFVPType =TemplateFVPType.MORPHO_PK_FVP_MATCH; 
				}
			}
			else{
				templateFVPType =TemplateFVPType.MORPHO_NO_PK_FVP; 
			}

			//create one acquisition
			EnrollmentType enrollType = EnrollmentType.ONE_ACQUISITIONS;
			LatentDetection latentDetection = LatentDetection.LATENT_DETECT_DISABLE;

			Coder coderChoice = processInfo.getCoder();
			// detectModeChoice is a bit mask, and the checks below add options to it with OR.
			int detectModeChoice = DetectionMode.MORPHO_ENROLL_DETECT_MODE.getValue();

			int timeOutSec = processInfo.getTimeout();
			int acquisitionThreshold = 0; //0
			int advancedSecurityLevelsRequired = 0;
			int fingerNumber = maxNbFinger;
			CompressionAlgorithm compressAlgo = CompressionAlgorithm.MORPHO_NO_COMPRESS;

			// The finger-on-top option, quality threshold and LED-off wake-up each come from the
			// shared ProcessInfo settings.
			if(processInfo.isForceFingerPlacementOnTop()){
				detectModeChoice |= DetectionMode.MORPHO_FORCE_FINGER_ON_TOP_DETECT_MODE.getValue(); 
			}

			if (processInfo.isFingerprintQualityThreshold()){
				acquisitionThreshold = processInfo.getFingerprintQualityThresholdvalue();
			}
			if (processInfo.isWakeUpWithLedOff()){
				detectModeChoice |= MorphoWakeUpMode.MORPHO_WAKEUP_LED_OFF.getCode();
			}	
			int callbackCmd = processInfo.getCallbackCmd();			
			// Capture runs only if the acquisition strategy is accepted; otherwise intRetCode
			// stays non-zero and no template is stored.
			intRetCode = morphoDevice.setStrategyAcquisitionMode(processInfo.getStrategyAcquisitionMode());
			if(intRetCode == 0){
				final int m_timeOutSec = timeOutSec;
				final int m_acquisitionThreshold = acquisitionThreshold;
				final int m_advancedSecurityLevelsRequired = advancedSecurityLevelsRequired; 
				final int m_fingerNumber = fingerNumber; 
				final TemplateType m_templateType = templateType;
				final TemplateFVPType m_vTemplateFVPType = templateFVPType;
				final int m_finger = finger;
				final EnrollmentType m_enrollType = enrollType;
				final LatentDetection m_latentDetection = latentDetection;
				final Coder m_coderChoice = coderChoice;
				final int m_detectModeChoice = detectModeChoice;
				final CompressionAlgorithm m_compressAlgo = compressAlgo;
				final int m_callbackCmd = callbackCmd;
				final TemplateList m_templates = templates;
				final Observer m_observer = observer;
				// Blocks this thread while the SDK sends status and frame callbacks to m_observer
				// and fills m_templates.
				intRetCode = morphoDevice.capture(m_timeOutSec,
						m_acquisitionThreshold,
						m_advancedSecurityLevelsRequired, 
						m_fingerNumber, 
						m_templateType, 
						m_vTemplateFVPType, 
						m_finger, 
						m_enrollType,
						m_latentDetection,
						m_coderChoice,
						m_detectModeChoice,
						m_compressAlgo,
						0,
						m_templates,
						m_callbackCmd, 
						m_observer);
			}
			// Clears the command flag whether or not the capture succeeded.
			ProcessInfo.getInstance().setCommandBioStart(false);
			if (intRetCode == 0) 
			{
				try
				{
					int nbFVPTemplate = templates.getNbFVPTemplate();
					int nbTemplate = templates.getNbTemplate();
					// An FVP sensor fills the FVP template list and other sensors fill the plain
					// list, so the first entry of the matching list is encoded; NO_WRAP keeps the
					// Base64 on one line for the JSON request.
					if(MorphoInfo.m_b_fvp){
						if(nbFVPTemplate > 0)
						{
							encodedTemplate = Base64.encodeToString(templates.getFVPTemplate(0).getData(), Base64.NO_WRAP);
							//For info, number of fingers matched can be achieved this way
							TemplateFVP template = templates.getFVPTemplate(0);
							String strTemplateFVPInfo = "";
							strTemplateFVPInfo += "Advanced Security Levels Compatibility: " + (template.getAdvancedSecurityLevelsCompatibility() ? "Yes" : "NO") + "\n";
							
							// Builds a quality summary for each finger; the string is not used
							// elsewhere in this method.
							for (int fingerIndex=0; fingerIndex<nbFVPTemplate; fingerIndex++)
							{
								template = templates.getFVPTemplate(fingerIndex);
								strTemplateFVPInfo += "Finger #" + (fingerIndex+1) + " - Quality Score: " + template.getTemplateQuality() + "\n";
							}
						}
					}else{
						if(nbTemplate > 0)
						{
							Template template = templates.getTemplate(0);
							template.getData();
							encodedTemplate = Base64.encodeToString(template.getData(), Base64.NO_WRAP);	
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	});
	threadCapture.start();
}
	
	 @Override
     public void update(Observable observable, Object data) {
                try {
                	CallbackMessage message = (CallbackMessage) data;
                	// Message type 1 is a finger placement status and type 2 is a live image
                	// frame; other types are ignored.
                	switch(message.getMessageType()){
                        case 1:
                        	// Codes 0 to 8 each map to a status text; any other code leaves
                        	// strMessage as it was.
                        	switch((Integer)message.getMessage()) {
                              case 0:
                              	  strMessage = "move-no-finger";
                          		  break;
                              case 1:
                            	  strMessage = "move-finger-up";
                          		  break;
                              case 2:
                            	  strMessage = "move-finger-down";
                            	  break;
                              case 3:
                            	  strMessage = "move-finger-left";
                            	  break;
                              case 4:
                            	  strMessage = "move-finger-right";
                            	  break;
                              case 5:
                            	  strMessage = "press-harder";
                            	  break;
                              case 6:
                            	  strMessage = "move-latent";
                            	  break;
                              case 7:
                            	  strMessage = "remove-finger";
                            	  break;
                              case 8:
                            	  strMessage = "finger-ok";
                            	  break;
                        	}
                        	mHandler.post(new Runnable() {
                            	 @Override
                                 public synchronized void run() {
                                 }
                        	});
                            break;
                        case 2:
                        	// Turns each live frame into an ALPHA_8 bitmap, one byte per pixel,
                        	// read from the frame's raw image bytes.
                        	MorphoImage morphoImage = MorphoImage.getMorphoImageFromLive((byte[] )message.getMessage());
                        	final int height = morphoImage.getMorphoImageHeader().getNbRow();
                			final int width = morphoImage.getMorphoImageHeader().getNbColumn();
                			final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                			// Only the bitmap's byte count is read from the image; for a 256x400
                			// frame that is 102400 bytes.
                			ByteBuffer buffer = ByteBuffer.wrap(morphoImage.getImage(), 0, bitmap.getByteCount());
                			bitmap.copyPixelsFromBuffer(buffer);
                			// The bitmap is posted to the main-thread handler because the popup's
                			// ImageView may only be changed on that thread.
                			mHandler.post(new Runnable() {
                				@Override
                                public synchronized void run() {
									updateImage(bitmap);
                                }
                        	});
                            break;
                        default:
                                break;
                	}

                } catch (Exception e) {
                        e.printStackTrace();
                }
	}
	 
		//*****************************************************	
		//Update Image
		//****************************************************
	 private void updateImage(Bitmap rawImage) {
			try {
				mBitmap = rawImage;
				imgPopMempic.setImageBitmap(mBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 @Override
	 public void onStop() {
	 	super.onStop();
	 	try {
	 		morphoDevice.cancelLiveAcquisition();
	 		morphoDevice.closeDevice();
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		} finally {
	 			ProcessInfo.getInstance().setMorphoDevice(null);
	 		}
	 	}
	 

	 //-----------------------------GetBiometricDetailsTask-----------------------------------------------------    
	 private class GetBiometricDetailsTask extends AsyncTask<Void, Void, String> {
			ProgressDialog pd;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(getActivity());
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCancelable(false);
				pd.show();
			}
			@Override
			protected String doInBackground(Void... arg0) {
				// The request time format is read from a string resource, so changing that
				// resource changes the RequestTime value sent.
				DateFormat dateFormat = new SimpleDateFormat(AppDortalio.get().getResources().getString(R.string.DateTimeFormate));
				Date date = new Date();
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("RequestTime", dateFormat.format(date));
				postParams.put("ServerIP", AppUtils.getIPAddress(true));
				// A missing token or user name is sent as an empty string.
				postParams.put("TokenKey", prefs.getString("mToken", ""));
				postParams.put("UserName", prefs.getString("mUserName", ""));
				postParams.put("KYCAadharID", txtAadhaar.getText().toString());
				postParams.put("KYCbiometricData", encodedTemplate);
				
				Gson gson = new GsonBuilder().create();
		    	// Gson turns the map into a flat JSON object with these six keys.
		    	String jsonString = gson.toJson(postParams, Map.class);
		    	Log.d("TAG", "Biometric SERVICE Request :: https://203.0.113.18:847/RemitService.svc/EkycVerificationDetails");
		    	// The reply body is passed to onPostExecute, where a null result is reported as no
		    	// data.
		    	String result = AppUtils.postHTPPRequest("https://203.0.113.18:847/RemitService.svc/EkycVerificationDetails", jsonString);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				Log.d("TAG", "Biometric Result :: "+result);
				if(result!=null)
		    	{
					try {
						
						JSONObject jobj = new JSONObject(result);
						// An ErrorCode of "0" means success; a missing key makes getString throw
						// JSONException, which is caught, so the screen stays unchanged.
						if(jobj.getString("ErrorCode").equalsIgnoreCase("0"))
						{
							relCustDetails.setVisibility(View.VISIBLE);
							lblVerify.setVisibility(View.INVISIBLE);
							
							aadhaarPic = jobj.getString("EKYPhoto");
							// The photo arrives as Base64; decodeByteArray returns null for data
							// it cannot decode, and the ImageView is then left without an image.
							byte[] decodedPicMemberString = Base64.decode(aadhaarPic, Base64.DEFAULT);
							Bitmap decodedPicMember = BitmapFactory.decodeByteArray(decodedPicMemberString, 0, decodedPicMemberString.length);
							
							imgMemPic.setImageBitmap(decodedPicMember);
							
							aadhaarRRN = jobj.getString("RRN");
							aadhaarAUID = jobj.getString("AUID");
							aadhaarSenderName = jobj.getString("SENDERNAME");
							aadhaarHouseNo = jobj.getString("PERM_HOUSE_NO");
							aadhaarPincode = jobj.getString("PERM_PIN_CODE");
							aadhaarCity = jobj.getString("PERMANENT_CITY_NAME");
							aadhaarState = jobj.getString("PERMENT_STATENAME");
							aadhaarAddress = jobj.getString("PERM_ADDRESS");
							aadhaarVillage = jobj.getString("PERM_VILLAGE");
							aadhaarGender = jobj.getString("GENDER");
							aadhaarDob = jobj.getString("DOB");
							
							// A gender of "M", in any case, selects Mr and the male button; every
							// other value selects Ms and the female button.
							if(aadhaarGender.equalsIgnoreCase("M"))
							{
								salutation ="Mr";
								lblSalutation.setText(salutation);
								radMale.setChecked(true);
							}
							else
							{
								salutation="Ms";
								lblSalutation.setText(salutation);
								radFemale.setChecked(true);
							}
							
							lblCustName.setText(aadhaarSenderName);
							lblDateOfBirth.setText(aadhaarDob);					
						}
						else
						{
							// The service's own ErrorDescription is shown as a long toast.
							Toast.makeText(getActivity(), jobj.getString("ErrorDescription"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// A null result is reported with a "No Data Found" alert.
					AppUtils.showAlert(getActivity(), "No Data Found");
				}
			}		
	 }
}
