package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;
import com.obbenix.gbjgci.GbjGciInterface;
import com.obbenix.gbjgci.GbjGciObject;
import com.obbenix.gbjgci.GbjGciSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/** <i>A GbjSession is the primary entry point into a GemStone object
  * server.</i>
  */
public class GbjSession extends GbjGciSession implements GbjObservable{


/**
 * Defaults used by connect() when initialize() was not called first.
 */
private static final boolean DEFAULT_INIT_USE_LINKED = false;
private static final String DEFAULT_INIT_APP_NAME = "GbjApplication";
private static final int DEFAULT_INIT_BUF_SIZE = 100000;
private static final int DEFAULT_INIT_PRELOAD_SIZE = 1000;
private static final int DEFAULT_INIT_MAX_SESSIONS = 1000;
private static final int DEFAULT_GBJ_POLL_INTERVAL = 1000;

class ExceptionHandlerDetails {
    Object handlerObject;
    Method handlerMethod;
    public ExceptionHandlerDetails (Object handlerObject, Method handlerMethod) {
        this.handlerObject = handlerObject;
        this.handlerMethod = handlerMethod;
    }
}

/* whether the library has been initialized or not */
private static boolean initialized = false;
private String gemHost;
private String gciHost;
/**
 * Set once by initialize() to 1, 2 or 3 from the library's reported format code.
 */
private static int _format;
private Hashtable adapterRegistry;
public GbjKernelObjects kernel;
private Vector exportedClientObjects;
public GbjException lastError;
private String name;
private Vector observers;
private GbjParameters parameters;
protected boolean profileServer;
/**
 * Flat list of pairs: a Java Class at even index, its GbjClientAdapter at the following odd index.
 */
private static Vector staticAdapterRegistry;
/**
 * Flat list of pairs: a GemStone class name at even index, its stub GbjObject at the following odd
 * index.
 */
private static Vector staticStubRegistry;
private GbjPoller poller;
/**
 * Keyed by GemStone error number; created only in connect(), so handleExecutionException and
 * setupExceptionHandler need a connected session.
 */
private HashMap<Integer,ExceptionHandlerDetails> exceptionMap;
/** a Java Object can be associated with the session and placed in here
  * by an external tool.  In this way, you are able
  * to associate arbitrary Java objects with the GbjSession.  The
  * toolData variable is not used by this class.
  */
public Object toolData;
protected GbjObject connection;
/** variable provided to store an arbitrary Java object -
  * use is not reserved.
  */
public Object userData;
private boolean verboseClient;
private boolean verboseServer;


/** return the GemStone object format of the current session
  */
public static int format() {
    return(_format);
}


/**
  * return true if the session is logged in
  */
public boolean isConnected() {
    return(this.isLoggedIn());
}



public boolean monitorSessionSignals = false;
public static String version = "(3.1.2 jdoe unsanctioned build 3)";

/** polling interval - affects message responsiveness */
public static int pollInterval = DEFAULT_GBJ_POLL_INTERVAL;

/** compatibility code used for gbj comm with server. Must match compatibility code
  in GbxComm on server */
private final static int commCompatibility = 0x03000000;

private static Logger log = GbjGciInterface.setupLogger(GbjSession.class);

/** return the given text as a quoted Smalltalk string literal */
private static String quotedLiteral(String s) {
    // Doubling embedded single quotes keeps the text one Smalltalk literal, so "it's" becomes
    // 'it''s'; a null becomes the literal 'null'.
    return "'" + String.valueOf(s).replace("'", "''") + "'";
}

/**
 * Returns only the stack frames, one per line.
 */
private static String stackTraceString(Throwable e) {
String strace, msg;
StackTraceElement[] stelems = e.getStackTrace();
final String textReturnLine = "\n";
StringBuilder buf;
int i;

    msg = e.getMessage();
    buf = new StringBuilder();

    if (msg == null) msg = e.getClass().getName();
    else msg = e.getClass().getName() + ": " + msg;
    for (i=0; i<stelems.length; i++) {
        buf.append(stelems[i]);
        buf.append(textReturnLine);
    }
    return(buf.toString());
}


protected void addClientObject(Object clientObject) {
    this.exportedClientObjects.addElement(clientObject);
}


/**
 * Client objects are found by Java hashCode only, so two exported objects with equal hash codes
 * cannot be told apart; the earliest added wins.
 */
protected Object findClientObject(int hashCode) {
Enumeration enm;
Object ret;

    enm = this.exportedClientObjects.elements();
    while (enm.hasMoreElements()) {
        ret = enm.nextElement();
        if (ret.hashCode() == hashCode) return ret;
    }
    return null;
}


/** Called by the garbage collector - logs the session out if it is still connected.
  */
protected void finalize() {
    if (this.isConnected()) this.logout();
}


protected void privNotifyObservers(String symbol, Object obj) {
Vector clone;
GbjObserver observer;
int sz, i;

    if (this.observers != null) {
        // Observers are notified from a snapshot, so an observer may add or remove observers
        // during update without disturbing this loop.
        clone = (Vector)this.observers.clone();  //to insure thread-safety
        sz = clone.size();
        for (i=0; i<sz; i++) {
            observer = (GbjObserver)clone.elementAt(i);
            observer.update(this, symbol, obj);
        }
    }
}


protected void privNotifyLog(String msg) {
    // Log messages go to observers only when verbose client output is on; errors below are always
    // sent.
    if (this.verboseClient == false) return;
    log.info(msg);
    this.privNotifyObservers("message", msg);
}


protected void privNotifyErr(String msg) {
    log.severe(msg);
    this.privNotifyObservers("message", msg);
}


/**
 * Walks from the object's class up through its superclasses, so an adapter registered for a
 * superclass also serves its subclasses; an exact class match wins over an inherited one.
 */
protected GbjClientAdapter findClientAdapter(Object obj) {
Class obsCl;

    obsCl = obj.getClass();
    while (obsCl != null) {
        if (this.adapterRegistry.containsKey(obsCl)) return
                (GbjClientAdapter)this.adapterRegistry.get(obsCl);
        obsCl = obsCl.getSuperclass();
    }
    return null;
}


protected GbjObject handleExecutionException(GbjGciException gciEx) {
GbjGemStoneErrors k;
GbjGciObject gbjCollection;
GbjObject[] gciArgs;
GbxClientInterface cInterface;
GbjObject reply, answerObj;
Object answer;
Object[] argArray;
Object cObject;
String sel;
int errNum, i;
String errMsgText, errTrace;


GbjException ex = GbjException.setup(this, gciEx);

if (ex instanceof GbjRuntimeException) {  // a client-side error (2318) or a closed session has no category
    errNum = ex.number;  //performance
    k = GbjException.kernel;
    // Error 2336 is the server calling back into an exported client object: args[1] is the Java
    // hash code given to clientObject(), args[2] the selector, and args[3] a server collection
    // holding the message arguments.
    if (errNum == 2336) {  //callback from the server to an exported client object
        ex.process.cachedValue();
        // Only the first object whose hashCode matches is returned; a null receiver here reaches
        // GbxClientInterface unchecked.
        cObject = this.findClientObject(
                ((GbjObject)ex.args[1]).intValue());
        sel = ((GbjObject)ex.args[2]).stringValue();
        gbjCollection = (GbjGciObject)ex.args[3];
        // The indexed size is narrowed to int to size the array, so a collection of n elements
        // yields n Java arguments, and an empty one yields zero.
        gciArgs = new GbjObject[(int)gbjCollection.getIndexedSize()];
        gbjCollection.getObjs(1, gciArgs.length, gciArgs);
        //transfer all the gbjArguments into a list of java arguments
        argArray = new Object[gciArgs.length];
        for (i=0; i<argArray.length;i++) argArray[i] = gciArgs[i].cachedValue();
        cInterface = new GbxClientInterface(this, cObject, sel, argArray);
        reply = new GbjObject();  //holder for java reply for client
        // Any Throwable from the Java side is reported back to the server as message text plus
        // stack trace, so the suspended server process can continue instead of being left waiting.
        try {
            answer = cInterface.execute();
        } catch (Throwable t2) {
            if (t2.getMessage() == null) errMsgText = t2.getClass().getName();
            else errMsgText = t2.getClass().getName() + ": " + t2.getMessage();
            errTrace = this.stackTraceString(t2);
            GbjGciInterface.serverContinue(
                    this.getSessionId(), ex.process, null,
                    reply, errMsgText, errTrace);
            return (GbjObject)config(reply);
        }
        // The Java answer is wrapped as a server object before it is handed to serverContinue; the
        // value the server then returns lands in reply.
        answerObj = new GbjObject(answer, this);
        GbjGciInterface.serverContinue(
                this.getSessionId(), ex.process, answerObj,
               reply, null, null);
        return (GbjObject)config(reply);
    }
}
//locate error handler installed by client for this error
ExceptionHandlerDetails details = this.exceptionMap.get(ex.number);

if (details == null) {
    throw ex;
}
else {
    log.fine("Exception handler found for error " + ex.number);
    //extract object and method
    Object handlerObject = details.handlerObject;
    Method handlerMethod = details.handlerMethod;
    try {
        // The handler's GbjObject result is returned as if the execution had succeeded, replacing
        // the error.
        return (GbjObject) handlerMethod.invoke(handlerObject, this, ex);
    } catch (IllegalArgumentException ex1) {
        //handler returns GbjObject and takes (GbjSession, GbjException) arguments
        log.warning("Problem with exception handler set for " + ex.number);
        throw ex;
    } catch (IllegalAccessException ex1) {
        //handler must be declared public
        log.warning("Don't have public access to exception handler " + ex.number);
        throw ex;
    } catch (InvocationTargetException ex1) {
        log.warning("Exception thrown by exception handler " + ex.number);
        // Every failure while invoking the handler ends by rethrowing the original server error,
        // not the handler's own exception.
        ex1.getTargetException();
        System.out.println("[ERROR] Error in exception handler: ");
        System.out.println(stackTraceString(ex1.getTargetException()));
        System.out.println("[ERROR] Throwing original error.");
        throw ex;
    }
}
}


/**
 * Needs objectNamed, so it runs only after login and kernel setup.
 */
private void initStubLookup() {
String s;
GbjObject gsClass;
int i;

    //special case : no GemStone/Java equivalent, but commonly used
    this.mapGsToJavaClass(this.objectNamed("Collection"), new GbjCollection());
    this.mapGsToJavaClass(this.objectNamed("CharacterCollection"), new GbjObject());
    try {
    // Static stubs are applied in registration order, so a later stub for the same class name is
    // mapped last.
    if (this.staticStubRegistry == null) return;  //no extra stubs registered
    s = null;
    for (i=0; i<this.staticStubRegistry.size(); i+=2) {
        s = (String)this.staticStubRegistry.elementAt(i);
        gsClass = this.objectNamed(s);
        // A stub registered under a class name the server does not know makes connect() fail with
        // an Error.
        if (gsClass == null)
            throw new Error("Unable to find class " + s + " for stub registration");
        this.mapGsToJavaClass(gsClass, (GbjObject)this.staticStubRegistry.elementAt(i+1));
    }
    } catch (GbjException ex) {
        throw new Error("Unable to initialize stub registry: " + ex.getMessage());
    }
}


/**
 * Each session copies the static registry when constructed; adapters registered statically
 * afterwards do not reach existing sessions.
 */
private void initAdapters() {
int i;

    this.adapterRegistry = new Hashtable();
    if (this.staticAdapterRegistry == null)
        return;  //no extra adapters registered
    for (i=0; i<this.staticAdapterRegistry.size(); i+=2)
        this.adapterRegistry.put(this.staticAdapterRegistry.elementAt(i),
                this.staticAdapterRegistry.elementAt(i+1));
}


/**
 * Drains every pending inter-session signal before each execute or perform, reporting each to
 * observers as error 6010 under the signal's text; does nothing until kernel exists after
 * connect().
 */
private void testForSignals() {
GbjObject signal;
GbjObject[] signalArgs;
GbjException ex;
boolean signalExists = true;

    if (this.monitorSessionSignals == false) return;
    if (this.kernel == null) return;
    while (signalExists) {
        // super.execute is used so this polling does not recurse back through testForSignals.
        signal = (GbjObject)super.execute("System _signalFromGemStoneSession");
        if (signal == this.kernel.Nil) {
            signalExists = false;
            continue;
        }
        // Signal data index 2 holds the message text used both for the exception and as the
        // observer symbol.
        signalArgs = ((GbjCollection)signal).allElements();
        ex = new GbjException(signalArgs[2].stringValue());
        ex.category = this.kernel.GemStoneError;
        ex.number = 6010;  //signal received from another GemStone session
        ex.args = signalArgs;
        ex.argCount = signalArgs.length;
        this.privNotifyObservers(signalArgs[2].stringValue(), ex);
    }
}


/** the default constructor
  */
public GbjSession () {}


/** create a session that will connect using the given parameters
  */
public GbjSession (GbjParameters parms) {
    this.parameters = parms;
    this.verboseClient = false;
    this.verboseServer = false;
    this.profileServer = false;
    this.initAdapters();
    this.exportedClientObjects = new Vector();
}


/** Register a default GemStone/Java stub for this class.  This will
  * cause all instances returned from the server of this class
  * to be represented in Java with this stub object.
  * <P>
  * Stubs can also be registered on individual sessions -
  * this stub is installed into the table of stubs for all
  * new sessions.
  *
  * @param stubObject the GbjObject that will be returned when a
  *     GemStone object of this class is fetched from the server.
  * @param gsClassName the name of a class in the GemStone object
  *     server, for example 'String'.
  */
public static void registerStaticStub(GbjObject stubObject, String gsClassName) {
    // Two elements are appended per call; initStubLookup steps by two and relies on this pairing.
    if (staticStubRegistry == null) staticStubRegistry = new Vector();
    staticStubRegistry.addElement(gsClassName);
    staticStubRegistry.addElement(stubObject);
}


/** Register a GbjObject subclass that should be used
  * to represent instances of the specified class for *this*
  * session.
  *
  * @param stubObject an instance of the class that should be returned to represent
  *     objects of the class named 'gsClassName'.  The class of the stub
  *     must be a direct or indirect subclass of GbjObject
  * @param gsClassName the name of a class in the GemStone object
  *     server, for example 'String'.
  */
public void registerStub(GbjObject stubObject, String gsClassName)
        throws GbjException {
    GbjObject gsClass = this.objectNamed(gsClassName);
    this.registerStub(stubObject, gsClass);
}


/** Register a GbjObject subclass that should be used
  * to represent instances of the specified class for *this*
  * session.
  *
  * @param stub an instance of the class that should be returned to represent
  *     objects of the class gsClass.  The class of the stub
  *     must be a direct or indirect subclass of GbjObject
  * @param gsClass the class object in the GemStone object
  *     server, for example 'String'.
  */
public void registerStub(GbjObject stub, GbjObject gsClass) throws GbjException {
    this.mapGsToJavaClass(gsClass, stub);
}


/** Register a default {@link GbjClientAdapter}
  * that should be used for all
  * new Sessions as the adapter for the Java
  * class named clientClassName.
  *
  * @param clientClassName the name of a Java class whose exported
  *     instances receive messages from GemStone through the adapter.
  * @param adapter an instance of {@link GbjClientAdapter}
  *     that handles messages from GemStone for the client objects
  *     of the class named by clientClassName.
  */
public static synchronized void registerStaticAdapter(String clientClassName,
        GbjClientAdapter adapter) {
try {
    // The class is resolved when registering; an unknown name only logs a warning and registers
    // nothing.
    java.lang.Class clientClass = java.lang.Class.forName(clientClassName);
    if (staticAdapterRegistry == null)
        staticAdapterRegistry = new Vector(2);
    staticAdapterRegistry.addElement(clientClass);
    staticAdapterRegistry.addElement(adapter);
} catch (ClassNotFoundException ex) {
    log.warning("Warning: unable to find " + clientClassName + " - GemStone adapter not installed");
}

}


/** Register an adapter for this
  * session as the adapter for the Java class named clientClassName.
  *
  * @param clientClassName the name of a Java class whose exported
  *     instances receive messages from GemStone through the adapter.
  */
public synchronized void registerAdapter(String clientClassName,
        GbjClientAdapter adapter) {
try {
    Class clientClass = Class.forName(clientClassName);
    this.adapterRegistry.put(clientClass, adapter);
} catch (ClassNotFoundException ex) {
    log.warning("Warning: unable to find " + clientClassName + " - GemStone adapter not installed");
}
}


/** Initialize the GemStone/J interface.  Must be invoked only once; connect()
  * invokes it with default values if it has not been invoked before.
  *
  * @param use_linked passed to the GCI library initialization
  * @param appName the application name given to the GCI library
  * @param gciStackBufSize the buffer size given to the GCI library
  * @param gciPreloadsBufSize the preloads buffer size given to the GCI library
  * @param gciMaxSessions the maximum number of sessions given to the GCI library
  * @exception GbjException already initialized, or unable to load the library.
  */
public static void initialize(boolean use_linked, String appName,
            int gciStackBufSize, int gciPreloadsBufSize, int gciMaxSessions) {
int fmt;  //image format

    if (initialized) {
        throw new GbjException("GbjSession already initialized");
    }
    try {
        fmt = GbjGciInterface.initialize(use_linked, appName, gciStackBufSize,
            gciPreloadsBufSize, gciMaxSessions, GbjObject.class);
    } catch (GbjGciException ee) {
        throw new GbjException(ee);
    } catch (Throwable t) {
        // Any other Throwable, such as a native library failing to load, is reported with a fixed
        // message and its cause dropped.
        throw new GbjException("Problem loading GbjGciLibrary");
    }

    // Only these three format codes are accepted; any other leaves initialized false.
    switch (fmt) {
        case 0x20: _format = GbjParameters.FORMAT32; break;
        case 0x281: _format = GbjParameters.FORMAT641; break;
        case 0x282: _format = GbjParameters.FORMAT642; break;
        default: throw new GbjException("Logic error in initialize()");
    }

    initialized = true;
}


public byte[] getBytes(GbjObject aByteArray, long start, int count) {
    try {
        return super.getBytes(aByteArray, start, count);
    } catch (GbjGciException ex) {
        throw new GbjException(this, ex);
    }
}


public GbjObject[] getObjs(GbjObject anObjectArray, long start, int count) {
GbjObject[] ret;
    log.fine("getObjs: startIndex " + start + " numOops " + count);
    try {
        ret = new GbjObject[count];
        super.getObjs(anObjectArray, start, count, ret);
        return ret;
    } catch (GbjGciException ex) {
        throw new GbjException(this, ex);
    }
}


public GbjObject[] getNamedObjs(GbjObject aNamedObjArray, long start, int count) {
GbjObject[] ret;

    try {
         ret = new GbjObject[count];
         super.getNamedObjs(aNamedObjArray, start, count, ret);
         return ret;
     } catch (GbjGciException ex) {
         throw new GbjException(this, ex);
     }
}


public synchronized void setDebugOptions(boolean verboseClient, boolean verboseServer) {

    this.verboseClient = verboseClient;
    if (verboseClient)
        log.setLevel(Level.FINE);
    else log.setLevel(Level.INFO);
    // Server verbosity is sent only when it changes; while disconnected it is just recorded, and a
    // failed server call leaves the old value in place.
    if (this.verboseServer != verboseServer) {
        if (this.isConnected()) {
            try {
                this.doit("GbjGciInterface verbose: " + verboseServer);
                this.verboseServer = verboseServer;
            } catch (GbjException ex) {
                this.privNotifyErr("Unable to set server verbose option :" + ex.getMessage());
            }
        }
        else this.verboseServer = verboseServer;
    }
}


/** connect to a GemStone object server using the session parameters.
  * <p>
  *
  * @exception GbjException When connection fails.
  * @see GbjParameters
  */
public synchronized void connect() throws GbjException {
GbjException localEx;

    log.fine("GbjSession: connect()..");
        // The first connect in the process initializes the library with defaults unless
        // initialize() was called beforehand; the class lock keeps two sessions' first connects
        // from both doing it.
        synchronized (GbjSession.class) {
            if (!initialized) {
                log.fine("GbjGciInterface not initialized: defaults used.");
                this.initialize(DEFAULT_INIT_USE_LINKED, DEFAULT_INIT_APP_NAME, DEFAULT_INIT_BUF_SIZE,
                    DEFAULT_INIT_PRELOAD_SIZE, DEFAULT_INIT_MAX_SESSIONS);
            }
        }

        // Error 2147 is raised for a second connect; lastError is set before throwing so callers
        // can inspect it.
        if (this.isConnected()) {
            localEx = new GbjRuntimeException();
            localEx.number = 2147;  //already logged in
            localEx.message = "An attempt was made to connect after a connection was" +
                    " already established";
            localEx.category = this.kernel.GemStoneError;
            localEx.argCount = 0;
            localEx.process = this.kernel.Nil;  //not known
            this.lastError = localEx;
            throw localEx;
        }

        if (parameters.serverName == null)
            throw new GbjException("No server name supplied");
        try {
            super.login(parameters.serverName, parameters.gemnetName,
                    parameters.userName, parameters.password,
                    parameters.serverOSUserName, parameters.serverOSPassword);
        } catch (GbjGciException ex) {
            localEx = GbjException.setup(this, ex);
            this.lastError = localEx;
            throw localEx;
        }

        // Mode 0 selects manual, 2 transactionless; any other value keeps the server's default
        // mode.
        switch (parameters.transactionMode) {
            case GbjParameters.MANUAL_TRANSACTIONS: this.setManualTransactionMode(); break;
            case GbjParameters.TRANSACTIONLESS: this.setTransactionlessMode(); break;
            default: break;
        }

        // All per-session state is rebuilt after login in this order: kernel objects are needed by
        // initStubLookup and by doit error handling, and the handler map is fresh on every
        // connect.
        this.exportedClientObjects = new Vector();
        this.kernel = new GbjKernelObjects(this, GbjGciInterface.kernelOops);
        this.initStubLookup();
        // Fields 3 and 11 of the session description are kept as the gem and GCI host names used
        // by getName().
        this.gemHost = this.doit(
                "(System descriptionOfSession: (System session)) at: 3").stringValue();
        this.gciHost = this.doit(
                "(System descriptionOfSession: (System session)) at: 11").stringValue();
        poller=new GbjPoller(this, pollInterval);
        this.exceptionMap = new HashMap<Integer, ExceptionHandlerDetails>();
}


/** if session is connected, then close the connection to the GemStone
  * object server.
  */
public synchronized void close() {

    log.fine("Closing connection..");
    if (!this.isConnected())
        return;
    // Logout failures are ignored so close() never throws for a GCI error.
    try {
        this.logout();
    } catch (GbjGciException ex) {}
}


/** @return an object that acts as an export-hook for the passed in object.
  */
public GbjObject clientObject(Object clientJavaObj) {
GbjObject ret;

    // Registers the Java object's hashCode with the server; the server refers back to it by that
    // number in 2336 callbacks.
    ret = this.doit("GbjGciInterface clientForwarder: " + clientJavaObj.hashCode());
    this.addClientObject(clientJavaObj);
    return ret;
}


/** Abort the current transaction.
  */
public void abortTransaction() throws GbjException {

    this.doit("System abortTransaction");
    // Observers receive "abort" here and after every transaction mode change.
    this.notifyObservers("abort", null);
}


/** Rollback the current transaction - this is an alias to abortTransaction */
public void rollbackTransaction() throws GbjException {
    this.abortTransaction();
}


/** Begin a transaction.
  */
public void beginTransaction() throws GbjException {

    this.doit("System beginTransaction");
    this.notifyObservers("begin", null);
}


/** Commit the current transaction; return true if the commit succeeded.
  */
public boolean commitTransaction() throws GbjException {
boolean b;

    b = this.doit("System commitTransaction").booleanValue();
    // Observers receive "commit" only when the commit succeeded; a failed commit notifies no one.
    if (b)
        this.notifyObservers("commit", null);
    return b;
}


/** Commit the current transaction and release locks; return true if the
  * commit succeeded.
  */
public boolean commitAndReleaseLocks() throws GbjException {
boolean b;

    b = this.doit("System commitAndReleaseLocks").booleanValue();
    if (b)
        this.notifyObservers("commit", null);
    return b;
}


/** return true if the current session has a transaction in progress.
  */
public boolean inTransaction() throws GbjException {

    return this.doit("System inTransaction").booleanValue();
}



/** Set the transaction mode to manual (#manualBegin).
  */
public void setManualTransactionMode() throws GbjException {

    this.doit("System transactionMode: #manualBegin");
    this.notifyObservers("abort", null);
}


/** Set the transaction mode to automatic (#autoBegin).
  */
public void setAutomaticTransactionMode() throws GbjException {

    this.doit("System transactionMode: #autoBegin");
    this.notifyObservers("abort", null);
}


/** Set the transaction mode as transactionless.
  */
public void setTransactionlessMode() throws GbjException {

    this.doit("System transactionMode: #transactionless");
    this.notifyObservers("abort", null);
}


/** Return true if the transaction mode is automatic; if the session is in
  * manual or in transactionless mode, then return false.
  */
public boolean isAutomaticTransactionModeSet() throws GbjException {

    return this.doit("System transactionMode == #autoBegin").booleanValue();
}


/** Obtain the current transaction mode - the string returned is the
  * symbol returned from the server.
  */
public String getTransactionMode() throws GbjException {

    return this.doit("System transactionMode").stringValue();
}


/** Set the transaction mode to the named mode, for example
  * "autoBegin" or "manualBegin".
  */
public void setTransactionMode(String modeString) throws GbjException {

    // The mode is quoted before the # is prepended, giving a quoted symbol such as #'autoBegin'.
    this.doit("System transactionMode: #" + quotedLiteral(modeString));
    this.notifyObservers("abort", null);
}


/** return the object in the server referenced by the name given.
  * Note: this method returns null if no object with this name exists.
  */
public GbjObject objectNamed(String name) throws GbjException {
GbjObject ret;

    ret = this.doit("GsCurrentSession currentSession objectNamed: " + quotedLiteral(name));
    // A server nil is mapped to Java null, so callers must check for null.
    if (ret.isNil()) return null;
    return ret;
}


/** execute the passed in GemStone source and return the result.
  */
public GbjObject execute(String source) throws GbjException {

    // Pending signals are delivered to observers before the source runs.
    this.testForSignals();
    try {
        return (GbjObject)super.execute(source);
    } catch (GbjGciException ex) {
        // Errors may come back as a value: a callback reply or a registered handler's result.
        return this.handleExecutionException(ex);
    }
}


/** send the GemStone message <code>sel</code> to the receiver - with
  * the arguments specified.
  */
public GbjObject perform(GbjObject rec, String sel,
        GbjObject[] args, int numArgs) {

    this.testForSignals();
    try {
        return (GbjObject)super.perform(rec, sel, args, numArgs);
    } catch (GbjGciException ex) {
        return this.handleExecutionException(ex);
    }
}


/** Execute the passed in Smalltalk source code and return the result as a
  * <tt>GbjObject</tt>.
  * <P>
  * Example:<br>
  * <PRE>
  *      GbjObject sum;
  *      int ia = 33, ib = 77;
  *
  *      sum = sess.doit("" + ia + " + " + ib);
  * </PRE>
  *
  * @param source valid smalltalk expression
  * @return <tt>GbjObject</tt> representing result of doit
  * @see GbjObject
  * @see GbjSession#execute
  */
public GbjObject doit(String source) throws GbjException {
    try {
        return this.execute(source);
    } catch (GbjGciException ex) {
        return this.handleExecutionException(ex);
    }
}


/** Execute the passed in Smalltalk source code and return the result formatted as a
  * <tt>String</tt> (the printString of the result).
  * <P>
  * Example:<br>
  * <PRE>
  *     System.out.println(sess.printit("5 + 8"));
  * </PRE>
  *
  * @param source valid smalltalk expression
  */
public String printit(String source) throws GbjException {
GbjObject ret;
GbjObject tmp;

    try {
        // Uses super methods directly, so no signal polling happens here.
        tmp = (GbjObject)super.execute(source);
        ret = (GbjObject)super.perform(tmp, "printString", null, 0);
        return ret.asString();
    } catch (GbjGciException ex) {
        return this.handleExecutionException(ex).asString();
    }
}


/** @return a new Stub representing the object <code>server</code> newly
  * installed in the server for this session.
  */
public GbjObject putInServer(Object server) throws GbjException {
// The object is wrapped through the GbjObject constructor with this session.
    return new GbjObject(server, this);
}


/** return the session name, or a name built from the gem host, gci host
  * and session id if none was set.
  */
public String getName() {
    // A name set by setName wins; otherwise the generated name needs gemHost and gciHost, which
    // are null before connect().
    if (this.name != null) return name;
    return (
        "gem:" + this.gemHost + "/gci:"
        + this.gciHost + "/sid:" + this.getSessionId());
}


/** return a short name built from the session id
  */
public String getShortName() {
    return("Session: " + this.getSessionId());
}


/** public accessor to the private name variable.
  * <P>  Example:
  * <PRE>
  *     sess.setName("running with scissors");
  *     ...
  *     System.out.println(sess.getName());
  * </PRE>
  */
public void setName(String name) {
    this.name = name;
}


/** returns session name
  */
public String toString() {
    return "GemStone Session(" + this.getName() + ")";
}


/**
  * Verify that the session is connected.
  * @exception GbjException raised if the session is not connected
  */
public void checkConnected() throws GbjException {
GbjException localEx;

    // Error 4100 is raised when not connected; reading kernel here assumes connect() ran at least
    // once.
    if (!this.isConnected()) {
        localEx = new GbjFatalException();
        localEx.number = 4100;  //session not logged in
        localEx.message = "An attempt was made to use a session that was" +
            " not connected";
        localEx.category = this.kernel.GemStoneError;
        localEx.argCount = 0;
        localEx.process = this.kernel.Nil;  //not known
        this.lastError = localEx;
        throw localEx;
    }
}


/** Register <i>observer</i> onto this Session.
  * Commitment: commitTransaction and commitAndReleaseLocks will send the
  * <i>commit</i> symbol to an update method.
  */
public void addObserver(GbjObserver observer) {
    if (this.observers == null) this.observers = new Vector();
    // An observer is added only once, so repeated additions need one removal.
    if (this.observers.contains(observer) == false)
        this.observers.addElement(observer);
}


/** Remove an observer
  */
public void removeObserver(GbjObserver anObserver) {
    if (this.observers == null) return;
    if (this.observers.contains(anObserver))
        this.observers.removeElement(anObserver);
}


/** Notify observers of a symbol and an argument
  */
public void notifyObservers(String symbol, Object arg) {
    this.privNotifyObservers(symbol, arg);
}


/**
 * Install a Java handler for a GemStone error number.
 * <p>
 * The handler method must be public, take (GbjSession, GbjException)
 * arguments and return a GbjObject, which is returned in place of the error.
 *
 * @param errorNum the GbjException error number that will trigger
 *     invocation of the handler
 * @param handlerObj the object on which the handler method is invoked
 * @param handlerMethod the name of the handler method
 */

public void setupExceptionHandler(int errorNum, Object handlerObj, String handlerMethod)
        throws NoSuchMethodException {
    log.info(handlerObj.getClass().getName() + "." + handlerMethod + " will be used to handle exception " + errorNum);
    Class<?> cls = handlerObj.getClass();
    // Looks up a public method taking exactly (GbjSession, GbjException); a missing one throws
    // NoSuchMethodException and nothing is registered.
    Method m=cls.getMethod(handlerMethod, GbjSession.class, GbjException.class);
    ExceptionHandlerDetails details = this.new ExceptionHandlerDetails(
            handlerObj, m);
    // A second handler for the same error number replaces the first.
    this.exceptionMap.put(errorNum, details);
}


}//end of class
