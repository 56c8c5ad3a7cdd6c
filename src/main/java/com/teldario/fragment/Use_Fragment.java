/*
 * Hosts the room pages: it inflates a layout with the FrameLayout fl_use and fills that frame with
 * one of four child fragments. The choice comes from the int saved under "use_room_index".
 */
package com.teldario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teldario.activity.Home_Activity;
import com.teldario.until.UtilSharedPreference;
import com.teldario.weidiwei.R;

/**
 * 灯开关的界面Fragment
 */
public class Use_Fragment extends Fragment {
	private Home_Activity context;
	private View view;
	private FrameLayout fl_use;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (Home_Activity) getActivity();
		view = inflater.inflate(R.layout.use_frag, container, false);
		setView();
		return view;
	}

	private void setView() {
		fl_use = (FrameLayout) view.findViewById(R.id.fl_use);
		// 0 to 3 pick the four pages, and an unsaved value defaults to 0. Any other stored value
		// matches no case and leaves the frame empty.
		switch (UtilSharedPreference.getIntValue(context,
				"use_room_index", 0)) {
		case 0:
			replace(new Use_quanjia_Fragment());
			break;
		case 1:
			replace(new Use_danfang_Fragment());
			break;
		case 2:
			replace(new Use_jianyue_Fragment());
			break;
		case 3:
			replace(new Use_chuantong_Fragment());
			break;
		}
	}
	public void replace(Fragment frag) {
		Log.e("TAG","-------------------context:"+context+"  "+getActivity());
		// Uses the activity's support fragment manager, not getChildFragmentManager(), so the page
		// is placed at activity level into the view with id fl_use. commit() only schedules the
		// transaction.
		FragmentManager fm = context.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_use, frag);
		ft.commit();
	}
}
