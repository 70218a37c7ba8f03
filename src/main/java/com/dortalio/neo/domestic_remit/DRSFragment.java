/*
 * Shows the four domestic remittance options as a list; tapping one replaces the content of
 * R.id.frameLayout with the matching screen's fragment. The tapped position selects the fragment,
 * so the order of the option labels and the switch cases must stay matched.
 */
package com.dortalio.neo.domestic_remit;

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

public class DRSFragment extends Fragment {

    private ListView mListViewDrsOptions;
    /**
     * Positions 0 to 3 of these labels map to the switch cases below; reordering one without the
     * other opens the wrong screen.
     */
    String[] values = new String[]{"Transfer Money", "Receive Money", "Register New Customer", "View Transaction"};
    FragmentManager mFragmentManager;

    public DRSFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so 5, not the 1 set in onCreateView, is the value
        // while this list is visible.
        NavButton.recentSection = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance survives configuration changes, although its view is rebuilt each
        // time.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_domestic_remit, container, false);
        // This is the manager that holds this fragment, so replace below swaps the list itself out
        // of the frame.
        mFragmentManager = getFragmentManager();
        NavButton.recentSection = 1;

        final ArrayList<String> arrayList = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            arrayList.add(values[i]);
        }

        mListViewDrsOptions = (ListView) view.findViewById(R.id.listDRSOptions);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, arrayList);
        mListViewDrsOptions.setAdapter(adapter);

        mListViewDrsOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        TransferMoneyValidationFragment transferValidationFragment = new TransferMoneyValidationFragment();
                        // No back stack entry is added, so popping the stack cannot return to this
                        // list.
                        mFragmentManager.beginTransaction().replace(R.id.frameLayout, transferValidationFragment).commit();
                        break;

                    case 1:
                        ReceiveMoneyFragment receiveMoneyFragment = new ReceiveMoneyFragment();
                        mFragmentManager.beginTransaction().replace(R.id.frameLayout, receiveMoneyFragment).commit();
                        break;

                    case 2:
                        CustomerValidationFragment customerValidationFragment = new CustomerValidationFragment();
                        mFragmentManager.beginTransaction().replace(R.id.frameLayout, customerValidationFragment).commit();
                        break;

                    case 3:
                        ViewTransactionFragment viewTransactionFragment = new ViewTransactionFragment();
                        mFragmentManager.beginTransaction().replace(R.id.frameLayout, viewTransactionFragment).commit();
                        break;
                }
            }
        });

        return view;
    }
}
