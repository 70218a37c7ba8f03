/*
 * Shows the outcome of a completed cash-out: the transaction id, net amount, sender name and
 * sender mobile, all read from the arguments Bundle. A button replaces the screen with a new
 * ReceiveMoneyFragment so the user can start over.
 */
package com.dortalio.neo.domestic_remit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.neo.R;

public class ReceiveMoneyResultFragment extends Fragment {
    private Button btnAnotherTransaction;
    private TextView lblTransId, lblSenderName, lblSenderNumber, lblNetAmount;
    private String txnValue, txnId, senderName, senderMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_receive_money_result, container, false);
        // Arguments are set by ReceiveMoneyValidateFragment. Here txnValue holds the net amount
        // after the service charge, not the amount first entered.
        Bundle bundle = getArguments();
        txnValue = bundle.getString("txnValue");
        txnId = bundle.getString("txnId");
        senderName = bundle.getString("senderName");
        senderMobile = bundle.getString("senderMobile");
        lblTransId = view.findViewById(R.id.lblTransId);
        lblSenderName = view.findViewById(R.id.lblSenderName);
        lblSenderNumber = view.findViewById(R.id.lblSenderNumber);
        lblNetAmount = view.findViewById(R.id.lblAmount);
        btnAnotherTransaction = view.findViewById(R.id.btnAnotherTransaction);
        lblTransId.setText(txnId);
        lblNetAmount.setText(txnValue);
        lblSenderName.setText(senderName);
        lblSenderNumber.setText(senderMobile);
        btnAnotherTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragMgr = getFragmentManager();
                ReceiveMoneyFragment fragment = new ReceiveMoneyFragment();
                FragmentTransaction transaction = fragMgr.beginTransaction();
                // Replaces the content of the same frameLayout container without a back-stack
                // entry, so an empty entry form is shown.
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
            }
        });
        return view;
    }
}
