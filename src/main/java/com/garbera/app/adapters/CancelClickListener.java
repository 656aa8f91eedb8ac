/*
 * Negative button of the message action dialog; pressing it only dismisses the dialog.
 */
package com.garbera.app.adapters;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final MessageClickListener owner;

	CancelClickListener(MessageClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
