package com.obbenix.android.gbjtest;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {
@Test
public void executeWithoutLogin()
{
	CommandActivity a = Robolectric.buildActivity(CommandActivity.class).setup().get();
	a.findViewById(R.id.buttonExecute).performClick();
	assertEquals("Session not logged in!", ((TextView) a.findViewById(R.id.commandResultText)).getText().toString());
}
}
