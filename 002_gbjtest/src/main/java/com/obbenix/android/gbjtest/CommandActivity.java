/*
 * Every button of the command layout is handled by one listener that branches on the clicked
 * view's id. Execute, Commit and Abort show the string GSInterface answers in the result view,
 * while Logout shows nothing and leaves.
 */
package com.obbenix.android.gbjtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

// Runs Smalltalk code, commit, abort and logout on the session GSInterface holds.
public class CommandActivity extends Activity implements View.OnClickListener {

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.command);
	findViewById(R.id.buttonExecute).setOnClickListener(this);
	findViewById(R.id.buttonCommit).setOnClickListener(this);
	findViewById(R.id.buttonAbort).setOnClickListener(this);
	findViewById(R.id.buttonLogout).setOnClickListener(this);
}

public void onClick(View v)
{
	TextView result = findViewById(R.id.commandResultText);
	int id = v.getId();
	if (id == R.id.buttonExecute)
		result.setText(GSInterface.execute(((EditText) findViewById(R.id.commandText)).getText().toString()));
	else if (id == R.id.buttonCommit)
		result.setText(GSInterface.commit());
	else if (id == R.id.buttonAbort)
		result.setText(GSInterface.abort());
	else {
		// The else takes any id not matched above, so a button added to the layout needs its own
		// branch or a click on it logs out.
		GSInterface.logout();
		finish();	// back to the login screen
	}
}
}
