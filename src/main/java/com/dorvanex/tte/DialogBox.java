package com.dorvanex.tte;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an alert with an OK button that closes it. Type 'E' marks an error.
 */
public class DialogBox {

	public DialogBox(Context context, String title, String message, char type) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.setIcon(type == 'E' ? R.drawable.error : R.drawable.ok);
		dialog.show();
	}
}
