/*
 * Validates the registration form on submit and starts the request through the dialog's
 * controller. All four fields must be non-empty and the two passwords must match. Each failed
 * check shows a toast and sends nothing, and only a passing form hides the keyboard and calls
 * register with a RegisterCallback.
 */
package com.dralatia.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dralatia.R;

final class RegisterSubmitListener implements View.OnClickListener {
	final RegisterDialog dialog;
	final EditText emailText;
	final EditText usernameText;
	final EditText passwordText;
	final EditText confirmPasswordText;
	
	RegisterSubmitListener(RegisterDialog dialog, EditText emailText, EditText usernameText, EditText passwordText, EditText confirmPasswordText) {
		this.dialog = dialog;
		this.emailText = emailText;
		this.usernameText = usernameText;
		this.passwordText = passwordText;
		this.confirmPasswordText = confirmPasswordText;
	}
	
	
	@Override
	public final void onClick(View v) {
		String email = emailText.getText().toString();
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		String confirmPassword = confirmPasswordText.getText().toString();
		
		// Emptiness is checked first, so a blank username with mismatched passwords shows the
		// fill-all-fields toast, not the mismatch toast.
		if (username != null && !username.isEmpty()
				&& email != null && !email.isEmpty()
				&& password != null && !password.isEmpty()
				&& confirmPassword != null && !confirmPassword.isEmpty()) {
			
			// The comparison is exact and case-sensitive; both values are still passed to the
			// controller.
			if (!confirmPassword.equals(password)) {
				Toast.makeText(dialog.activity, dialog.activity.getString(R.string.passwords_do_not_match), Toast.LENGTH_LONG).show();
			} else {
				InputMethodManager imm = (InputMethodManager) dialog.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dialog.controller.register(username, email, password, confirmPassword, new RegisterCallback(this));
			}
		} else {				
			Toast.makeText(dialog.activity, dialog.activity.getString(R.string.please_fill_all_the_fields), Toast.LENGTH_LONG).show();
		}
	}
}
