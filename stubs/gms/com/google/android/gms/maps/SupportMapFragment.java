/*
 * Stand-in for Google Play services' SupportMapFragment: a support-library fragment whose view is
 * a plain coloured panel standing for the map. Its GoogleMap exists once the view does.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map = null;

	public SupportMapFragment() {
	}

	/** The options change nothing the stand-in shows. */
	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (map == null)
			map = new GoogleMap();
		return view;
	}

	/** The map, or null while the fragment has no view yet. */
	public GoogleMap getMap() {
		return map;
	}
}
