/*
 * Stand-in for the Google Maps fragment (not served, needs Google's servers): it draws no map; its
 * view lists the markers as text.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		map = new GoogleMap(getActivity(), view);
		return view;
	}

	/** Like the real map, it stops following the position when it goes away. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		map.setMyLocationEnabled(false);
	}

	public GoogleMap getMap() {
		return map;
	}
}
