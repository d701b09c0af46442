/*
 * Base fragment that stores the host activity in onAttach and uses it in onCreate to build a
 * progress dialog that ignores touches outside it. showProgress and DismissPro then show or hide
 * that one dialog, doing nothing if it is missing or already in the requested state. The fragment
 * lifecycle runs onAttach before onCreate, so mContext is set when the dialog is built.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellarel.perfect.utils.ShowDialog;
import com.ru.carcam.R;

public class BaseFragment extends Fragment
{
	private Activity mContext;
	private Dialog prodialog;
	
	/**
	 * Empty hooks that subclasses can override; here they do nothing.
	 */
	public void switchShow(){};
	
	public void switchHide(){};
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prodialog = ShowDialog.getDialog(mContext, R.style.dialog,
				R.layout.dialog_layout);
		prodialog.setCanceledOnTouchOutside(false);
		
	}
	
	public void showProgress()
	{
		// The null check makes calls made before onCreate do nothing.
		if (prodialog != null)
		{
			
			if (!prodialog.isShowing())
			{
				prodialog.show();
			}
		}
		
	}
	
	public void DismissPro(){
		if (prodialog != null)
		{
			if (prodialog.isShowing())
			{
				prodialog.dismiss();
			}
		}
	}
	
}
