/*
 * Shows a list of three Zoop actions. Tapping the first replaces the fragment in the activity's
 * frameLayout with ZoopViewTransactionFragment; the other rows do nothing. The instance is
 * retained across configuration changes.
 */
package com.dortalio.neo.zoop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dortalio.neo.R;
import com.dortalio.neo.widget.NavButton;

import java.util.ArrayList;

public class ZoopCreditFragment extends Fragment {

	private ListView mListZoop;
	String[] values=new String[] {
		"View Transaction", 
		"Check Balance", 
		"Reset PIN"
	};
	FragmentManager mFragmentManager;
	
	@Override
	public void onResume(){
		super.onResume();
		// onResume runs after onCreateView, so this 7 overrides the 1 set there while the fragment
		// is showing.
		NavButton.recentSection = 7;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the same instance across configuration changes, which fits the activity adding it
		// only when savedInstanceState is null.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_zoop_credit, container, false);
		// Captured here for the click handler to use for the replacement.
		mFragmentManager = getFragmentManager();
		
		NavButton.recentSection = 1;
		
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < values.length; ++i) {
		    list.add(values[i]);
		}
		mListZoop = (ListView) view.findViewById(R.id.list_zoop);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, list);
		
		mListZoop.setAdapter(adapter);
		
		mListZoop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: {
					ZoopViewTransactionFragment fragment = new ZoopViewTransactionFragment();
					// No back-stack entry is added, so Back does not bring this list back.
					mFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
					break;
				}
				// "Check Balance" and "Reset PIN" have no action.
				default:
					break;
				}
				
			}
		});
		
		return view;
	}


}
