/*
 * Login form shown as a dialog fragment; it binds the layout's fields, progress bar and buttons,
 * and two listeners do the work by reading its package-visible fields. The controller and the
 * optional message must be set through the setters before the view is built, since onCreateView
 * reads the message once and the login listener reads the controller on each click. The activity
 * is kept in onAttach because the callbacks use it for toasts and strings.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.controller.UserController;

public final class LoginDialog extends DialogFragment {

	private Button loginButton, registerButton;
	private String message;
	private TextView infoText;
	RelativeLayout buttonLayout;
	EditText emailText;
	EditText passwordText;
	ProgressBar progressBar;
	Activity activity;
	
	UserController controller;
	
	@Override
	public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity = activity;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_layout, container, false);
		
		emailText = (EditText)view.findViewById(R.id.emailLoginText);
		passwordText = (EditText)view.findViewById(R.id.passwordLoginText);		
		loginButton = (Button)view.findViewById(R.id.loginButton);
		registerButton = (Button)view.findViewById(R.id.registerButton);
		infoText = (TextView)view.findViewById(R.id.textInfo);
		
		buttonLayout = (RelativeLayout)view.findViewById(R.id.layoutButton);
		
		// With no message the info text is hidden instead of shown empty.
		if (message != null) {
			infoText.setText(message);
		} else {
			infoText.setVisibility(View.GONE);
		}
		
		progressBar = (ProgressBar)view.findViewById(R.id.progressBarLogin);
		
		loginButton.setOnClickListener(new LoginClickListener(this));
		
		// Uses the activity stored in onAttach, which runs before onCreateView.
		getDialog().setTitle(activity.getString(R.string.login_label));
		
		return view;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The register listener is attached here rather than in onCreateView; registerButton was
		// set there, so this must run after the view has been built, as onActivityCreated does.
		registerButton.setOnClickListener(new RegisterClickListener(this));
	}
	
	public final void setController(UserController controller) {
		this.controller = controller;
	}
	
	public final void setMessage(String message) {
		this.message = message;
	}
}
