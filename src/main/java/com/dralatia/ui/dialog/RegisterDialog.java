/*
 * Registration form as a dialog fragment. It prefills email and username from values set before
 * the view is built and wires the submit button to a RegisterSubmitListener holding the four
 * inputs. That listener reads the controller, the activity and the optional callback from the
 * package-visible fields, so setController must be called before the user submits.
 */
package com.dralatia.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.UserController;

public final class RegisterDialog extends DialogFragment {
	
	Activity activity = null;
	
	private String username = null;
	private String email = null;
	
	UserController controller;
	/**
	 * Optional outer callback; RegisterCallback forwards both outcomes to it when it is not null.
	 */
	ControllerCallback callback;

	
	public final void setUsername(String username) {
		this.username = username;
	}
	
	public final void setEmail(String email) {
		this.email = email;
	}
	
	@Override
	public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity  = activity;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_layout, container, false);
		
		EditText emailText = (EditText)view.findViewById(R.id.emailRegisterText);
		// A null or empty value leaves the field as the layout defines it, so prefilling only one
		// of email or username works.
		if (email != null && !email.isEmpty()) {
			emailText.setText(email);
		}
		EditText usernameText = (EditText)view.findViewById(R.id.usernameRegisterText);
		if (username != null && !username.isEmpty()) {
			usernameText.setText(username);
		}
		EditText confirmPasswordText = (EditText)view.findViewById(R.id.confirmPasswordRegisterText);
		EditText passwordText = (EditText)view.findViewById(R.id.passwordRegisterText);
		
		Button registerButton = (Button)view.findViewById(R.id.registerButton);
		// The inputs are handed to the listener rather than kept as fields; they are read only
		// when the button is pressed.
		registerButton.setOnClickListener(new RegisterSubmitListener(this,
																	  emailText,
																	  usernameText,
																	  passwordText,
																	  confirmPasswordText));
		
		getDialog().setTitle(getString(R.string.register));
		
		return view;
	}
	
	public final void setController(UserController controller) {
		this.controller = controller;
	}
	
	public final void setCallback(ControllerCallback callback) {
		this.callback = callback;
	}
}
