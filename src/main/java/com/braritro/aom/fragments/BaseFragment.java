/*
 * Gives subclass fragments their host as a MapActivity, plus an empty server-reply callback for
 * them to override.
 */
package com.braritro.aom.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braritro.aom.MapActivity;
import com.braritro.aom.parse.AsyncTaskCompleteListener;

public class BaseFragment extends Fragment implements AsyncTaskCompleteListener
{
	public MapActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is not a MapActivity.
		activity=(MapActivity) getActivity();
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {

	}
}
