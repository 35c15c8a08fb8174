/*
 * Robolectric tests fill in LoginActivity's fields and click its button, then build
 * CommandActivity from the Intent that the login started, and check the text each button leaves in
 * the result view. Every activity built through start() is recorded. After each test the session
 * is logged out and every recorded activity destroyed. The commit and abort tests write keys into
 * UserGlobals and read them back after an abort, so they depend on what the server keeps across
 * that abort.
 */
package com.obbenix.android.gbjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import java.util.ArrayList;

// The app's jobs, run from the login screen on the stand-in stone.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
LoginActivity login;
ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

@After
public void logout()
{
	GSInterface.logout();
	for (ActivityController<?> a : started)
		a.destroy();
}

private <A extends Activity> A start(Class<A> c, Intent intent)
{
	ActivityController<A> a = Robolectric.buildActivity(c, intent).setup();
	started.add(a);
	return a.get();
}

private void type(Activity a, int id, String s)
{
	((EditText) a.findViewById(id)).setText(s);
}

private String text(Activity a, int id)
{
	return ((TextView) a.findViewById(id)).getText().toString();
}

private Intent login(String password)
{
	login = start(LoginActivity.class, null);
	type(login, R.id.ipAddressContents, "127.0.0.1");
	type(login, R.id.netldiPortContents, "7001");
	type(login, R.id.stoneNameContents, "gs64stone");
	type(login, R.id.usernameContents, "DataCurator");
	type(login, R.id.passwordContents, password);
	login.findViewById(R.id.loginButton).performClick();
	// Answers null when the click started no activity, as on a failed login; wrongPasswordIsShown
	// asserts exactly that.
	return shadowOf(login).getNextStartedActivity();
}

// Logs in and opens the command screen the login started.
private CommandActivity command()
{
	return start(CommandActivity.class, login("gbjdemo"));
}

private String run(CommandActivity c, int button)
{
	c.findViewById(button).performClick();
	return text(c, R.id.commandResultText);
}

private String execute(CommandActivity c, String code)
{
	type(c, R.id.commandText, code);
	return run(c, R.id.buttonExecute);
}

@Test
public void loginOpensCommandScreen()
{
	assertEquals(CommandActivity.class.getName(), login("gbjdemo").getComponent().getClassName());
}

@Test
public void wrongPasswordIsShown()
{
	assertEquals(null, login("wrong"));
	String shown = text(login, R.id.resultText);
	// (?s) lets .* run across newlines, so only the first line naming host and stone is fixed and
	// the password mention may appear anywhere after it.
	assertTrue(shown, shown.matches("(?s)Problem logging into !@127\\.0\\.0\\.1!gs64stone:\n .*password.*"));
}

@Test
public void executeArithmetic()
{
	assertEquals("7", execute(command(), "3 + 4"));
}

@Test
public void commitKeepsWrite()
{
	CommandActivity c = command();
	execute(c, "UserGlobals at: #CommittedX put: 42");
	assertEquals("Session committed!", run(c, R.id.buttonCommit));
	// The abort throws away the session's uncommitted state, so the 42 read below can only come
	// from what the commit kept.
	run(c, R.id.buttonAbort);
	assertEquals("42", execute(c, "UserGlobals at: #CommittedX ifAbsent: [nil]"));
}

@Test
public void abortUndoesWrite()
{
	CommandActivity c = command();
	execute(c, "UserGlobals at: #AbortedX put: 42");
	assertEquals("Session aborted!", run(c, R.id.buttonAbort));
	// ifAbsent: [nil] answers nil rather than raising an error when the key is missing, so an
	// undone write prints as "nil".
	assertEquals("nil", execute(c, "UserGlobals at: #AbortedX ifAbsent: [nil]"));
}

@Test
public void logoutReturnsToLogin()
{
	CommandActivity c = command();
	c.findViewById(R.id.buttonLogout).performClick();
	assertTrue(c.isFinishing());
	// With no session logged in, execute answers this text instead of throwing.
	assertEquals("Session not logged in!", GSInterface.execute("3 + 4"));
}
}
