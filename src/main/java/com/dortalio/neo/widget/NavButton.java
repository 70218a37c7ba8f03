/*
 * Image button for a navigation bar whose kind comes from the ButtonType styled attribute and
 * whose highlighted or plain background depends on the static recentSection shared by every
 * instance: 0 home, 1 transactions, 2 admin, 3 DWC. Clicks are dispatched by view id, not by kind.
 * Leaving section 3 first asks a PopUpCloseable context to close it, a click on the current
 * section does not navigate again, and otherwise recentSection is updated and the target screen or
 * request starts. Since recentSection is static, a button's image changes only when
 * setSelectedImage runs.
 */
package com.dortalio.neo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dortalio.neo.R;
import com.dortalio.neo.DortalioHome;
import com.dortalio.neo.admin.AdminActivity;
import com.dortalio.neo.domestic_remit.DRSBaseActivity;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.RequestMethods;

import java.util.ArrayList;

public class NavButton extends AppCompatImageButton{

	/**
	 * "XYZ" matches none of the four kinds, so without the attribute setSelectedImage leaves the
	 * background untouched.
	 */
	private String btype = "XYZ";
	private Context mContext;

	/**
	 * Starts at 0, so home is drawn highlighted on first inflation.
	 */
	public static int recentSection = 0;
	RequestMethods mRequestMethods;
	public static ArrayList<String> nosections;

	/**
	 * No attributes are read here, so btype stays "XYZ" and the background is not set.
	 */
	public NavButton(Context context) {

		super(context);
		mContext = context;
		mRequestMethods = new RequestMethods(mContext);
		setOnClickListener(new ButtonOnClickListener());
	}

	public NavButton(Context context, AttributeSet attrs) {

		super(context, attrs);

		mContext = context;

		mRequestMethods = new RequestMethods(mContext);

		// Index 0 of the ButtonType styleable is taken as the kind, and a null result keeps the
		// default. recycle must come after the last read.
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.ButtonType);
		final CharSequence s = a.getString(0);

		if (s != null) {

			btype = s.toString();
		}
		a.recycle();
		setSelectedImage();
		setOnClickListener(new ButtonOnClickListener());

	}

	public NavButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		mContext = context;
		mRequestMethods = new RequestMethods(mContext);
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.ButtonType);
		final CharSequence s = a.getString(0);

		if (s != null) {

			btype = s.toString();
		}
		a.recycle();
		setSelectedImage();
		setOnClickListener(new ButtonOnClickListener());
	}

	public void setSelectedImage() {

		if (btype.equalsIgnoreCase("HOME")) {

			if (recentSection == 0) {

				setBackgroundResource(R.drawable.home_f);
			} else {

				setBackgroundResource(R.drawable.home);
			}
		}

		if (btype.equalsIgnoreCase("VIEW_TRANSECTION")) {

			if (recentSection == 1) {

				setBackgroundResource(R.drawable.view_transaction_id_f);
			} else {

				setBackgroundResource(R.drawable.view_transaction_id);
			}
		}

		if (btype.equalsIgnoreCase("MANAGE_ADMIN")) {

			if (recentSection == 2) {

				setBackgroundResource(R.drawable.manage_admin_f);
			} else {

				setBackgroundResource(R.drawable.manage_admin);
			}
		}

		if (btype.equalsIgnoreCase("DWC")) {

			if (recentSection == 3) {

				setBackgroundResource(R.drawable.dwc_f);
			} else {

				setBackgroundResource(R.drawable.dwc);
			}
		}
	}

	private final class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(final View v) {

			switch (v.getId()) {

			case R.id.nav_btn_home:

				// The DWC section is closed only when the hosting context implements
				// PopUpCloseable; otherwise nothing is closed.
				if (recentSection == 3) {
					if(getContext() instanceof PopUpCloseable)
					{
						((PopUpCloseable)getContext()).closeDWC();
					}
				}

				if (recentSection != 0) {
					recentSection = 0;
					setSelectedImage();
					Intent i = new Intent(getContext(), DortalioHome.class);
					// SINGLE_TOP with CLEAR_TOP reuses an existing DortalioHome, finishing the
					// activities above it instead of stacking a new one.
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(i);

				}
				break;

			case R.id.nav_btn_view_transaction_id:

				if (recentSection == 3) {
					if(getContext() instanceof PopUpCloseable)
					{
						((PopUpCloseable)getContext()).closeDWC();
					}
				}
				
				if(getContext() instanceof DortalioHome)
				{
					// On the home screen, a non-empty strHint blocks the click with a toast, and
					// break leaves the switch before recentSection changes.
					if (!((DortalioHome)getContext()).strHint.equalsIgnoreCase("")) {
						Toast.makeText(getContext(), "Please wait, while we are fetching balance..", Toast.LENGTH_SHORT).show();
						break;
					}
				}

				if (recentSection != 1) {

					// recentSection is set before the request starts; the Activity cast requires
					// the button to sit in an Activity context.
					recentSection = 1;
					if(getContext() instanceof DRSBaseActivity)
					{
						mRequestMethods.viewTransactionDetails((Activity) getContext(),"0","0","0","viewtran");
					}
					else
					{
						mRequestMethods.viewTransactionDetails((Activity) getContext(),"0","0","0","viewtran");
					}
				}
				break;
			case R.id.nav_btn_manage_admin:

				if (recentSection == 3) {
					if(getContext() instanceof PopUpCloseable)
					{
						((PopUpCloseable)getContext()).closeDWC();
					}
				}

				if (recentSection != 2) {

					recentSection = 2;
					Intent i = new Intent(getContext(), AdminActivity.class);
					// setFlags replaces any existing flags with CLEAR_TOP alone; the current
					// screen is then finished unless it is home, which keeps home on the back
					// stack.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(i);

					if (!(getContext() instanceof DortalioHome)) {
						((Activity) getContext()).finish();
					}
				}
				break;

			case R.id.nav_btn_dwc:

				if(getContext() instanceof DortalioHome)
				{
					if (!((DortalioHome)getContext()).strHint.equalsIgnoreCase("")) {
						Toast.makeText(getContext(), "Please wait, while we are fetching balance..", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if (recentSection != 3) {

					// The section and this button's highlight are set before the balance request,
					// so a second tap does not start another request.
					recentSection = 3;
					setSelectedImage();
					mRequestMethods.GetAvlBalNav((Activity) getContext());
				}
				break;

			}
		}

	}
}
