/*
 * Moves from the login dialog to registration, carrying over what was typed in the email field.
 * Text containing "@" prefills the email and anything else prefills the username, e.g. "sam"
 * becomes the username. The login dialog is then dismissed.
 */
package com.dralatia.ui.dialog;

import android.view.View;

import com.dralatia.MainActivity;

final class RegisterClickListener implements View.OnClickListener {
	final LoginDialog dialog;
	
	RegisterClickListener(LoginDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		String email = null, username = null;
		String emailUsername = dialog.emailText.getText().toString();
		if (emailUsername.contains("@")) {
			email = emailUsername;
		} else {
			username = emailUsername;
		}
		((MainActivity)dialog.getActivity()).showRegisterDialog(username, email);
		
		dialog.dismiss();
	}
}
