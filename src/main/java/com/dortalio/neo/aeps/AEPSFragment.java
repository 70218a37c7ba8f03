/*
 * Turns taps on the AEPS menu into screen launches. onCreateView makes this fragment the listener
 * of all five buttons, and onClick branches on the tapped view's id. Four of the branches go
 * through openValidation, so the only thing that differs between them is the "type" extra. Every
 * time the menu returns to the front, it sets the shared static NavButton.recentSection to 8.
 */
package com.dortalio.neo.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortalio.neo.R;
import com.dortalio.neo.widget.NavButton;

/**
 * The AEPS menu hosted by AEPSBaseActivity. Each entry opens AEPSValidationActivity with the
 * "type" extra it reads (withdraw, enquiry, status, complaint), or ViewAEPSTransaction.
 */
public class AEPSFragment extends Fragment implements View.OnClickListener {

    /**
     * Fragments need a public no-argument constructor so that the framework can re-create them
     * from saved state.
     */
    public AEPSFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        NavButton.recentSection = 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last argument is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_aeps, container, false);
        view.findViewById(R.id.btnAepsWithdraw).setOnClickListener(this);
        view.findViewById(R.id.btnAepsEnquiry).setOnClickListener(this);
        view.findViewById(R.id.btnAepsStatus).setOnClickListener(this);
        view.findViewById(R.id.btnAepsComplaint).setOnClickListener(this);
        view.findViewById(R.id.btnAepsViewTransactions).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAepsWithdraw) {
            openValidation("withdraw");
        } else if (id == R.id.btnAepsEnquiry) {
            openValidation("enquiry");
        } else if (id == R.id.btnAepsStatus) {
            openValidation("status");
        } else if (id == R.id.btnAepsComplaint) {
            openValidation("complaint");
        } else if (id == R.id.btnAepsViewTransactions) {
            // The history screen needs no type, so it is started directly instead of through
            // openValidation.
            startActivity(new Intent(getActivity(), ViewAEPSTransaction.class));
        }
    }

    private void openValidation(String type) {
        Intent intent = new Intent(getActivity(), AEPSValidationActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
