/*
 * Offers an app upgrade. The download link comes from the launching intent's "url" extra. The
 * upgrade button opens that link through ACTION_VIEW, or shows the Popup screen with a no-link
 * message when the link is missing or empty. The later button goes to LoginActivity, and both
 * choices finish this screen.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dortalio.neo.forgetpassword.Popup;

import java.util.HashMap;

public class AppUpgradeActivity extends Activity implements View.OnClickListener {
	Button btnYes, btnNo;
	 HashMap<String, Object> lmap;
	String url="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_upgarde_activity);
		((Button)findViewById(R.id.btnupgradenow)).setOnClickListener(AppUpgradeActivity.this);
		((Button)findViewById(R.id.btnupgardelater)).setOnClickListener(AppUpgradeActivity.this);
		
		try
		{
			// getStringExtra gives null when the extra is absent, so the check in onClick tests
			// for null as well as for the empty string.
			url=getIntent().getStringExtra("url");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnupgardelater:
			Intent i=new Intent(AppUpgradeActivity.this,LoginActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.btnupgradenow:
			if(url != null && !url.equalsIgnoreCase(""))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, 
			    Uri.parse(url));
				startActivity(intent);
			}
			else
			{
				 Intent intent1=new Intent(this,Popup.class);
   		         intent1.putExtra("desc",getResources().getString(R.string.no_url));
   		         intent1.putExtra("header","App Upgrade");
   		         startActivity(intent1);
			}
			finish();
			break;
		}
		
	}


}
