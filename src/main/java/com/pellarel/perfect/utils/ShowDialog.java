/*
 * Creates a Dialog with the given theme resource, sets the given layout resource as its content
 * view, and returns it without showing it.
 */
package com.pellarel.perfect.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * Builds a dialog of the given style showing the given layout.
 */
public class ShowDialog
{
	public static Dialog getDialog(Context context, int styleRes, int layoutRes)
	{
		Dialog dialog = new Dialog(context, styleRes);
		dialog.setContentView(layoutRes);
		return dialog;
	}
}
