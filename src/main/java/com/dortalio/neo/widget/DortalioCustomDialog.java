/*
 * Builds a centred contact dialog from a layout, wiring two close controls to dismiss it and three
 * number entries to open the phone dialer with a preset number. The dialog is returned unshown, so
 * the caller must call show(). contactDialog uses mContext for the Dialog and for starting the
 * dialer, so it must be called on an instance created with the Context constructor, not the empty
 * one.
 */
package com.dortalio.neo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.dortalio.neo.R;

public class DortalioCustomDialog {

	private Context mContext;

	public DortalioCustomDialog() {

	}

	public DortalioCustomDialog(Context context) {

		mContext = context;
	}


	public Dialog contactDialog(int styleId) {

		final Dialog callAlert = new Dialog(mContext, R.style.CutomDialog);

		// Gravity is changed on the window's existing attributes object, before the content view
		// is set.
		callAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
		callAlert.setContentView(R.layout.contact_dialog);

		callAlert.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callAlert.dismiss();
			}
		});
		callAlert.findViewById(R.id.closecc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callAlert.dismiss();
			}
		});

		callAlert.findViewById(R.id.queryno).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ACTION_DIAL only opens the dialer with the number filled in and leaves placing
				// the call to the user, so it needs no call permission.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+910000000000"));
				mContext.startActivity(intent);
			}
		});
		callAlert.findViewById(R.id.airqueryno).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1800 0000 0001"));
				mContext.startActivity(intent);
			}
		});
		callAlert.findViewById(R.id.othserviceno).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1800 0000 0002"));
				mContext.startActivity(intent);
			}
		});
		return callAlert;
	}
}
