package com.cybenex.earn.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cybenex.earn.R;

public class AlertDialogUtil {

	private Context context;
	
	/**
	 * This instance's dialog, so it goes with its screen: show does nothing while it is up, and
	 * hide dismisses it.
	 */
	private AlertDialog alertDialog = null;
	
	public AlertDialogUtil(Context context){
		this.context = context;
	}
	
	public void show(){
		if(alertDialog == null){
			View v = LayoutInflater.from(context).inflate(R.layout.layout_view_transit, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(v);
			alertDialog = builder.show();
		}
	}
	
	
	public void hide(){
		if(alertDialog != null){
			alertDialog.dismiss();
			// Cleared so the next show builds a fresh dialog.
			alertDialog = null;
		}
		
	}
}
