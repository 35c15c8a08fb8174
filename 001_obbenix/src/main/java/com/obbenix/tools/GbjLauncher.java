/*
 * Builds and runs the main launcher window of a development environment for a remote object
 * database. On startup it shows system details on a splash screen, loads preferences from a
 * properties file, and lays out a transcript text area with tool buttons and menus; it can then
 * log in automatically. The login state drives enableUI and disableUI, which switch buttons and
 * menu items on or off by their action commands and pass the current session to every tool window
 * registered in openWindows. actionPerformed routes each action command to a prompt-and-browse
 * method, and several of these hand the user's choice to a follow-up method through the shared
 * listSelected field. Preferences are read once during construction, before initUI, and written
 * back when the window closes if savePrefs is set; processArguments turns command-line options
 * into system properties before any launcher is built.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjObservable;
import com.obbenix.gbj.GbjParameters;
import com.obbenix.gbj.GbjSession;
import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffTheme;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * This is the main class of the GemBuilder for Java development
 * environment.  This class implements the main window workspace.  This
 * class is responsible for creating and tracking all the other
 * windows used in the development environment.  It is also
 * responsible for loading and storing user preferences and the
 * initial GUI setup for the launcher window and the initial splash
 * screen, including selection of the Incors Kunststoff Look and
 * Feel.
 */

public class GbjLauncher extends GbxTool
{
	// references to all our windows
	//
	Vector openWindows;


    // Layout panels
    //
	JPanel buttonPanel;
	JPanel centerPanel;
	GbxImagePanel sparkle; // Graphic logo panel

	// Subclass specific gui bits
	//
	JButton loginButton;
	JButton browserButton;
	JButton workspaceButton;
	JButton sendersButton;
	JButton implementorsButton;

	//Menubar menus
	JMenu toolsMenu;
	/**
	 * Holds Show All, Hide All and a separator, followed by one GbxWindowMenuItem per window added
	 * by addWindowMenu; removeWindowMenu searches these items by title and window ID.
	 */
	JMenu windowsMenu;


	// UI Components
	//
	JScrollPane transcriptScrollPanel;

	// Debug flags
	//
	boolean clientVerbose;
	/**
	 * Only stored here and handed to the session through setDebugOptions in finishLogin, so a
	 * change takes effect at the next login; unlike clientVerbose it never touches the logger
	 * level.
	 */
	boolean serverVerbose;
	/**
	 * Read from the AutoLogin entry; autoLogin checks it once, at the end of initUI.
	 */
	boolean autologin = false;
	/**
	 * Gates storePreferences: when false at exit nothing is written, including this flag itself,
	 * so the previous preferences file stays as it was.
	 */
	boolean savePrefs = false;
    /**
     * When false, storePreferences writes both password entries as empty strings, which makes
     * autoLogin prompt for them on the next start.
     */
    boolean savePassword = false;

	// Login details
	//
	GbjParameters loginParameters;

    /**
     * Next window ID handed out by getGlobalWindowID; reset to 0 by initUI and again whenever
     * deregisterWindow empties openWindows.
     */
    int windows_opened;


    // Class holding the splash screen info
    //
    GbjSplashScreen splash = GbjSplashScreen.getInstance();

	/**
	 * Tool windows queued by deadWindows; updateWindowsSessionsLogout deregisters each of them at
	 * the next logout and then empties the list.
	 */
	Vector deadList;

    /**
     * Properties last read by loadPreferences, or null when no file was read or reading failed;
     * storePreferences builds its own Properties instead of reusing this one.
     */
    Properties prop;

	/**
	 * Constructor used when you create the launcher without logging
	 * into GemStone and creating a session.
	 *
	 */
	public GbjLauncher()
	{
		super();
		// These info lines are logged before loadPreferences can raise the logger level to WARNING
		// through setClientVerbose, which later hides most logger.info output.
		splash.addActionMessage("GemBuilder\u00AE for Java");  // TODO: L10n
		logger.info("GemBuilder\u00AE for Java");  // TODO: L10n
		splash.addActionMessage("Copyright \u00A9 Acme Software 1986-2014"); // TODO: L10n
		splash.addActionMessage("Operating system: " + System.getProperty("os.name"));
		logger.info("Operating system: " + System.getProperty("os.name"));
		splash.addActionMessage("Operating system version: " + System.getProperty("os.version"));
		logger.info("Operating system version: " + System.getProperty("os.version"));
		splash.addActionMessage("System architecture: " + System.getProperty("os.arch"));
		logger.info("System architecture: " + System.getProperty("os.arch"));
		splash.addActionMessage("Java home: " + System.getProperty("java.home"));
		logger.info("Java home: " + System.getProperty("java.home"));
		splash.addActionMessage("Java version: " + System.getProperty("java.version"));
		logger.info("Java version: " + System.getProperty("java.version"));
		splash.addActionMessage("Java classpath: " + System.getProperty("java.class.path"));
		logger.info("Java classpath: " + System.getProperty("java.class.path"));
		splash.addActionMessage("User name: " + System.getProperty("user.name"));
		logger.info("User name: " + System.getProperty("user.name"));
		splash.addActionMessage("User home: " + System.getProperty("user.home"));
		logger.info("User home: " + System.getProperty("user.home"));
		splash.addActionMessage("Current working directory: " + System.getProperty("user.dir"));
		logger.info("Current working directory: " + System.getProperty("user.dir"));
		splash.addActionMessage("Beginning GBJ initialization");  //  TODO: L10n
		logger.info("Beginning GBJ initialization");  //  TODO: L10n
		splash.addActionMessage("Loading Fonts"); //  TODO: L10n
		logger.info("Loading Fonts");

        // First task is to force font manager to load all available fonts
        //
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

		launcher = this; // Set our Global Owner

		// loadPreferences must run before initUI: initUI reads mainFont, tabsize, wrap and
		// loginParameters, and it sets splash to null, while loadPreferences still writes to the
		// splash screen.
		loadPreferences();
		initUI();
	}


    /**
     * Returns the current counter and then increments it, so IDs run 0, 1, 2 within a launch;
     * synchronized so two callers never receive the same ID. Example: with windows_opened at 3,
     * the caller gets 3 and the field becomes 4.
     */
    synchronized public int getGlobalWindowID(){
        return windows_opened++;
    }

	/**
	 * Constructor used when you create the launcher and already have
	 * access to a logged in session.
	 *
	 * @param aSession description of a logged in session to the GemStone DB
	 */
	public GbjLauncher(GbjSession aSession)
	{
		// this() performs the full startup first, including the splash wait, display and
		// autoLogin; only then is the given session installed, and enableUI switches the launcher
		// and all registered windows to the connected state.
		this();
		session = aSession;
		logger.info("GBJ launched "+ " with session: " + session.toString());
		enableUI();
	}


