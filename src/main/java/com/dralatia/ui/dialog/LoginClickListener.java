/*
 * Starts a login when the dialog's login button is pressed. If both fields hold text, it hides the
 * keyboard, swaps the button row for the progress bar and passes the credentials to the user
 * controller with a LoginCallback that later restores the views.
 */
package com.dralatia.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class LoginClickListener implements View.OnClickListener {
	final LoginDialog dialog;
	
	LoginClickListener(LoginDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		// With an empty field the click does nothing and shows no message.
		if (dialog.emailText.getText() != null && dialog.emailText.getText().length() > 0
				&& dialog.passwordText != null && dialog.passwordText.getText().length() > 0) {
			InputMethodManager imm = (InputMethodManager) dialog.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			dialog.buttonLayout.setVisibility(View.GONE);
			dialog.progressBar.setVisibility(View.VISIBLE);
			
			dialog.controller.login(dialog.emailText.getText().toString(), dialog.passwordText.getText().toString(), new LoginCallback(this));
		}
	}
}
