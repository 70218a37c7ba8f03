/*
 * Confirms logout. Yes broadcasts the "SUVIDHALOGOUT" action, opens LoginActivity and finishes; no
 * simply finishes.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class LogOut extends Activity implements View.OnClickListener{
	Button btnYes,btnNo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);
		((Button)findViewById(R.id.btnyes)).setOnClickListener(LogOut.this);
		((Button)findViewById(R.id.btnno)).setOnClickListener(LogOut.this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnyes:
			// The intent carries only an action, so receivers match it on "SUVIDHALOGOUT" alone,
			// and it is sent before the login screen is started.
			Intent i=new Intent();
			i.setAction("SUVIDHALOGOUT");
		    sendBroadcast(i);
			Intent intentnewis=new Intent(LogOut.this,LoginActivity.class);
			startActivity(intentnewis);
			finish();
			break;
		case R.id.btnno:
			finish();
			break;
		}
		
	}

}
