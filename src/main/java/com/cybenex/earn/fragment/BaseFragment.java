package com.cybenex.earn.fragment;

import android.app.Fragment;

/**
 * Base of the five tab fragments hosted by MainActivity.
 */
public class BaseFragment extends Fragment {

	public BaseFragment() {
	}
}
