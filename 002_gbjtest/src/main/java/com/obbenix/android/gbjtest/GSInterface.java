package com.obbenix.android.gbjtest;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjParameters;
import com.obbenix.gbj.GbjSession;

public class GSInterface {
/**
 * Shared by all static methods; at most one logged-in session exists, and a failed login still
 * replaces it.
 */
static GbjSession session = null;

// initialize the GBJ library
public static void initialize ()
{
	// Must run once before any GbjSession is created.
	GbjSession.initialize (false,"com.obbenix.android.gbjtest",100000,1000,1000);
	 
}

// create a new session with the login parameters passed in
//return success or failure
public static String login(String ipAddress, String stoneName, String netldiPort, String userName, String password)
{
	// A single space, not an empty string, is the success value; callers compare against it, so
	// any other text means login failed.
	String returnString = " ";// a single space means success
	
	// if exists and is logged in then return str
	if (session != null && session.isLoggedIn() == true) {
		returnString = "Session already logged in!";
		return returnString;
	}
	
	// otherwise create a new parms object and connect
	GbjParameters parms = new GbjParameters ();
	parms.serverName = "!@"+ipAddress+"!"+stoneName;		
	parms.userName = userName;
	parms.password = password;
	parms.gemnetName = "!@"+ipAddress+"#netldi:"+netldiPort+"!gemnetobject";
	
	// Create GBJ Session
	session = new GbjSession (parms);

	// Any Throwable, not just GbjException, is turned into the returned message so login never
	// throws.
	try {
		session.connect ();
		// Auto-begin means a new transaction starts after each commit or abort, so execute works
		// without an explicit begin.
		session.setTransactionMode ("autoBegin");
	} catch (Throwable err) {
		returnString = "Problem logging into " + parms.serverName + ":\n " + err.getMessage();
	}	
	

	return returnString;
}

// execute a command in the current session
public static String execute(String gemstoneCommand)
{	
	String returnString;

	//if logged in and exists then execute otherwise return error
	if (session != null && session.isLoggedIn() == true) {
		
		
		try{
			returnString = session.execute(gemstoneCommand).printString ();			
		} catch (GbjException e)
		{
			returnString = e.getMessage();
		}	

		return returnString;
	}
	else 
		returnString = "Session not logged in!";
		
	return returnString;
}

// abort the current transaction in the current session
public static String abort()
{	
	String returnString;
	
	//if logged in and exists then abort  otherwise return error
	if (session != null && session.isLoggedIn() == true) {
		session.abortTransaction();	
		returnString = "Session aborted!";	
		return returnString;
	}	
	
	returnString = "Session not logged in!";
		
	return returnString;
}

// commit the current transaction in the current session
public static String commit()
{	
	String returnString;
	
	//if logged in and exists then commit otherwise return error
	if (session != null && session.isLoggedIn() == true) {
		// A false result is reported as text; the session stays logged in.
		boolean result = session.commitTransaction();	
		if (result == true)
			returnString = "Session committed!";	
		else
			returnString = "Commit failed!";
		return returnString;
	}
	
	returnString = "Session not logged in!";
	
	return returnString;
}

// logout of the current session
public static String logout()
{
	String  returnString;

	//if logged in and exists then logout otherwise return error
	if (session != null && session.isLoggedIn() == true) {
		session.logout();				
		returnString = "Session logged out!";
		return returnString;
	}
	
	returnString = "Session not logged in!";
	
	return returnString;
}


}
