/*
 * Builds a progress dialog from the dialog_pro layout, shows it and returns it so the caller can
 * dismiss it later. A touch outside the dialog does not close it.
 */
package com.teldario.until;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.teldario.weidiwei.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyDialog {
	public static Dialog showProgress(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout layout = (LinearLayout)View.inflate(context, R.layout.dialog_pro, null);
		builder.setView(layout);
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams layoutparams = dialog.getWindow().getAttributes();
		// Layout widths are in pixels, so the dialog is 280 px wide at every screen density.
		layoutparams.width = 280;
		dialog.getWindow().setAttributes(layoutparams);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
