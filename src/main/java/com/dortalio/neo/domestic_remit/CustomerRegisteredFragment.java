package com.dortalio.neo.domestic_remit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.neo.R;
import com.dortalio.neo.widget.NavButton;

/**
 * Shown after the sender's mobile OTP is verified (VerifyCustomerFragment). It shows the registered
 * customer and goes on to add a receiver. The arguments carry UserName, MobileNumber, CustomerId,
 * CustomerName and KYCStatusDesc, which ReceiverRegistrationFragment reads, so they are passed on as given.
 */
public class CustomerRegisteredFragment extends Fragment {

	private TextView lblCustName, lblMobile;
	private Button btnAddReceiver;

	@Override
	public void onResume() {
		super.onResume();
		NavButton.recentSection = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_customer_registered, container, false);
		final Bundle bundle = getArguments();

		lblCustName = (TextView) view.findViewById(R.id.lblCustomerName);
		lblMobile = (TextView) view.findViewById(R.id.lblCustomerMob);
		btnAddReceiver = (Button) view.findViewById(R.id.btnAddReceiver);

		lblCustName.setText(bundle.getString("CustomerName"));
		lblMobile.setText(bundle.getString("MobileNumber"));

		btnAddReceiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				ReceiverRegistrationFragment fragment = new ReceiverRegistrationFragment();
				fragment.setArguments(bundle);
				fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
			}
		});
		return view;
	}
}
