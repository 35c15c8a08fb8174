package com.obbenix.android.gbjtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

// The launcher: takes the five login fields and opens the command screen once logged in.
public class LoginActivity extends Activity {
// GSInterface.initialize() throws if called twice in one process, and the Activity may be created again.
static boolean initialized = false;

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main);
	// This check runs before the login listener is set, so a login click never comes before
	// initialize.
	if (!initialized) {
		GSInterface.initialize();
		initialized = true;
	}
	findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			String result = GSInterface.login(text(R.id.ipAddressContents), text(R.id.stoneNameContents),
				text(R.id.netldiPortContents), text(R.id.usernameContents), text(R.id.passwordContents));
			// login answers a single space on success. Any other string is error text, shown here
			// while this screen stays open.
			if (result.equals(" "))
				startActivity(new Intent(LoginActivity.this, CommandActivity.class));
			else
				((TextView) findViewById(R.id.resultText)).setText(result);
		}
	});
}

private String text(int id)
{
	return ((EditText) findViewById(id)).getText().toString();
}
}
