/*
 * Shows a prompt asking whether a receipt is wanted for the transaction id passed in the "transid"
 * extra, then returns to the caller. Yes sets RESULT_OK with the id under "result", no sets
 * RESULT_CANCELED, and both finish the activity, so the caller must start it for a result to
 * receive either outcome.
 */
package com.dortalio.neo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.neo.R;

public class ReceiptConfirmationPopup extends Activity implements OnClickListener {
	Button btnNo, btnYes;
	String strTransId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_reciept);
		
		// A missing extra leaves strTransId null, and string concatenation then shows "null" as
		// the id.
		strTransId = getIntent().getStringExtra("transid");
		TextView txtView = (TextView)findViewById(R.id.txtlogoutdesc);
		txtView.setText("Do you want receipt for Transaction Id : " + strTransId);
		
		findViewById(R.id.btnyes).setOnClickListener(this);
		findViewById(R.id.btnno).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Only the two buttons registered in onCreate have this listener, so no other id reaches
		// the switch.
		switch(v.getId())
		{
		case R.id.btnyes:
			
			Intent intent = new Intent();
			intent.putExtra("result", strTransId);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case R.id.btnno:
			Intent intent1 = new Intent();
			intent1.putExtra("result ", strTransId);
			setResult(RESULT_CANCELED, intent1);
			finish();
			break;
		}
	}

}