	/**
	 * Initialize all the user interface elements of the class,
	 * called from a constructor
	 *
	 */
	protected void initUI()
	{
		// Create the place where all input goes
		//
		workspace = new JTextArea();


        // mainFont is non-null here only when loadPreferences set it, either from the file or as
        // the 12-point dialog fallback; otherwise the text area's default font becomes the font
        // later applied by updateFont and saved by storePreferences.
        if (mainFont == null) {
            mainFont = workspace.getFont();
        } else {
            updateFont(mainFont);
        }

        createActionTable(workspace);
        makeActionPretty();

		super.initUI();

		// windows_opened, openWindows and deadList are created here, and every method that walks
		// openWindows or deadList relies on this having run.
		windows_opened = 0;
		openWindows = new Vector();
		deadList = new Vector();
		this.setTitle( "GBJ Launcher" );
		this.setName( "GBJ Launcher Window" );
		// The launcher listens to its own window events; windowClosing below ends the whole
		// program.
		this.addWindowListener(this);

		buttonPanel = new JPanel();
		buttonPanel.setLayout( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		// All five buttons share one constraints object with 5-pixel insets and horizontal fill;
		// gridx and gridy are left at their relative defaults, so GridBagLayout places each button
		// to the right of the previous one in a single row.
		gbc.insets = new Insets( 5, 5, 5, 5 );
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// enableUI and disableUI swap this button's label and action command between Login and
		// Logout, so one button serves both actions through actionPerformed.
		loginButton = new JButton("Login");
		loginButton.setActionCommand("Login");
		loginButton.addActionListener(this);
		loginButton.setName("Login Button");

		browserButton = new JButton("Browser");
		browserButton.setName("Browser Button");
		browserButton.addActionListener(this);
		browserButton.setActionCommand("Browser");

		workspaceButton = new JButton("Workspace");
		workspaceButton.setName("Workspace Button");
		workspaceButton.addActionListener(this);
		workspaceButton.setActionCommand("Workspace");

		sendersButton = new JButton("Senders...");
		sendersButton.addActionListener(this);
		sendersButton.setName("Senders Button");
		sendersButton.setActionCommand("Senders");

		implementorsButton = new JButton("Implementors");
		implementorsButton.addActionListener(this);
		implementorsButton.setName("Implementors Button");
		implementorsButton.setActionCommand("Implementors");

		buttonPanel.add( loginButton, gbc );
		buttonPanel.add( workspaceButton, gbc );
		buttonPanel.add( browserButton, gbc );
		buttonPanel.add( sendersButton, gbc );
		buttonPanel.add( implementorsButton, gbc );

		//-------------------------------------------------------------------
		centerPanel = new JPanel();
		centerPanel.setLayout( new BorderLayout() );
		centerPanel.add( buttonPanel, BorderLayout.NORTH );
		centerPanel.setBorder(new EmptyBorder(0,5,0,5));

		transcriptScrollPanel = new JScrollPane();
		transcriptScrollPanel.setPreferredSize( new Dimension(140,100));
		// The transcript and the input area are the same JTextArea, since transcript() returns
		// workspace; login messages, server messages and typed code all share this one document.
		transcriptScrollPanel.setViewportView( workspace );
		centerPanel.add(transcriptScrollPanel, BorderLayout.CENTER);

		//-------------------------------------------------------------------


        /* Graphic logo.
         */
		sparkle = new GbxImagePanel();
		sparkle.setPreferredSize( new Dimension(100, 50));
            sparkle.bytes(GbxGifs.logoBytes);



		//-------------------------------------------------------------------

		content.add( sparkle, BorderLayout.NORTH );
		content.add( centerPanel, BorderLayout.CENTER );


		workspace.addMouseListener(this);


		statusPanel = new JPanel();
		statusMessage = new JLabel( "Not Connected" );
		statusPanel.add(statusMessage);
		content.add( statusPanel, BorderLayout.SOUTH );
		statusPanel.setPreferredSize(new Dimension(150, 25));

		// Set the default selected element
		//
		selectedComponent = workspace;


		// Starts disconnected: the buttons and session-dependent menu items stay disabled until
		// enableUI runs after a successful login.
		disableUI(); // Disallow any services that are not accessable until user logs in

		splash.initDone();

		// Wait on initial finish of quested items
		//
		try {
                // Polls every 500 ms until the splash screen reports done, then keeps it up 5 more
                // seconds; any exception, including an interrupt, ends the wait early and startup
                // continues.
                while(!splash.done()) {
                    Thread.sleep(500);
                }
                Thread.sleep(5000); // Linger so the splash screen stays visible
		} catch (Exception tE) {
		}

		// From here on splash is null, so a later splash call in this instance would throw; this
		// is why loadPreferences runs before initUI.
		splash = null;

		displayWindow();
		updateApplication();
        // A successful automatic login goes through finishLogin to enableUI, which overrides the
        // disconnected state set by disableUI above.
        autoLogin();  // check if auto logins are needed

        // loginParameters is never null here because loadPreferences always assigns it;
        // autoMenuItem is selected only for AUTOMATIC_TRANSACTIONS, and every other mode value
        // selects manualMenuItem.
        if (loginParameters.transactionMode == GbjParameters.AUTOMATIC_TRANSACTIONS) {
			autoMenuItem.setSelected(true);
		} else {
			manualMenuItem.setSelected(true);
		}
	}


	/**
	 * With any arguments, processArguments decides whether to launch; with none, the launcher
	 * starts and reads preferences from the default location.
	 */
	public static void main( String[] args )
	{
		if (args.length>0){
			processArguments(args);
		} else {
			new GbjLauncher();
		}
	}


	/**
	 * Window close was requested
	 *
	 */
	public void windowClosing(WindowEvent windowEvent) {
		// The superclass handler runs first, exitApplication then stores preferences, and
		// System.exit ends the JVM, closing every other tool window with it.
		super.windowClosing(windowEvent);
		exitApplication();
		logger.info("Exiting GBJ");
		System.exit(0); // Cause we are the last one out.
	}


	//------------------------------------------------------------------
	// WorkSpace Actions
	//------------------------------------------------------------------
	/**
	 * Creates a new workspace tool.
	 *
	 */
    protected void openWorkspace()
    {
        // Each workspace gets a fresh ID and a title such as GBJ Workspace.2, and it is created
        // even when session is null; addWindowMenu builds the menu entry from the title, so
        // setTitle has to come before it.
        GbjWorkSpace workspace = new GbjWorkSpace( session, this );
        workspace.setWindowID(getGlobalWindowID());
        workspace.setTitle("GBJ Workspace." + workspace.getWindowID());
        addWindowMenu(workspace);
    }



	/**
	 * Creates a dialog that collects the login info required to log
	 * into GemStone
	 *
	 */
	protected void login()
	{
		// Only one session at a time: when a session exists the request is refused. The dialog
		// receives loginParameters, the same object finishLogin builds the session from, and
		// finishLogin runs only when the dialog result is true.
		if ( session == null )
		{
			GbjLoginDialog logindialog = new GbjLoginDialog(loginParameters);
			if (logindialog.getDialogResult())
                finishLogin();
		}else{
			// Session already exists
			//
			JOptionPane.showMessageDialog( this, "No Session created, session already exists.", "Login Error" ,JOptionPane.ERROR_MESSAGE);
			logger.warning("Login Error - No Session created, session already exists.");
		}
	}

    /**
	 * Provide actual login information to server, called from
     * login() or autoLogin()
	 *
	 */
    protected void finishLogin() {
        // The wait cursor is set on both the frame and the text area, and both are reset on the
        // success path and on the failure path.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        workspace.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The session is built before the try; if connect or any later step throws, the catch sets
        // session back to null so login() accepts a new attempt.
        session = new GbjSession(loginParameters);
        try {
            transcript().append("\nLogging in...");  // TODO: L10n
            logger.info("Attempting login to server");  // TODO: L10n
            // Moving the caret to the document length scrolls the transcript to the text just
            // appended; the same idiom follows most transcript writes in this class.
            int l = transcript().getDocument().getLength();
            transcript().setCaretPosition(l);
            session.setDebugOptions(clientVerbose, serverVerbose);
            // The launcher observes the session before connect, so messages sent while connecting
            // reach update() and appear in the transcript.
            session.addObserver(this);
            session.connect();
            transcript().append("\nDone - Successful Login\n");  // TODO: L10n
            logger.info("Successful login to server to session: " + session.toString());  // TODO: L10n

            // Map the GemStone class GbjToolsInterface to a Java
            // implementation so that the server can call back into Java.
            //

            session.mapGsToJavaClass("GbjToolsInterface", new GbxToolsSupportImpl());
            l = transcript().getDocument().getLength();
            transcript().setCaretPosition(l);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            workspace.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // enableUI runs only after both connect and the class mapping have succeeded.
            enableUI();
        } catch (Throwable e) {
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            transcript().append("\nError logging into server.\n" + e.getMessage() + "\n");
            logger.info("Error logging into server.");
            logger.info(e.getMessage());
            e.printStackTrace();
            int l = transcript().getDocument().getLength();
            transcript().setCaretPosition(l);
            workspace.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            session = null;
            JOptionPane.showMessageDialog( this,
                                           "No Session created, error logging into server.\n" + e.getMessage(),
                                           "Login Error" ,
                                           JOptionPane.ERROR_MESSAGE);
        }
    }

	/**
	 * Performs logout and releases the session
	 *
	 */
	protected void logout()
	{
		// The session's string form is captured before sessionClosed, so the log line names the
		// session that was just closed.
		String sessionid = session.toString();
		sessionClosed();
		transcript().append("\nLogout\n");
		int l = transcript().getDocument().getLength();
		transcript().setCaretPosition(l);
		logger.info("Logout - Session: " +  sessionid);
		// Passes the session field, as it stands after sessionClosed, to every open window,
		// disables their UI and deregisters the windows queued in deadList.
		updateWindowsSessionsLogout();
	}


	/**
	 * Writes product and version information to the transcript
	 *
	 */
	protected void aboutGemstoneTools()
	{
		// Writes fixed product, support and licence text to the transcript, then scrolls to its
		// end.
		transcript().append( "\nGemBuilder\u00AE for Java" ); // TODO: L10n
		transcript().append( "\nGBJ version (3.1.1 devuser unsanctioned build 1)");
		transcript().append( "\n\nGemStone Support can be contacted at http://support.example\n\n"); // TODO: L10n
		transcript().append("This software makes use of the LGPL Kunststoff look and feel.\nThe source and binaries for Kunststoff can be found at\nhttp://www.incors.org\n\n");  // TODO: L10n
		transcript().append("This software is copyrighted by Acme Software 1986-2014 \nexcept for the above named exception (Kunstoff Look and Feel)\n");  // TODO: L10n
		int l = transcript().getDocument().getLength();
		transcript().setCaretPosition(l);
	}


	/**
	 * sets the transaction mode to AUTO.  This will cause the session
	 * to automatically commit each send back to the database.
	 *
	 */
	protected void autoMode()
	{
		// Without a session only a warning is shown; neither branch changes
		// loginParameters.transactionMode, so storePreferences keeps writing the mode that was
		// loaded.
		if (session == null ) {
			JOptionPane.showMessageDialog( this, "No Session", "Auto Mode" ,JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			session.setAutomaticTransactionMode();
			transcript().append("\nTransaction mode set to auto for " + session);  // TODO: L10n
			logger.info("Transaction mode set to auto for " + session);  // TODO: L10n
			int l = transcript().getDocument().getLength();
			transcript().setCaretPosition(l);
		} catch (com.obbenix.gbj.GbjException e) {
			processError_(e);
		}
	}


	/**
	 * sets the transaction mode to MANUAL.  Changes will not be
	 * committed to the database until a commit is sent to the
	 * session.
	 *
	 */
	protected void manualMode()
	{
		// Mirrors autoMode: it warns when there is no session and reports failures through
		// processError_.
		if (session == null ) {
			JOptionPane.showMessageDialog( this, "No Session", "Manual Mode" ,JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			session.setManualTransactionMode();
			transcript().append("\nTransaction mode set to manual for " + session);  // TODO: L10n
			logger.info("Transaction mode set to manual for " + session);  // TODO: L10n
			int l = transcript().getDocument().getLength();
			transcript().setCaretPosition(l);
		} catch (com.obbenix.gbj.GbjException e) {
			processError_(e);
		}
	}


	//------------------------------------------------------------------
	// Breakpoint browsing methods
	//

	protected void browseBreakPoints()
	{
		// A breakpoint browser opens only when a session exists; it gets no Windows menu entry
		// here.
		if (session == null)
			JOptionPane.showMessageDialog( this, "No Session", "Browse Breakpoints" ,JOptionPane.WARNING_MESSAGE);
		else
			new GbjBreakpointBrowser( session, this );

	}


	//------------------------------------------------------------------
	// Browsing class methods
	//------------------------------------------------------------------


	protected void browseClass()
	{
		// The typed class name is trimmed; cancel (null) or blank input does nothing.
		if (session() == null)
			JOptionPane.showMessageDialog( this, "No Session", "Browse Class" ,JOptionPane.WARNING_MESSAGE);
		else
		{
			String browseClassString = null;
			browseClassString = JOptionPane.showInputDialog(this,"Browse Class:");
			if (browseClassString != null)
				browseClassString=browseClassString.trim();

			if (!((browseClassString == null) || (browseClassString.length() == 0)))
			{
				// Without '*' or '?', the name goes straight to browseClassNamed_; with either
				// wildcard, chooseClassNameMatching_dialogString_ lets the user pick a match, left
				// in listSelected and null when nothing is chosen. Example: 'Obj*' opens the
				// chooser, while 'Object' opens the browser directly.
				if ((browseClassString.indexOf('*')== -1) && (browseClassString.indexOf( '?' )==-1))
				{
					browseClassNamed_(browseClassString);
				} else {
					chooseClassNameMatching_dialogString_(browseClassString,"Browse class...");
					if (listSelected != null)
					{
						browseClassNamed_(listSelected);
					}
				}
			}
		}

	}


	protected void browseClassNamed()
	{
	}


    /**
     * Open the hierarchy browser window
     *
     */
	protected void browseHierarchy()
	{
		if (session() == null)
			JOptionPane.showMessageDialog( this, "There is no current session", "Browse Hierarchy" , JOptionPane.WARNING_MESSAGE);
		else
		{
			// The raw answer is stored in the shared listSelected field, and
			// continueBrowseHierarchy trims and checks it; cancel leaves null and stops here.
			listSelected = JOptionPane.showInputDialog(this, "Browse hierarchy...", "Browse Hierarchy", JOptionPane.QUESTION_MESSAGE);
                if (listSelected != null)
                    continueBrowseHierarchy();
		}
	}


	protected void browseHierarchyNamed()
	{
	}


    /**
     * Search for the references to symbol
     *
     */
	protected void browseReferences()
	{
		if (session() == null)
			JOptionPane.showMessageDialog( this, "There is no current session", "Browse References" , JOptionPane.WARNING_MESSAGE);
		else
		{
			// As in browseHierarchy, the answer is passed through listSelected, this time to
			// finishBrowseReferences; cancel stops here.
			listSelected = JOptionPane.showInputDialog(this, "Browse references to...", "Browse References", JOptionPane.QUESTION_MESSAGE);
                if (listSelected != null)
                    finishBrowseReferences();
		}
	}



	//------------------------------------------------------------------
	// sending methods
	//------------------------------------------------------------------


	/**
	 * Spawns a browser containing all methods that send the selector
	 * that the user enters.
	 *
	 */
	protected void browseSenders()
	{
		// sel starts as an empty string, so the no-session path falls through to the blank check
		// below and returns after the warning.
		String sel = "";
        if (session() == null){
			JOptionPane.showMessageDialog(this, "No Session", "Browse Senders" ,JOptionPane.WARNING_MESSAGE);
        } else {
            sel = JOptionPane.showInputDialog(this,"Senders", "Browse:", JOptionPane.PLAIN_MESSAGE);
			if (sel != null) sel = sel.trim();
		}

		if ((sel == null) || (sel.length() == 0))
			return;

		// A lone '*' is sent to the browser as the selector itself instead of opening the chooser.
		// Example: '*' browses senders of '*', 'at:put:' is browsed directly, and 'at*' opens the
		// selector chooser.
		if (sel.equals("*")){
            new GbjBrowser().browseAllCallsOn_inSession_(this, sel, session, this);
            return;
		}
		else if (( sel.indexOf('*') == -1 ) && ( sel.indexOf('?') == -1 )) {
			new GbjBrowser().browseAllCallsOn_inSession_(this, sel, session, this);
			return;
		}
		else {
			chooseSelectorMatching_dialogString_(sel, "Browse senders of...");
			if (listSelected == null)
                return;
		}
		// Reached only after the chooser has set listSelected to a non-null choice.
		new GbjBrowser().browseAllCallsOn_inSession_( this, listSelected, session(), this );
	}


	/**
	 * Open a window containing all of the implementors of the method
	 * specified.
	 *
	 */
	protected void browseImplementors()
	{
		// Follows the same flow as browseSenders: blank or cancelled input returns, a lone '*' or
		// a selector without wildcards is browsed directly, and wildcard patterns go through the
		// selector chooser.
		String sel = "";
        if (session == null){
			JOptionPane.showMessageDialog( this, "No Session", "Browse Implementors" ,JOptionPane.WARNING_MESSAGE);
        }else{
            sel = JOptionPane.showInputDialog(this, "Implementors", "Browse:", JOptionPane.PLAIN_MESSAGE);
			if (sel != null)
                sel = sel.trim();
		}
        if ((sel == null) || (sel.length() == 0))
			return;
		if (sel.equals("*")){
            new GbjBrowser().browseAllImplementorsOf_inSession_(this, sel, session, this);
            return;
		}else{
            if ((sel.indexOf('*') == -1) && (sel.indexOf('?') == -1)){
                new GbjBrowser().browseAllImplementorsOf_inSession_(this, sel, session, this);
                return;
            } else {
                chooseSelectorMatching_dialogString_(sel, "Browse implementors of...");
                if (listSelected == null)
                    return;
            }
		}
		new GbjBrowser().browseAllImplementorsOf_inSession_( this, listSelected, session, this );
	}


	/**
	 * Sets the verbosity flag for GBJ
	 *
	 * @param verbosity boolean holding true if verbosity is turned on
	 */
	protected void setClientVerbose( boolean verbosity )
	{
		// The new value is applied to the shared logger at once. true lowers the level to FINE, so
		// info and fine messages are kept; false raises it to WARNING, so the many logger.info
		// calls in this class are dropped.
		clientVerbose = verbosity;
        if (clientVerbose == true){
            logger.setLevel(Level.FINE);
        } else {
            logger.setLevel(Level.WARNING);
        }
	}


	/**
	 * accesses the verbosity flag of the GBJ Client
	 *
	 * @return boolean value of verbosity flag for GBJ
	 */
	protected boolean getClientVerbose()
	{
		return( clientVerbose );
	}


	/**
	 * Sets the verbosity flag for the GemStone server
	 *
	 * @param verbosity boolean holding true if verbosity is turned on
	 */
	protected void setServerVerbose( boolean verbosity )
	{
		serverVerbose = verbosity;
	}


	/**
	 * accesses the verbosity flag of the GemStone server
	 *
	 * @return boolean value of verbosity flag for the GemStone server
	 */
	protected boolean getServerVerbose() {
		return serverVerbose;
	}


	/**
	 * The action commands set here are the strings that actionPerformed dispatches on and that
	 * enableUI and disableUI search for, so a renamed command must change in all three places.
	 */
	protected void addCustomMenus() {
		//Tools Menu
		//---------------------------------
		toolsMenu = new JMenu("Tools");

		JMenuItem temp = new JMenuItem( "Workspace" );
		temp.setActionCommand( "Workspace" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		temp = new JMenuItem( "Browser" );
		temp.setActionCommand( "Browser" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		toolsMenu.add( new JSeparator() );

		temp = new JMenuItem( "Senders" );
		temp.setActionCommand( "Senders" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		temp = new JMenuItem( "Implementors" );
		temp.setActionCommand( "Implementors" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		toolsMenu.add( new JSeparator() );

		temp = new JMenuItem( "References" );
		temp.setActionCommand( "References" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		temp = new JMenuItem( "Find Substring" );
		temp.setActionCommand( "Find Substring" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		temp = new JMenuItem( "Browse Class" );
		temp.setActionCommand( "Browse Class" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		temp = new JMenuItem( "Browse Hierarchy" );
		temp.setActionCommand( "Browse Hierarchy" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		toolsMenu.add( new JSeparator() );

		temp = new JMenuItem( "Breakpoints" );
		temp.setActionCommand( "Breakpoints" );
		temp.addActionListener(this);
		toolsMenu.add(temp);

		menuBar.add( toolsMenu );

		//----------------------------------
		//Windows Menu
		windowsMenu = new JMenu("Windows");

		temp = new JMenuItem("Show All");
		temp.addActionListener(this);
		temp.setActionCommand("Show All");
		windowsMenu.add(temp);

		temp = new JMenuItem("Hide All");
		temp.setActionCommand("Hide All");
		temp.addActionListener(this);
		windowsMenu.add(temp);
		// Items added later by addWindowMenu land below this separator, one per opened window.
		windowsMenu.add(new JSeparator());
		menuBar.add(windowsMenu);
	}


    /** @return JTextArea containing the current transcript
     */
	public JTextArea transcript(){
		// Returns the same text area that takes user input, so transcript output is written into
		// the workspace document.
		return workspace;
	}


	//-------------------------------------
	// UI Routines
	//-------------------------------------

	protected void enableUI() {

		// Turns the login button into a logout button; actionPerformed checks the action command,
		// not the label.
		loginButton.setText("Logout");
		loginButton.setActionCommand("Logout");
		browserButton.setEnabled(true);
		sendersButton.setEnabled(true);
		implementorsButton.setEnabled(true);

		// Menu items are found by action command, not by position, so reordering a menu does not
		// break these loops. JMenu.getItem returns null for separators and other components that
		// are not menu items, which is why null entries are skipped.
		int x = fileMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = fileMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else {
				String actionCommand = temp.getActionCommand();
				if (actionCommand.equals("File In"))
					temp.setEnabled(true);
			}
		}
		x = editMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = editMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if ( actionCommand != null )
				{
					if (actionCommand.equals("File-It In"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Do-It"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Print-It"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Inspect-It"))
						temp.setEnabled(true);
				}
			}
		}

		// The popup menu is walked through getSubElements, which yields MenuElement objects, so
		// only JMenuItem entries are cast and checked.
		MenuElement[] menuElements = stdPopUp.getSubElements();
		x = menuElements.length;
		for (int y=0;y<x;y++) {
			MenuElement temp = menuElements[y];
			if (temp instanceof JMenuItem)
			{
				JMenuItem tempMI = (JMenuItem)temp;
				if ( temp == null )
				{
					continue;
				}else
				{
					String actionCommand = tempMI.getActionCommand();
					if ( actionCommand != null )
					{
						if (actionCommand.equals("File-It In"))
							tempMI.setEnabled(true);
						else if (actionCommand.equals("Do-It"))
							tempMI.setEnabled(true);
						else if (actionCommand.equals("Print-It"))
							tempMI.setEnabled(true);
						else if (actionCommand.equals("Inspect-It"))
							tempMI.setEnabled(true);
					}
				}
			}
		}
		// While connected, only Login is disabled in the session menu; Logout, Commit, Abort,
		// Begin, Manual and Auto are all enabled.
		x = sessionMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = sessionMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if ( actionCommand != null )
				{
					if (actionCommand.equals("Logout"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Login"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Commit"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Abort"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Begin"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Manual"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Auto"))
						temp.setEnabled(true);
				}
			}
		}
		x = toolsMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = toolsMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if ( actionCommand != null )
				{
					if (actionCommand.equals("Browser"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Senders"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Implementors"))
						temp.setEnabled(true);
					else if (actionCommand.equals("References"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Find Substring"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Browse Class"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Browse Hierarchy"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Breakpoints"))
						temp.setEnabled(true);
				}
			}
		}
		// The status label shows the session's toString; updateWindowsSessionsLogin then gives the
		// session to every registered window and enables it.
		statusMessage.setText( "Connected: " +  session );
		updateWindowsSessionsLogin();

	}


    /**
     * After a login is performed, any UI based objects in the
     * openWindows may need to updated with new information, setting the
     * session info and activating the non-interior windows.
     *
     */

	private void updateWindowsSessionsLogin() {
		// Each window in openWindows receives the launcher's current session and then enableUI, so
		// tool windows opened while disconnected become usable after login.
		ListIterator listit = openWindows.listIterator();
		while (listit.hasNext())
		{
			GbxTool temp = (GbxTool)listit.next();
			temp.setSession(session);
			temp.enableUI();
		}
	}


    /**
     * After a logout, updates the session of all open windows, disables
     * their UI and deregisters the windows queued in the dead list.
     *
     */
	protected  void updateWindowsSessionsLogout() {

		// Open windows are disabled first and dead windows deregistered second. A window queued in
		// deadList that is still in openWindows therefore gets setSession and disableUI before it
		// leaves the list and the Windows menu.
		ListIterator listit = openWindows.listIterator();
		while (listit.hasNext())
		{
			GbxTool temp = (GbxTool)listit.next();
			temp.setSession(session);
			temp.disableUI();
		}
		listit = deadList.listIterator();
		while (listit.hasNext())
		{
			GbxTool temp = (GbxTool)listit.next();
			deregisterWindow(temp);
		}

		// Cleared after the pass, so each queued window is deregistered only once.
		deadList.removeAllElements();

	}


	protected void disableUI() {

		// Resets only the launcher's own controls; the other windows are disabled by
		// updateWindowsSessionsLogout.
		loginButton.setText("Login");
		loginButton.setActionCommand("Login");
		browserButton.setEnabled(false);
		sendersButton.setEnabled(false);
		implementorsButton.setEnabled(false);

		int x = fileMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = fileMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if (actionCommand.equals("File In"))
					temp.setEnabled(false);
			}
		}
		x = editMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = editMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if ( actionCommand != null )
				{
					if (actionCommand.equals("File-It In"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Do-It"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Print-It"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Inspect-It"))
						temp.setEnabled(false);
				}
			}
		}

		MenuElement[] menuElements = stdPopUp.getSubElements();
		x = menuElements.length;
		for (int y=0;y<x;y++) {
			MenuElement temp = menuElements[y];
			if (temp instanceof JMenuItem)
			{
				JMenuItem tempMI = (JMenuItem)temp;
				if ( temp == null )
				{
					continue;
				}else
				{
					String actionCommand = tempMI.getActionCommand();
					if ( actionCommand != null )
					{
						if (actionCommand.equals("File-It In"))
							tempMI.setEnabled(false);
						else if (actionCommand.equals("Do-It"))
							tempMI.setEnabled(false);
						else if (actionCommand.equals("Print-It"))
							tempMI.setEnabled(false);
						else if (actionCommand.equals("Inspect-It"))
							tempMI.setEnabled(false);
					}
				}
			}
		}

		// The reverse of enableUI's session-menu pass: only Login is enabled.
		x = sessionMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = sessionMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if ( actionCommand != null )
				{
					if (actionCommand.equals("Logout"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Login"))
						temp.setEnabled(true);
					else if (actionCommand.equals("Commit"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Abort"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Begin"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Manual"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Auto"))
						temp.setEnabled(false);
				}
			}
		}

		x = toolsMenu.getItemCount();
		for (int y=0;y<x;y++) {
			JMenuItem temp = toolsMenu.getItem( y );
			if ( temp == null )
			{
				continue;
			}else
			{
				String actionCommand = temp.getActionCommand();
				if ( actionCommand != null )
				{
					if (actionCommand.equals("Browser"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Senders"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Implementors"))
						temp.setEnabled(false);
					else if (actionCommand.equals("References"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Find Substring"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Browse Class"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Browse Hierarchy"))
						temp.setEnabled(false);
					else if (actionCommand.equals("Breakpoints"))
						temp.setEnabled(false);
				}
			}
		}
		statusMessage.setText( "Not Connected" );
	}


	/**
	 * Performs various GUI actions based on the actionevent passed in
	 *
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Every action brings the launcher to the front before being handled.
		this.toFront(); // bring window to front for any action
		String actioncommand = actionEvent.getActionCommand();
		// Commands are compared as exact strings; any command not listed falls through to the
		// superclass handler at the end.
		if ( actioncommand.equals( "Browser" ) )
		{
			openBrowser();
		}else if ( actioncommand.equals( "Senders" ) )
		{
			browseSenders();
		}else if ( actioncommand.equals( "Implementors" ) )
		{
			browseImplementors();
		}else if ( actioncommand.equals( "Login" ) )
		{
			login();
		}else if ( actioncommand.equals( "Logout" ) )
		{
			logout();
		}else if ( actioncommand.equals( "Settings" ) )
		{
			appSettings();
		}else if ( actioncommand.equals( "Auto" ) )
		{
			autoMode();
		}
		else if ( actioncommand.equals( "Manual" ) )
		{
			manualMode();
		}
		else if ( actioncommand.equals( "Workspace" ) )
		{
			openWorkspace();
		}
		else if ( actioncommand.equals( "About" ) ) {
			aboutGemstoneTools();
		}
		else if ( actioncommand.equals( "Hide All" ) )
		{
			hideWindows();
		}
		else if ( actioncommand.equals( "Show All" ) )
		{
			showWindows();
		}
		else if ( actioncommand.equals( "Window List" ) )
		{
			// All window menu items share the command Window List; the item's text, which is the
			// window title, picks the window in showWindow.
			showWindow(((JMenuItem)actionEvent.getSource()).getText());
		}
		else if ( actioncommand.equals( "Browse Class" ) )
		{
			browseClass();
		}
		else if ( actioncommand.equals( "Breakpoints" ) )
		{
			browseBreakPoints();
		}
		else if ( actioncommand.equals( "Browse Class" ) )
		{
			browseClass();
		}
		else if ( actioncommand.equals( "Browse Hierarchy" ) )
		{
			browseHierarchy();
		}
		else if ( actioncommand.equals( "Find Substring" ) )
		{
			substringSearch();
		}
		else if ( actioncommand.equals( "References" ) )
		{
			browseReferences();
		}
		else {
			super.actionPerformed(actionEvent);
		}
	}


	public void appSettings()
	{
		// Settings are copied back only when the dialog's result is true, so a cancelled dialog
		// changes nothing. setClientVerbose is used instead of assigning the field so that the
		// logger level follows the new setting.
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		GbxSettingsDialog settings = new GbxSettingsDialog(mainFont, clientVerbose, serverVerbose, autologin, savePrefs, wrap, tabsize, savePassword);
		if (settings.resultValue()){
							mainFont = settings.getFontUpdate();
							setClientVerbose(settings.getClientVerbose());
							setServerVerbose(settings.getServerVerbose());
							autologin = settings.getAutoLogin();
							savePrefs = settings.getPref();
							tabsize = settings.getTabSize();
							wrap = settings.getWordWrap();
                            savePassword = settings.getSavePassword();
							// Pushes the new font, tab size, wrap and look and feel to every open
							// window, not only to the launcher.
							updateApplication();
		}
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Updates the launcher first, then updateWindows gives each window in openWindows the same
	 * four settings.
	 */
	private void updateApplication() {
            updateFont(mainFont);
            updateLookAndFeel();
            updateTabSize(tabsize);
            updateWordWrap(wrap);
            updateWindows();
	}


	public void updateFont(Font font) {
		// A null font is ignored, leaving the current text area font in place.
		if (font != null) {
			workspace.setFont(font);
		}
	}


	private void updateWindows()
	{
		Iterator iterator = openWindows.iterator();
		while(iterator.hasNext())
		{
			GbxTool local = (GbxTool)iterator.next();
			local.updateLookAndFeel();
			local.updateFont(mainFont);
			local.updateTabSize(tabsize);
			local.updateWordWrap(wrap);
		}
	}


	/**
	 * Adds the window to openWindows only; its Windows menu entry is made separately by
	 * addWindowMenu. Only registered windows are reached by login, logout, Show All, Hide All and
	 * settings changes.
	 */
	public synchronized void registerWindow( GbxTool window ) {
		openWindows.add( window );
	}


	/**
	 * The menu item carries both the window ID and the title, and removeWindowMenu needs both to
	 * match.
	 */
	protected synchronized void addWindowMenu( GbxTool window )
	{
		GbxWindowMenuItem temp = new GbxWindowMenuItem(window.getWindowID(), window.getTitle());
		temp.setActionCommand( "Window List" );
		temp.addActionListener(this);
		windowsMenu.add(temp);
	}


	/**
	 * Removes the first item that is a GbxWindowMenuItem with the same title and window ID;
	 * instanceof is false for null entries such as the separator, and an item whose title matches
	 * but whose ID differs is left in place.
	 */
	synchronized private void removeWindowMenu( GbxTool window )
	{
        String winName = window.getTitle();
		int windowID = window.getWindowID();
        int items = windowsMenu.getItemCount();
		for (int x=0;x<items;x++)
		{
			if ((windowsMenu.getItem(x) instanceof GbxWindowMenuItem) && (windowsMenu.getItem(x).getText().equals(winName)) && ( windowID == ((GbxWindowMenuItem)windowsMenu.getItem(x)).getWindowID() )){
				windowsMenu.remove(x);
				break;
			}
		}
	}


    /** When a window is closed, it's tracking is removed from the GBJ
     * launcher object
     */
    synchronized public void deregisterWindow(GbxTool window){

		// Removes both the menu entry and the tracking entry for the window.
		removeWindowMenu(window);
		openWindows.remove( window );
		// Once no windows remain, the ID counter restarts. Example: closing the last registered
		// window empties openWindows, and the next workspace is titled GBJ Workspace.0.
		if (openWindows.size() == 0)
			windows_opened = 0;
	}


    /** Windows that need to close for other reasons are added to this
     * list; they are deregistered at the next logout.
     */
    protected void deadWindows(GbxTool win)
    {
        // Only queues the window; nothing else happens to it until the next logout.
        deadList.add(win);
    }


	/**
	 * Closes the application.  This may be invoked explicitly or
	 * from the windowClosing method.
	 *
	 */
	public void exitApplication() {
		// Persist the user preferences
		storePreferences();
	}


    /**
     * launch a new browser window
     *
     */
    public void openBrowser()
    {
        // The browser gets its ID before openOnSession and its title after; addWindowMenu reads
        // the title, so it has to come last.
        if (session == null)
            JOptionPane.showMessageDialog( this, "No Session", "Open Browser" , JOptionPane.WARNING_MESSAGE);
        else
        {
            GbjBrowser browser = new GbjBrowser( session, this );
            browser.setWindowID(getGlobalWindowID());
            browser.openOnSession();
            browser.setTitle("GBJ Browser."+browser.getWindowID());
            addWindowMenu(browser);
        }
    }


    /**
     * Prompts for a substring and searches Smalltalk code for methods
     * containing it.
     *
     */
    public void substringSearch()
    {
        // The raw answer goes into listSelected for finishSubStringSearch; cancel leaves null and
        // ends here.
        if (session() == null)
            JOptionPane.showMessageDialog( this, "There is no current session", "Find Substring" , JOptionPane.WARNING_MESSAGE);
        else
        {
            listSelected = JOptionPane.showInputDialog(this, "Browse methods including substring...", "Find Substring", JOptionPane.QUESTION_MESSAGE);
                if (listSelected != null)
                    finishSubStringSearch();
        }
    }


    /**
     * Complete the process of a substringSearch
     */
    public void finishSubStringSearch()
    {
        // Relies on listSelected being non-null, as substringSearch ensures before calling; a
        // string that is blank after trimming returns without searching.
        String substring = listSelected.trim();
        if ((substring == null) || (substring.length() == 0))
            return;
        new GbjBrowser().browseAllMethodsWithSubstring_inSession_(this, substring, session(), this);
    }


    /**
     * Complete the process  of activating a a references  browser
     */
    public void finishBrowseReferences()
    {
        // Relies on browseReferences having set listSelected to a non-null value; whitespace-only
        // input returns without opening a browser.
        String aSymbol = listSelected.trim();
        if ((aSymbol == null) || (aSymbol.length() == 0))
            return;
        new GbjBrowser().browseAllMethodsReferencing_inSession_(this, aSymbol, session(), this);
    }


    /**
     * Launch a hierarchy browser starting with the given classname.
     *
     */
    public void continueBrowseHierarchy()
    {
        // listSelected carries the name typed in browseHierarchy; for a wildcard pattern the
        // chooser may replace it with the picked class, which finishBrowseHierarchy then reads.
        String className = listSelected.trim();
        if ((className == null) || (className.length() == 0))
            return;
        if ((className.indexOf('*') == -1) && (className.indexOf('?') == -1))
        {
            browseHierarchyNamed_(className);
        } else {
                chooseClassNameMatching_dialogString_(className, "Browse hierarchy...");
                if (listSelected != null)
                    finishBrowseHierarchy();
        }
    }


    /**
     * Launch the browser after the class is selected.
     *
     */
    public void finishBrowseHierarchy()
    {
        // Uses listSelected as the class chooser left it.
        browseHierarchyNamed_(listSelected);
    }


    /**
     * Launch a class browser on the class with the supplied name.
     *
     */
    public void browseClassNamed_(String aClassName)
    {
        // A null name returns at once, before the wait cursor is set.
        if (aClassName == null)
            return;
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        GbjObject[] classInfoProxies;
        try {
            // infoForClassNamed_ returns an empty array when no class matches. A server error is
            // reported through processError_ and then treated the same way, so the user also sees
            // the No class named warning.
            classInfoProxies = serverSupport().infoForClassNamed_(aClassName);
        } catch (GbjException e) {
            processError_(e);
            classInfoProxies = new GbjObject[0];
        }
        // The cursor is reset before the browser is built, so the wait cursor covers only the
        // server query.
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (classInfoProxies.length != 0) {
            // The class browser gets a one-element class list that holds only this class, which is
            // also the selected class.
            GbxClassHolder[] classList = new GbxClassHolder[1];
            GbjClassBrowser anApp = new GbjClassBrowser(session, this);
            anApp.isInstance_(true);
            // The result array is read by position: 0 class proxy, 1 name, 2 version, 3 size, 4
            // metaclass proxy. Example: a five-element result yields one GbxClassHolder built from
            // those five values.
            GbjObject classProxy = classInfoProxies[0];
            String className = classInfoProxies[1].stringValue();
            int classVersion = classInfoProxies[2].intValue();
            int classSize    = classInfoProxies[3].intValue();
            GbjObject metaclassProxy = classInfoProxies[4];
            GbxClassHolder aHolder = new GbxClassHolder(className, classProxy, classVersion, classSize, metaclassProxy);
            classList[0] = aHolder;
            anApp.classList_class_protocolList_protocol_methodList_method_(classList, aHolder, null, null, null, null);
            anApp.displayWindow();

        } else {
            JOptionPane.showMessageDialog( this, "No class named " + aClassName, "Browse Class" , JOptionPane.WARNING_MESSAGE);
        }
	}


    /**
     * Launch a hierarchy browser rooted at the class with the supplied name
     *
     */
    public void browseHierarchyNamed_(String aClassName)
    {
        if (aClassName == null)
            return;
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        GbjObject[] classInfoProxies;
        try {
            classInfoProxies = serverSupport().infoForClassNamed_(aClassName);
        } catch (GbjException e) {
            processError_(e);
            classInfoProxies = new GbjObject[0];
        }
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (classInfoProxies.length != 0) {
            GbjObject classProxy = classInfoProxies[0];
            String className = classInfoProxies[1].stringValue();
            int classVersion = classInfoProxies[2].intValue();
            int classSize    = classInfoProxies[3].intValue();
            GbjObject metaclassProxy = classInfoProxies[4];
            GbxClassHolder aHolder = new GbxClassHolder(className, classProxy, classVersion, classSize, metaclassProxy);
            // Unlike the class browser, the hierarchy browser gets no class list, only the holder
            // as its root class, and its session is set again through session_.
            GbjHierarchyBrowser anApp = new GbjHierarchyBrowser(session, this);
            anApp.myClass_(aHolder);
            anApp.session_(session());
            anApp.isInstance_(true);
            anApp.classList_class_protocolList_protocol_methodList_method_(null, aHolder, null, null, null, null);
            anApp.displayWindow();
        } else {
            JOptionPane.showMessageDialog( this, "No class named " + aClassName, "Browse Hierarchy" , JOptionPane.WARNING_MESSAGE);
        }
    }


    /**
     * Although update is a superclass method, it has a specific implementation in
     * the launcher object.
     *
     */
	public void update(GbjObservable aSession, String event, Object anObject)
	{
		// Only message events are echoed into the transcript; every event, including these, is
		// then passed on to the superclass.
		if (event.equals("message")){
			transcript().append("\n" + (String)anObject);
			int l = transcript().getDocument().getLength();
			transcript().setCaretPosition(l);
		}
		super.update(aSession,event,anObject);

	}


	//--------------------------------------------
	// Managing gui windows
	//---------------------------------------------


	private void hideWindows()
	{
		// Hides windows without closing or deregistering them, so Show All brings the same windows
		// back.
		Iterator iterator = openWindows.iterator();
		while(iterator.hasNext())
		{
			GbxTool local = (GbxTool)iterator.next();
			local.setVisible( false );
		}
	}


	private void showWindows()
	{
		Iterator iterator = openWindows.iterator();
		while(iterator.hasNext())
		{
			GbxTool local = (GbxTool)iterator.next();
			// setState(Frame.NORMAL) also restores windows that were iconified.
			local.setVisible(true);
			local.setState( Frame.NORMAL );
		}
	}


	private void showWindow(String title)
	{


		Iterator iterator = openWindows.iterator();
		while (iterator.hasNext())
		{
			GbxTool local = (GbxTool)iterator.next();
			// Every registered window whose title equals the menu text is shown, not only the
			// first one.
			if (local.getTitle().equals(title))
			{
				local.setVisible(true);
				local.setState(Frame.NORMAL);
				local.toFront();
			}
		}

	}


	//----------------------------------------------------------------------
	//	File access
	//
	// methods open, read and write the Properties data file - ".gbjtoolsprefs.properties"
	//----------------------------------------------------------------------

	/**
	 * loads in the user preferences.  This method reads in a set of
	 * predesignated properties that either define the enviornment that
	 * the user has set in their last workshop or must be default setting.
	 *
	 */
	synchronized private void loadPreferences(){
		// loginParameters starts fresh, so fields the file does not set keep the values
		// GbjParameters was constructed with.
		loginParameters = new GbjParameters();
		prop = null;
		File prefFile = null;

        // Check to see if the user asked to start GBJ without a
        // preferences file.
        //
        boolean noPrefFile = Boolean.getBoolean("com.obbenix.tools.NoPrefFile");

        // Boolean.getBoolean is true only when the system property com.obbenix.tools.NoPrefFile
        // equals 'true', ignoring case, which is what processArguments sets for the NoPrefFile
        // option.
        if (noPrefFile == false) {

            // We want a preferences file.. find it and load it.
            //
            String defaultPrefFile =
                System.getProperty("user.home") + "/.gbjtoolsprefs.properties";
            String userPrefFile =
                System.getProperty("com.obbenix.tools.UsePrefFile");

            // An unset or empty UsePrefFile property falls back to .gbjtoolsprefs.properties in
            // the user's home directory.
            if (userPrefFile == null) {
                prefFile = new File(defaultPrefFile);
            } else if (userPrefFile.equals("")) {
                prefFile = new File(defaultPrefFile);
            } else {
                prefFile = new File(userPrefFile);
            }

            // A path that is missing or not a plain file, and a file that cannot be read, each
            // take their own else branch below, which logs a warning and keeps the defaults.
            if ((prefFile.exists()) && (prefFile.isFile())) {
                if (prefFile.canRead()) {
                    splash.addActionMessage("Loading GBJ preferences file");  // TODO: L10n
                    logger.info("Loading GBJ preferences file"); // TODO: L10n
                    prop = new Properties();
                    // try-with-resources closes the stream whether parsing succeeds or fails.
                    try (FileInputStream prefStream = new FileInputStream(prefFile)) {
                        // Keys are read in order, and most have no default. A missing numeric key
                        // makes parseInt or valueOf throw NumberFormatException, and a missing
                        // HostPassword, HostUser, GemService or TransactionMode makes trim throw
                        // NullPointerException. Both reach the general catch below, so fields
                        // assigned before the failing key keep their values; a missing boolean key
                        // is simply false.
                        prop.load(prefStream);
                        loginParameters.brokerMachine =
                            prop.getProperty("GemBrokerMachine");
                        // A missing or empty GemBrokerMachine becomes localhost.
                        if ((loginParameters.brokerMachine == null) || (
                                loginParameters.brokerMachine.equals(""))) {
                            loginParameters.brokerMachine = "localhost";
                        }
                        // TODO: validate GemBrokerMachine
                        loginParameters.brokerPort =
                            Integer.parseInt(prop.getProperty(
                                    "GemBrokerPort"));
                        // TODO: validate GemBrokerPort
                        loginParameters.timeout =
                            Integer.parseInt(prop.getProperty("Timeout"));
                        // TODO: validate Timeout
                        loginParameters.connectTimeout =
                            Integer.parseInt(prop.getProperty(
                                    "ConnectionTimeout"));
                        // TODO: validate ConnectionTimeout
                        loginParameters.userName =
                            prop.getProperty("GemstoneUser");
                        // TODO: validate GemstoneUser
                        loginParameters.password =
                            prop.getProperty("GemstonePassword");
                        // TODO: validate GemstonePassword
                        loginParameters.serverName =
                            prop.getProperty("GemstoneServer");
                        // TODO: validate GemstoneServer
                        loginParameters.serverOSPassword =
                            prop.getProperty("HostPassword").trim();
                        // TODO: validate HostPassword
                        loginParameters.serverOSUserName =
                            prop.getProperty("HostUser").trim();
                        // TODO: validate HostUser
                        loginParameters.gemnetName =
                            prop.getProperty("GemService").trim();
                        // TODO: validate GemService
                        setClientVerbose(Boolean.valueOf(prop.getProperty(
                                "ClientVerbose")));
                        // TODO: validate ClientVerbose
                        setServerVerbose(Boolean.valueOf(prop.getProperty(
                                "ServerVerbose")));
                        // TODO: validate ServerVerbose
                        savePrefs = Boolean.valueOf(prop.getProperty("SavePreferences"));
                        // TODO: validate SavePreferences
                        savePassword = Boolean.valueOf(prop.getProperty("SavePassword"));
                        // TODO: validate SavePassword
                        autologin = Boolean.valueOf(prop.getProperty("AutoLogin"));
                        // TODO: validate AutoLogin
                        tabsize = Integer.valueOf(prop.getProperty("TabSize"));
                        // TODO: validate TabSize
                        String transactionMode = prop.getProperty("TransactionMode").trim();
                        // 0 = manual transactions, 1 = automatic transactions
                        if ((transactionMode.equals("MANUAL_TRANSACTIONS")) || ((transactionMode == null) || (transactionMode.equals("")))) {
                            // MANUAL_TRANSACTIONS or an empty value selects manual mode and
                            // AUTOMATIC_TRANSACTIONS selects automatic; any other text leaves the
                            // mode GbjParameters was constructed with.
                            loginParameters.transactionMode = GbjParameters.MANUAL_TRANSACTIONS;
                        } else if (transactionMode.equals("AUTOMATIC_TRANSACTIONS")) {
                            loginParameters.transactionMode = GbjParameters.AUTOMATIC_TRANSACTIONS;
                        }
                        // TODO: validate TransactionMode
                        wrap = Boolean.valueOf(prop.getProperty("WordWrap"));
                        // The Font entry names a font, which is built as a plain font of FontSize
                        // points; for example, Font=Monospaced and FontSize=14 give a 14-point
                        // plain Monospaced font.
                        String fontName = prop.getProperty("Font");
                        // TODO: validate Font
                        int fontSize = Integer.parseInt(prop.getProperty("FontSize"));
                        // TODO: validate FontSize
                        mainFont = new Font(fontName, Font.PLAIN, fontSize);
                        String theme = prop.getProperty("Theme");
                        // Theme is matched against the names of the installed look and feels; on a
                        // match that class is set, and i is moved to info.length to end the loop.
                        UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
                        if (theme != null) {
                            for (int i = 0; i < info.length; i++) {
                                if (theme.equals(info[i].getName())) {
                                    UIManager.setLookAndFeel(info[i].getClassName());
                                    i = info.length;
                                }
                            }
                            // The name Kunststoff also installs the Kunststoff look and feel
                            // directly, with a new KunststoffTheme, after the search of the
                            // installed list.
                            if (theme.equals("Kunststoff")) {
                                KunststoffLookAndFeel kunststoff = new KunststoffLookAndFeel();
                                KunststoffTheme kunstTheme = new KunststoffTheme();
                                KunststoffLookAndFeel.setCurrentTheme(kunstTheme);
                                UIManager.setLookAndFeel(kunststoff);
                            }
                        }
                    } catch (FileNotFoundException fe) {
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; in both read-failure cases only prop is cleared, and values already
				// assigned stay in place.
				splash.addActionMessage("Can not read GBJ preferences file");
				logger.warning("Can not read GBJ preferences file");
				logger.warning("Using default preferences for start-up");
				logger.warning(fe.toString());
				prop = null;
			}catch (IOException feio) {
				splash.addActionMessage("Can not read GBJ preferences file");
				logger.warning("Can not read GBJ preferences file");
				logger.warning("Using default preferences for start-up");
				logger.warning(feio.toString());
				prop = null;
			} catch (Exception ee) {
				// Any other exception resets the login parameters, sets a 12-point plain dialog
				// font and switches to the Metal look and feel; a failure to switch is only
				// logged.
				splash.addActionMessage("Bad Parameter in preferences file");
				splash.addActionMessage("Using default preferences for start-up");
				logger.warning("Bad Parameter in preferences file");
				logger.warning("Using default preferences for start-up");
				logger.warning(ee.toString());
				loginParameters = new GbjParameters();
				mainFont = new Font( "dialog", Font.PLAIN, 12 );
				try { UIManager.setLookAndFeel( "javax.swing.plaf.metal.MetalLookAndFeel" ); }
				catch (Exception ui) { logger.warning( ui.toString() ); }
			}
		} else {
			// Reached when the file exists but cannot be read.
			splash.addActionMessage("Can not read GBJ preferences file");
			logger.warning("Can not read GBJ preferences file");
			logger.warning("Using default preferences for start-up");
		}
	}

	else {
	    // Reached when the path does not exist or is not a plain file.
	    splash.addActionMessage("GBJ preference file missing - using default");
	    logger.warning("GBJ preferences file is missing");
	    logger.warning("Using default preferences for start-up");
	}
}

else {
    // Reached when the NoPrefFile property is set; no file is looked for.
    splash.addActionMessage("GBJ user requests not to use preference file");
    logger.warning("GBJ user requests not to use preference file");
}
}

/**
 * At exit, the preferences are written to the user's "home"
 * directory in the file .gbjtoolsprefs.properties.
 *
 */

synchronized private void storePreferences() {
    // Nothing is written unless savePrefs is true; the file always goes to
    // .gbjtoolsprefs.properties in the user's home directory.
    if (savePrefs == true) {
	try {
	    logger.info("Storing preferences file");
	    File prefFile = new File(System.getProperty("user.home") + "/.gbjtoolsprefs.properties");
	    FileOutputStream output = new FileOutputStream(prefFile);
	    Properties prop = new Properties();
	    // Properties.put rejects null values, so each string taken from loginParameters is written
	    // as an empty string when it is null.
	    prop.put("Font", mainFont.getFontName());
	    prop.put("FontSize", Integer.toString(mainFont.getSize()));
	    prop.put("SavePreferences", new Boolean(savePrefs).toString());
	    String themename = javax.swing.UIManager.getLookAndFeel().getName();
	    prop.put("Theme", themename);
	    prop.put("ClientVerbose", new Boolean(clientVerbose).toString());
	    prop.put("ServerVerbose", new Boolean(serverVerbose).toString());
	    prop.put("AutoLogin", new Boolean(autologin).toString());
            prop.put("SavePassword", new Boolean(savePassword).toString());
	    prop.put("GemBrokerMachine", (this.loginParameters.brokerMachine == null)?"":this.loginParameters.brokerMachine);
	    prop.put("GemBrokerPort", Integer.toString(this.loginParameters.brokerPort));
	    prop.put("GemstoneServer", (this.loginParameters.serverName == null)?"":this.loginParameters.serverName);
	    prop.put("GemstoneUser", (this.loginParameters.userName == null)?"":this.loginParameters.userName);
            // Passwords are written only when savePassword is true; otherwise both entries are
            // empty, which makes autoLogin prompt for them at the next start.
            if (savePassword){
                prop.put("GemstonePassword", (this.loginParameters.password == null)?"":this.loginParameters.password);
            } else {
                prop.put("GemstonePassword", "" );
            }
	    prop.put("GemService", (this.loginParameters.gemnetName == null)?"":this.loginParameters.gemnetName);
	    prop.put("HostUser", (this.loginParameters.serverOSUserName == null)?"":this.loginParameters.serverOSUserName);
            if (savePassword ){
                prop.put("HostPassword", (this.loginParameters.serverOSPassword == null)?"":this.loginParameters.serverOSPassword);
            } else {
                prop.put("HostPassword", "" );
            }
	    // Written as the same two names loadPreferences recognises, so the transaction mode
	    // survives a restart.
	    prop.put("TransactionMode", (this.loginParameters.transactionMode == GbjParameters.MANUAL_TRANSACTIONS)?"MANUAL_TRANSACTIONS":"AUTOMATIC_TRANSACTIONS");
	    prop.put("Timeout", Integer.toString(this.loginParameters.timeout));
	    prop.put("ConnectionTimeout", Integer.toString(this.loginParameters.connectTimeout));
	    prop.put("WordWrap", new Boolean(wrap).toString());
	    prop.put("TabSize", Integer.toString(tabsize));
	    // Any failure while building or writing the file is only logged, and the application still
	    // exits.
	    prop.store(output, "GBJ Preferences");
	    output.close();
	} catch (Exception e) {
	    logger.warning("Error writing preferences file:\n" + e.toString() + "\n");
	}
    }
}


    /**
     * Prints usage to standard output; it is called for the help options and after each usage
     * error.
     */
    private final static void printHelpMessage()
    { // TODO: L10n
        System.out.println("GBJ " + GbjSession.version + " Launcher Help Message");
        System.out.println("------------------------------------------------------------------");
        System.out.println("\njava com.obbenix.tools.GbjLauncher [options]");
        System.out.println("\nOptions");
        System.out.println("\thelp - prints this help message to stdout");
        System.out.println("\tversion - prints GBJ version information");
        System.out.println("\tNoFileLogger - send log output to stdout");
        System.out.println("\tUseLogFile <filename> - write log output to filename");
        System.out.println("\tUsePrefFile <filename> - use filename for preferences file");
        System.out.println("\tNoPrefFile - do not load or save a preferences file\n");
        System.out.println("------------------------------------------------------------------");
    }


    // GBJ Launch logic
    //
    // Syntax for parameters: GbjLauncher [options]
    //
    // h, help, ? : Print a help message to stdout
    // version : Print GBJ version information
    // NoFileLogger : write log output to stdout
    // UseLogFile <filename> : write log output to filename
    // UsePrefFile <filename> : Use filename for preferences file
    // NoPrefFile : Do not load or store a preferences file
    //
    //

    private static void processArguments(String[] args)
    {
        boolean justHelp = false;
        boolean error = false;
        // Arguments are read left to right, and options that take a file consume the next
        // argument. Example: [UseLogFile, gbj.log, NoPrefFile] sets UseLogFile to gbj.log, skips
        // past it, then sets NoPrefFile, and the launcher starts.
        for (int numargs=0;numargs < args.length;numargs++) {
            if (args[numargs].equals("h") || args[numargs].equals("help") || args[numargs].equals("?")) {
                // Help blocks the launch only when it is the sole argument; with other valid
                // options it prints help and the launcher still starts.
                if (args.length == 1) justHelp = true;
                printHelpMessage();
            } else if (args[numargs].equals("NoFileLogger")) {
                // write log output to stdout
                System.setProperty("com.obbenix.tools.NoFileLogger", "true");
            } else if (args[numargs].equals("UseLogFile")) {
                // write log output to filename
                if (((numargs + 1) < args.length) && (!args[numargs+1].equals("NoFileLogger")) && (!args[numargs+1].equals("UsePrefFile")) && (!args[numargs + 1].equals("NoPrefFile"))) {
                    // The next argument is taken as the file name unless there is none or it is
                    // NoFileLogger, UsePrefFile or NoPrefFile; ++numargs consumes it.
                    System.setProperty("com.obbenix.tools.UseLogFile", args[++numargs]);
                } else {
                    // Setting numargs to args.length ends the loop, so no later option is
                    // processed, and error blocks the launch.
                    numargs = args.length;
                    System.out.println("Incorrect GBJ command usage,");
                    System.out.println("\tUseLogFile - Missing file location\n");
                    error = true;
                    printHelpMessage();
                }
            } else if (args[numargs].equals("UsePrefFile")) {
                // Use filename for preferences file
                if (((numargs + 1) < args.length) && (!args[numargs+1].equals("NoFileLogger")) && (!args[numargs + 1].equals("UsePrefFile")) && (!args[numargs + 1].equals("NoPrefFile"))) {
                    System.setProperty("com.obbenix.tools.UsePrefFile", args[++numargs]);
                } else {
                    numargs = args.length;
                    System.out.println("Incorrect GBJ command usage,");
                    System.out.println("\tUsePrefFile - Missing file location.\n");
                    error = true;
                    printHelpMessage();
                }
            } else if (args[numargs].equals("NoPrefFile")) {
                // Do not load or store a preferences file
                System.setProperty("com.obbenix.tools.NoPrefFile", "true");
            } else if (args[numargs].equals("version")) {
                // version also sets justHelp, so the launcher does not start even when other valid
                // options follow.
                System.out.println("GBJ version: (3.1.1 devuser unsanctioned build 1)");
                justHelp = true;
            } else {
                // An unknown option stops parsing and prevents the launch.
                System.out.println("Incorrect GBJ command usage,");
                System.out.println("\t" + args[numargs] + " - Invalid command option.\n");
                error = true;
                numargs = args.length;
                printHelpMessage();
            }
        }
        // The launcher is built only after all system properties are set, because loadPreferences
        // reads NoPrefFile and UsePrefFile during construction.
        if ((justHelp == false) && (error == false)) {
            new GbjLauncher();
        }
    }


    /**
     * attempt an autologin if all the parameters in the preference
     * file are supplied
     */
    private void autoLogin()
    { // TODO: L10n
        // autoLogin is called only from initUI, so only the AutoLogin value loaded at startup
        // matters; a later change in the settings dialog takes effect at the next start.
        if (autologin == true)  {
            // Broker port, connect timeout and timeout must all be non-zero, the transaction mode
            // must be one of the two known values, and broker machine, server name and user name
            // must be non-empty; the host user name is not checked.
            if ((loginParameters != null) && (loginParameters.brokerPort != 0) && (loginParameters.connectTimeout != 0) && (loginParameters.timeout != 0) && ((loginParameters.transactionMode == GbjParameters.AUTOMATIC_TRANSACTIONS) || (loginParameters.transactionMode == GbjParameters.MANUAL_TRANSACTIONS)) && (loginParameters.brokerMachine != null) && (!loginParameters.brokerMachine.equals(""))
                && (loginParameters.serverName != null) && (!loginParameters.serverName.equals(""))
                && (loginParameters.userName != null) && (!loginParameters.userName.equals(""))) {

                // check to see if we must prompt for passwords
                if ((loginParameters.serverOSPassword == null) || (loginParameters.serverOSPassword.equals("")) || (loginParameters.password == null) || (loginParameters.password.equals(""))) {

                    // If either password is missing, a dialog asks for both; when getOK is false
                    // the attempt ends with a warning and no login.
                    GbxAutoLoginDialog getPasswords = new GbxAutoLoginDialog();

                    if (!getPasswords.getOK()) {
                        logger.warning("Auto login didn't attempt login - invalid passwords or user cancelled");
                        return;
                    }

                    loginParameters.password = getPasswords.getGemstonePassword();

                    // An empty host password is allowed and only logged, and the login then
                    // proceeds.
                    loginParameters.serverOSPassword = getPasswords.getHostPassword();

                    if ((loginParameters.serverOSPassword == null) || (loginParameters.serverOSPassword.equals(""))) {
                        logger.info("Host password not defined, assuming netldi is in guest mode");
                    }

                    // finishLogin reports its own failures in the transcript, the log and a
                    // dialog.
                    finishLogin();
                } else {
                    finishLogin();
                }
            } else {
                // The logged values leave out both passwords.
                logger.warning("Auto login failed because of bad parameters in user preference file.");
                logger.warning("loginParameters.brokerPort=" + loginParameters.brokerPort);
                logger.warning("loginParameters.connectTimeout=" + loginParameters.connectTimeout);
                logger.warning("loginParameters.timeout=" + loginParameters.timeout);
                logger.warning("loginParameters.transactionMode=" + loginParameters.transactionMode);
                logger.warning("loginParameters.brokerMachine=" + loginParameters.brokerMachine);
                logger.warning("loginParameters.serverName=" + loginParameters.serverName);
                logger.warning("loginParameters.serverOSUserName=" + loginParameters.serverOSUserName);
                logger.warning("loginParameters.userName=" + loginParameters.userName);
                // make it very clear to the user we had a problem
                transcript().append("Auto login failed - see log file");
                return;
            }
        }
    }
}
