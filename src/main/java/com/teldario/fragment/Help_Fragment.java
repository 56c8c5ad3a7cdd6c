/*
 * Shows the help page: the fragment's view is a layout whose WebView loads help.html from the
 * app's assets each time the view is created.
 */
package com.teldario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teldario.weidiwei.R;

/**
 * 帮助界面：显示 assets 里的帮助页
 */
public class Help_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The false flag leaves attaching to the fragment manager, which adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.help_frag, container, false);
		WebView wv_commodity = (WebView) view.findViewById(R.id.wv_commodity);
		wv_commodity.loadUrl("file:///android_asset/help.html");
		return view;
	}
}
