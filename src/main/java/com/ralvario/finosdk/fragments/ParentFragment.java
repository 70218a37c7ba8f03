/*
 * Empty abstract base for support-library fragments such as OtpFragment.
 */
package com.ralvario.finosdk.fragments;

import android.support.v4.app.Fragment;

public abstract class ParentFragment extends Fragment {

}
