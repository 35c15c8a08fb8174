/*
 * Binds Java to a native GCI library. A static block picks and loads the library when the class
 * loads, and static wrappers then check arguments and call synchronized native methods. Every
 * native call gets the calling thread's GbjGciException; on a negative status the wrapper throws
 * that object and installs a fresh one. initialize() must run first, because it sets the session
 * count, the per-session locks, the preload sizes and the report class. execute() and perform()
 * start work and then poll _nbEnd under the session lock, while the get methods read preloaded
 * report values when the range fits the cache.
 */
package com.obbenix.gbjgci;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/***************************************************************************
 *
 * GbjGciInterface.java
 *
 * This class is the private Java interface to the C GCI.  All GCI calls
 * from Java get routed though this interface.
 *
 * The class contains the private static native function prototypes which
 * map to the corresponding GCI calls.
 *
 * The class also has  public Java functions which map to the native calls, but
 * perform some data preprocessing and error checking.
 *
 * The class also has a static initialization block (a block of Java code
 * executed at class loading time) that loads the needed library.  Outside
 * Android it reads the GemStone version from $GEMSTONE/version.txt and
 * computes from it the name of the library to be loaded.
 *
 ***************************************************************************/

public class GbjGciInterface {
    /*
     * static Java members
     */
    public static int format = 0;
    public static final String GBJGCI_VERSION = "3.1.2";
    /**
     * Short form of the version, used in both library names built below.
     */
    protected final static String GBJGCI_SHORT_VERSION = "312";
    /**
     * Text before the first space of the second line of $GEMSTONE/version.txt; stays null on
     * Android.
     */
    protected static String GsVersion = null;
    /**
     * Appended as the last part of the non-Android library name.
     */
    protected static String GsDataModel = "64";
    protected static String LibraryName = null;
    /**
     * Wrappers treat any negative native result as a failure.
     */
    protected final static int OK = 0;
    protected final static int ERROR = -1;
    protected final static int JNI_ALLOCATION_ERROR = -2;
    /**
     * Preload size in bytes, set by initialize(); while it is 0 every getBytes() read goes through
     * native code.
     */
    private static int CacheSizeBytes = 0;
    /**
     * Preload size counted in oops, preloadSize / 8.
     */
    private static int CacheSizeOops = 0;
    /**
     * Number of valid session ids; 0 before initialize(), so checkSessionId() then rejects every
     * id.
     */
    private static int MaxSessions = 0;
    /**
     * One lock object per session id, used so execute(), perform() and setup() on one session do
     * not overlap; null until initialize().
     */
    private static Object[] SessionFlags = null;
    /**
     * Concrete report class that newObject() instantiates reflectively for every result.
     */
    private static Class ObjectClass = null;
    private static GbjGciInterface ignore = new GbjGciInterface();
    /**
     * Each thread lazily gets its own exception object for native calls to fill on failure, so
     * errors on different threads do not overwrite each other.
     */
    private static final ThreadLocal<GbjGciException> errReport = ThreadLocal.withInitial(GbjGciInterface::newException);
    private static Logger log;
    /**
     * Length of the kernelOops array that _initialize receives.
     */
    private static int KERNEL_OOPS_SIZE = 13;
    /**
     * Set once in the static block from the java.runtime.name property.
     */
    public  static boolean isAndroid  = false;
    /**
     * Allocated by initialize() and handed to _initialize; null before that.
     */
    public  static long[] kernelOops = null;
    /*
     * static block - done at load time
     */
    static {
        // On Android, neither $GEMSTONE nor the version file is consulted.
        String runtime = System.getProperty("java.runtime.name");
        isAndroid = runtime.equals("Android Runtime");

        // The logger is created first because the rest of the block logs through it.
        log = GbjGciInterface.setupLogger( GbjGciInterface.class );
        
        log.fine("Loading GbjGciInterface library");
        if( isAndroid ){
            
            // On Android the name has no version or data model part, and only this one name is
            // tried.
            LibraryName = "gbjgci" + GBJGCI_SHORT_VERSION;
            log.fine("GbjGciLibrary name: " + LibraryName);
            try {
                log.fine("Trying " + LibraryName + "...");
                System.loadLibrary(LibraryName);
            } catch (Throwable t2) {
                // An exception thrown from a static initializer surfaces as
                // ExceptionInInitializerError, and later uses of the class then fail as well.
                throw new GbjGciException("Problem loading GbjGciLibrary");
            }

        } else {

            String gs = System.getenv("GEMSTONE");
            if (gs == null) {
                // Outside Android the library name depends on the version file under $GEMSTONE, so
                // nothing can be loaded without it.
                throw new GbjGciException("$GEMSTONE not defined.");
            }
            log.fine("GEMSTONE = " + gs);
            BufferedReader r = null;
            String line;
            try {
                r = new BufferedReader( new FileReader(gs + "/version.txt"));
                line = null;
            } catch (Throwable e) {
                throw new GbjGciException("$GEMSTONE does not have a version.txt file");
            }
            try {
                // The first line is skipped; only the second is parsed.
                r.readLine();
                line = r.readLine();
            } catch (Throwable e) {
                throw new GbjGciException("Problem reading $GEMSTONE/version.txt");
            } finally {
                // A failure while closing is ignored so it cannot replace the read result.
                try { r.close(); } catch (Throwable e) {}
            }
            // Keeps the text up to the first space: for a second line "1.2.3 build info",
            // GsVersion is "1.2.3". If the file has fewer than two lines, or the line has no
            // space, this throws a runtime exception rather than GbjGciException.
            GsVersion = line.substring(0, line.indexOf(' '));
            log.fine("GS/64 VERSION: " + GsVersion);
            // With GsVersion "1.2.3" this gives "gbjgci312-1.2.3-64".
            LibraryName = "gbjgci" + GBJGCI_SHORT_VERSION + "-" + GsVersion + "-" + GsDataModel;
            log.fine("GbjGciLibrary name: " + LibraryName);
            try {
                log.fine("Trying " + LibraryName + "...");
                System.loadLibrary(LibraryName);
            } catch (Throwable t1) {
                System.err.println("Load of " + LibraryName + " failed");
                t1.printStackTrace();
                // The second attempt uses the same name with "lib" prepended; the first failure's
                // stack trace has already been printed.
                LibraryName = "lib" + LibraryName;
                try {
                    log.fine("Trying " + LibraryName + "...");
                    System.loadLibrary(LibraryName);
                } catch (Throwable t2) {
                    System.err.println("Load of " + LibraryName + " failed");
                    t2.printStackTrace();
                    // Loading stops only when both names have failed.
                    throw new GbjGciException("Problem loading GbjGciLibrary");
                }
            }
        }
        log.fine("GbjGciInterface library loading completed");
    }

    // setup logger
    public static Logger setupLogger( Class loggerClass ) {

        // Logger.getLogger returns the same logger for a given name, so calling this twice for one
        // class adds a second handler and each message then prints twice.
        String fullName = loggerClass.getName();
        String shortName = loggerClass.getSimpleName();

        Logger log = Logger.getLogger( fullName );
        // The level is looked up by the simple class name, not the full name.
        Level logLevel = GbjGciPreferences.logLevel( shortName );

        // set level and register handler at that level
        log.setLevel(  logLevel );
        Handler logHandler = new ConsoleHandler();
        logHandler.setFormatter( new GbjGciLogFormatter() );
        // A ConsoleHandler defaults to INFO, so without this FINE messages would pass the logger
        // and still be dropped by the handler.
        logHandler.setLevel( logLevel );
        log.addHandler( logHandler );

        return log;

    }

    // private support methods ////////////////////////////////////////////
    private static GbjGciException newException() {
        // Empty report used to seed each thread's errReport slot and as the base for Java-side
        // errors.
        return new GbjGciException();
    }

    /**
     * Used for errors found on the Java side. It leaves the thread's errReport slot untouched and
     * prints its stack trace when created, before the caller throws it.
     */
    private static GbjGciException newException(String msg) {
        log.fine("newException: " + msg);
        GbjGciException ex = newException();
        ex.setMessage(msg);
        ex.printStackTrace();
        return ex;
    }

    /**
     * Valid ids run from 0 to MaxSessions - 1: with maxSessions 4, id 4 throws.
     */
    private static void checkSessionId(int id) {
        if (id >= 0 && id < MaxSessions) {
            return;
        }
        throw new GbjGciException("Session ID out of range");
    }

    /**
     * A null ObjectClass before initialize(), a failing constructor or a class that is not a
     * GbjGciReport all surface as GbjGciException.
     */
    private static GbjGciReport newObject() {
        try {
            return (GbjGciReport) ObjectClass.newInstance();
        } catch (Exception e) {
            log.fine("newObject exception: " + e.getMessage());
            throw new GbjGciException("Problem generating Object");
        }
    }

    /**
     * Hands back the exception the native side just filled and installs a fresh one for this
     * thread's next call, so each error report is thrown only once, and on the thread that failed.
     */
    private static GbjGciException errReport() {
        GbjGciException oldErrReport = errReport.get();
        errReport.set(newException());
        return oldErrReport;
    }

    // native method prototypes and corresponding methods /////////////////
    private GbjGciInterface() {  // private constructor
    }

    /**
     * These are static synchronized, so they all lock GbjGciInterface.class and only one native
     * call runs at a time. Each receives the caller's thread-local exception and returns a
     * negative status on failure.
     */
    private static synchronized native int _initialize(int useLinked, String appName, int bufSize, int preloadSize, int debugC, long[] kernelOops, GbjGciException errReport);
    private static synchronized native int _gciVersion(String[] version, GbjGciException errReport);
    private static synchronized native int _login(String serverName, String gemnetName, String userName, String password, String hostUserName, String hostPassword, GbjGciException errReport);
    private static synchronized native int _logout(int sessionId, GbjGciException errReport);
    private static synchronized native int _checkErrors(int sessionId, GbjGciException errReport);
    private static synchronized native int _setup(int sessionId, GbjGciReport obj, GbjGciException errReport);
    private static synchronized native int _nbEnd(int sessionId, GbjGciReport result, GbjGciException errReport);
    private static synchronized native int _executeStr(int sessionId, String execStr, GbjGciException errReport);
    private static synchronized native int _executeObj(int sessionId, GbjGciReport execStrObj, GbjGciException errReport);
    private static synchronized native int _perform(int sessionId, GbjGciReport receiver, String selector, GbjGciReport[] args, int numArgs, GbjGciException errReport);
    private static synchronized native int _getBytes(int sessionId, GbjGciReport obj, long startIndex, int numBytes, byte[] bytes, GbjGciException errReport);
    private static synchronized native int _getObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs, GbjGciException errReport);
    private static synchronized native int _getNamedObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs, GbjGciException errReport);
    private static synchronized native int _putBytes(int sessionId, GbjGciReport obj, long startIndex, int numBytes, byte[] bytes, GbjGciException errReport);
    private static synchronized native int _putObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs, GbjGciException errReport);
    private static synchronized native int _putNamedObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs, GbjGciException errReport);
    private static synchronized native int _isKindOf(int sessionId, GbjGciReport obj, GbjGciReport cls, GbjGciException errReport);
    private static synchronized native int _releaseOops(int sessionId, long[] oopsToRemove, int numOops, GbjGciException errReport);
    private static synchronized native int _changedOops(int sessionId, long[] oopBuffer, int numOops, GbjGciException errReport);
    private static synchronized native int _continue(int sessionId, GbjGciReport process, GbjGciReport stResult, GbjGciReport jvResult, String errMsg, String errStack, GbjGciException errReport);
    private static synchronized native int _GCSIinitialize(GbjGciException errReport);
    private static synchronized native int _GCSIstatNames(String[][] statNames, GbjGciException errReport);
    private static synchronized native int _GCSIattach(String stoneName, GbjGciException errReport);
    private static synchronized native int _GCSIdetach(GbjGciException errReport);
    private static synchronized native int _GCSIsampleStats(long[] processIds, GbjGciException errReport);
    private static synchronized native int _GCSIgetStats(long pid, GbjGciCacheStats stats, GbjGciException errReport);

    /**
     * The native login returns a session id, or a negative status on failure. The id is still
     * checked against MaxSessions, so an id at or beyond the count given to initialize() throws
     * even though the native login returned.
     */
    protected static int login(String serverName, String gemnetName, String userName, String password, String hostUserName, String hostPassword) {
        int sessionId = 0;
        log.fine("GbjGciInterface: calling _login..");
        sessionId = _login(serverName, gemnetName, userName, password, hostUserName, hostPassword, errReport.get());
        if (sessionId < 0) {
            throw errReport().setup(sessionId);
        }
        checkSessionId(sessionId);
        return sessionId;
    }

    protected static void logout(int sessionId) {
        int status;
        checkSessionId(sessionId);
        status = _logout(sessionId, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
        return;
    }

    protected static void checkErrors(int sessionId) {
        int status;
        checkSessionId(sessionId);
        status = _checkErrors(sessionId, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }
    /**
     * Status 1 means not finished, so the loop sleeps 1 ms and asks again; any other value is
     * returned. An interrupt is swallowed and polling continues. Callers hold the session lock
     * throughout, but the class lock of the native methods is released between polls.
     */
    private static int waitForResult(int sessionId, GbjGciReport result, GbjGciException errReport) {
        int status = 1;
        do {
            status = _nbEnd(sessionId, result, errReport);
            if (status == 1) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ie) {
                }
            }
        } while (status == 1);
        return status;
    }

    /**
     * The wait runs only if the start succeeded, and the result lands in the report made by
     * newObject(). Both steps hold the session lock, so no other execute(), perform() or setup()
     * on that session can start while a result is pending. The failure check runs after the lock
     * is released.
     */
    protected static GbjGciReport execute(int sessionId, String execStr) {
        int status;
        checkSessionId(sessionId);
        GbjGciReport result = newObject();

        synchronized (SessionFlags[sessionId]) {
                status = _executeStr(sessionId, execStr , errReport.get());
                if (status >= 0) {
                    status = waitForResult(sessionId, result, errReport.get());
                }
        }
        if (status < 0) {
            throw errReport().setup(status);
        }
        return result;
    }

    /**
     * Works like execute(int, String), except that the source comes as a report object.
     */
    protected static GbjGciReport execute(int sessionId, GbjGciReport execStrObj) {
        int status;
        checkSessionId(sessionId);
        GbjGciReport result = newObject();
        synchronized (SessionFlags[sessionId]) {
            status = _executeObj(sessionId, execStrObj, errReport.get());
            if (status >= 0) {
                status = waitForResult(sessionId, result, errReport.get());
            }
        }
        if (status < 0) {
            throw errReport().setup(status);
        }
        return result;
    }
    /**
     * Passes receiver, selector, args and numArgs to native code, then waits for the result as
     * execute() does.
     */
    protected static GbjGciReport perform(int sessionId, GbjGciReport receiver, String selector, GbjGciReport[] args, int numArgs) {
        int status;
        checkSessionId(sessionId);
        GbjGciReport result = newObject();
        synchronized (SessionFlags[sessionId]) {
            status = _perform(sessionId, receiver, selector, args, numArgs, errReport.get());
            if (status >= 0) {
                status = waitForResult(sessionId, result, errReport.get());
            }
        }
        if (status < 0) {
            throw errReport().setup(status);
        }
        return result;
    }

    /**
     * The range must end within indexedSize: with indexedSize 10, start 8 and 3 bytes ends at 10
     * and passes, while 4 bytes ends at 11 and throws. A request for 0 bytes returns null, not an
     * empty array.
     */
    protected static byte[] getBytes(int sessionId, GbjGciReport obj, long startIndex, int numBytes) {
        int status;
        int i;
        int j;

        checkSessionId(sessionId);
        if (numBytes == 0) {
            return null;
        }
        // only byte-format objects
        if (obj.objType != GbjGciReport.OBJTYPE_BYTE) {
            throw newException("Invalid obj type for getBytes()");
        }
        if (startIndex <= 0 || (startIndex + numBytes - 1) > obj.indexedSize) {
            throw newException("startIndex/numBytes out of range in getBytes()");
        }
        byte[] bytes = new byte[numBytes];
        // Served from obj.valueBytes when start + count stays below the preload size. With
        // CacheSizeBytes 1024, start 1 and 100 bytes gives 101, so valueBytes[0..99] are copied;
        // start 1000 and 30 bytes gives 1030 and goes to native code.
        if ((startIndex + numBytes) < CacheSizeBytes) {
            j = (int) startIndex - 1;
            for (i = 0; i < numBytes; i++) {
                bytes[i] = obj.valueBytes[j++];
            }
        } else {
            status = _getBytes(sessionId, obj, startIndex, numBytes, bytes, errReport.get());
            if (status < 0) {
                throw errReport().setup(status);
            }
            // A short native read throws rather than returning fewer bytes.
            if (status != numBytes) {
                throw newException("getBytes(): number returned not same as requested");
            }
        }
        return bytes;
    }

    /**
     * Reads indexed pointer slots into objs, which must hold at least numObjs entries. Each result
     * is a set-up report, so even the cached path makes one native setup call per element through
     * objWithOop().
     */
    protected static int getObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs) {
        int status = 0;
        int i;
        int j;

        log.fine("GbjGciInterface.getObjs.");
        log.fine("startIndex: " + startIndex);
        log.fine("numObjs: " + numObjs);
        checkSessionId(sessionId);
        if (numObjs <= 0) {
            return 0;
        }
        // only pointer-format objects
        if ((obj.objType != GbjGciReport.OBJTYPE_OOP)  &&
            (obj.objType != GbjGciReport.OBJTYPE_NSC) ) {
            throw newException("Invalid obj type for getObjs()");
        }
        if (startIndex <= 0 || (startIndex + numObjs - 1) > obj.indexedSize) {
            throw newException("startIndex/numObjs out of range in getObjs()");
        }
        if (numObjs > objs.length) {
            throw newException("numObjs out of range for objs in getObjs()");
        }

        // NOTE: in the preloaded values the indexed oops follow the named ones
        if (obj.namedSize + startIndex + numObjs < CacheSizeOops) {
            j = obj.namedSize + (int) startIndex - 1;
            log.fine("getObjs: out of cache starting at " + j);
            log.fine("getObjs: " + numObjs + " to transfer");
            for (i = 0; i < numObjs; i++) {
                log.fine("getObjs: element " + i);
                objs[i] = objWithOop(sessionId, obj.valueLongs[j++]);
            }
            status = numObjs;
        } else {
            log.fine("getObjs: from GCI starting at " + startIndex);
            // The native call fills existing objects, so every slot first gets a fresh report.
            for (i = 0; i < numObjs; i++) {
                objs[i] = newObject();
            }
            status = _getObjs(sessionId, obj, startIndex, numObjs, objs, errReport.get());
            if (status < 0) {
                throw errReport().setup(status);
            }
            if (status != numObjs) {
                throw newException("getObjs(): number returned not same as requested");
            }
        }
        // Both paths return the count copied.
        return status;
    }

    /**
     * Reads named slots bounded by namedSize. Named oops come first in valueLongs, so the cached
     * path needs no namedSize offset.
     */
    protected static int getNamedObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs) {
        int status = 0;
        int i;
        int j;

        checkSessionId(sessionId);
        if (numObjs <= 0) {
            return 0;
        }
        if (obj.objType != GbjGciReport.OBJTYPE_OOP &&
            obj.objType != GbjGciReport.OBJTYPE_NSC) {
            throw newException("Invalid obj type for getNamedObjs()");
        }
        // As in getObjs, indexes are 1-based.
        if (startIndex <= 0 || (startIndex + numObjs - 1) > obj.namedSize) {
            throw newException("startIndex/numObjs out of range in getNamedObjs()");
        }
        if (numObjs > objs.length) {
            throw newException("numObjs out of range for objs in getNamedObjs()");
        }
        // With start 2 and 3 objects, 5 < CacheSizeOops, so valueLongs[1..3] are wrapped, each
        // with its own setup call.
        if ((startIndex + numObjs) < CacheSizeOops) {
            j = (int) startIndex - 1;
            for (i = 0; i < numObjs; i++) {
                objs[i] = objWithOop(sessionId, obj.valueLongs[j++]);
            }
        } else {
            for (i = 0; i < numObjs; i++) {
                objs[i] = newObject();
            }
            status = _getNamedObjs(sessionId, obj, startIndex, numObjs, objs, errReport.get());
            if (status < 0) {
                throw errReport().setup(status);
            }
            if (status != numObjs) {
                throw newException("getNamedObjs(): number returned not same as requested");
            }
        }
        return status;
    }

    /**
     * The start may be at most indexedSize + 1: with indexedSize 10, a write may begin at 11, just
     * after the last byte. numBytes must not exceed bytes.length.
     */
    protected static void putBytes(int sessionId, GbjGciReport obj, long startIndex, int numBytes, byte[] bytes) {
        int status;

        checkSessionId(sessionId);
        if (numBytes == 0) {
            return;
        }
        if (numBytes > bytes.length) {
            throw newException("numBytes too large in putBytes()");
        }
        if (obj.objType != GbjGciReport.OBJTYPE_BYTE) {
            throw newException("Invalid obj type for putBytes()");
        }
        if (startIndex <= 0 || (startIndex - 1) > obj.indexedSize) {
            throw newException("startIndex/numBytes out of range in putBytes()");
        }
        status = _putBytes(sessionId, obj, startIndex, numBytes, bytes, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    /**
     * Accepts a startIndex from 0 up to indexedSize + 1 on either pointer format, and passes objs
     * to native code as given.
     */
    protected static void putObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs) {
        int status = 0;

        checkSessionId(sessionId);
        if (numObjs <= 0) {
            return;
        }
        if (obj.objType != GbjGciReport.OBJTYPE_OOP  &&
            obj.objType != GbjGciReport.OBJTYPE_NSC) {
            throw newException("Invalid obj type for putObjs()");
        }
        if (startIndex < 0 || (startIndex - 1) > obj.indexedSize) {
            throw newException("startIndex/numObjs out of range in putNamedObjs()");
        }
        status = _putObjs(sessionId, obj, startIndex, numObjs, objs, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    /**
     * Accepts a start from 0 and requires start + numObjs - 1 to stay within namedSize: with
     * namedSize 5, start 3 and 3 objects ends at 5 and passes.
     */
    protected static void putNamedObjs(int sessionId, GbjGciReport obj, long startIndex, int numObjs, GbjGciReport[] objs) {
        int status = 0;

        checkSessionId(sessionId);
        if (numObjs <= 0) {
            return;
        }
        if (obj.objType != GbjGciReport.OBJTYPE_OOP  &&
            obj.objType != GbjGciReport.OBJTYPE_NSC) {
            throw newException("Invalid obj type for putNamedObjs()");
        }
        if (startIndex < 0 || (startIndex + numObjs - 1) > obj.namedSize) {
            throw newException("startIndex/numObjs out of range in putNamedObjs()");
        }
        status = _putNamedObjs(sessionId, obj, startIndex, numObjs, objs, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    /**
     * Each call costs one native setup call under the session lock.
     */
    protected static GbjGciReport objWithOop(int sessionId, long oopValue) {
        checkSessionId(sessionId);
        GbjGciReport obj = newObject();
        obj.oop = oopValue;
        setup(sessionId, obj);
        return obj;
    }

    /**
     * Any nonzero native result means obj is a kind of cls.
     */
    protected static boolean isKindOf(int sessionId, GbjGciReport obj, GbjGciReport cls) {
        checkSessionId(sessionId);
        int result = 0;
        result = _isKindOf(sessionId, obj, cls, errReport.get());
        if (result < 0) {
            throw errReport().setup(result);
        }
        return (result != 0);
    }

    /**
     * Reads the report's flag only, with no native call and no session check.
     */
    protected static boolean isString(GbjGciReport obj) {
        return obj.isString;
    }

    protected static void setup(int sessionId, GbjGciReport obj) {
        // let the GCI fill in the report for obj
        checkSessionId(sessionId);
        int status;
        // Holding the session lock keeps this from running while execute() or perform() on the
        // same session polls for its result.
        synchronized (SessionFlags[sessionId]) {
            status = _setup(sessionId, obj, errReport.get());
        }
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    /**
     * The array and count go straight to native code; the count is not compared with the array
     * length here.
     */
    protected static void releaseOops(int sessionId, long[] oopsToRemove, int numOops) {
        checkSessionId(sessionId);
        int status = _releaseOops(sessionId, oopsToRemove, numOops, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    /**
     * Returns the non-negative count that the native call reports.
     */
    protected static int changedOops(int sessionId, long[] oopBuffer, int numOops) {
        checkSessionId(sessionId);
        int count = _changedOops(sessionId, oopBuffer, numOops, errReport.get());
        if (count < 0) {
            throw errReport().setup(count);
        }
        return (count);
    }

    // class methods //////////////////////////////////////////////////////
    public static int initialize(boolean useLinked, String appName, int bufSize, int preloadSize, int maxSessions, Class objectClass) {

        // Must run before any session call. Calling it again replaces SessionFlags, so threads
        // still holding old lock objects no longer exclude new callers.
        int linked = useLinked ? 1 : 0;
        int debugC = GbjGciPreferences.debugC();
        CacheSizeBytes = preloadSize;
        // Eight bytes per oop: preloadSize 1024 allows 128 oops, and 1000 gives 125 after
        // truncation.
        CacheSizeOops = preloadSize / 8;
        MaxSessions = maxSessions;
        SessionFlags = new Object[MaxSessions];
        for (int i = 0; i < MaxSessions; i++) {
            SessionFlags[i] = new Object();
        }
        ObjectClass = objectClass;
        // Gives the calling thread a fresh report before the first native call.
        errReport.set(newException());
        kernelOops = new long[ KERNEL_OOPS_SIZE ];
        int status = _initialize(linked, appName, bufSize, preloadSize, debugC,
                kernelOops,errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
        // A non-negative status becomes format; if it is 0, getFormat() still treats initialize()
        // as not done.
        format = status;
        return status;
    }

    public static int getFormat() {
        if (format == 0) {
            throw newException("getFormat() used before initialize()");
        }
        return (GbjGciInterface.format);
    }

    /**
     * The native side returns the version text in the one-element array.
     */
    public static String gciVersion() {
        String[] version = new String[1];
        int status = _gciVersion(version, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
        return (version[0]);
    }

    /**
     * Only the session id is checked here; every other argument goes to native code unchanged.
     */
    public static void serverContinue(int sessionId, GbjGciReport process, GbjGciReport stResult, GbjGciReport jvResult, String errMsg, String errStack) {
        checkSessionId(sessionId);
        int status = _continue(sessionId, process, stResult, jvResult, errMsg, errStack, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    /**
     * The GCSI calls take no session id and skip checkSessionId().
     */
    public static void GCSIinitialize() {
        int status = _GCSIinitialize(errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    public static String[][] GCSIstatNames() {
        // Seven rows are allocated and handed to the native side unfilled.
        String[][] statNames = new String[7][];
        int status = _GCSIstatNames(statNames, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
        return (statNames);
    }

    public static int GCSIattach(String stoneName) {
        // A non-negative result is returned as the process count from the native attach.
        int maxProcesses = _GCSIattach(stoneName, errReport.get());
        if (maxProcesses < 0) {
            throw errReport().setup(maxProcesses);
        }
        return maxProcesses;
    }

    public static void GCSIdetach() {
        int status = _GCSIdetach(errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
    }

    public static int GCSIsampleStats(long[] processIds) {
        int count = _GCSIsampleStats(processIds, errReport.get());
        if (count < 0) {
            throw errReport().setup(count);
        }
        return count;
    }

    /**
     * Fills the caller's stats object and returns that same object.
     */
    public static GbjGciCacheStats GCSIgetStats(long pid,
            GbjGciCacheStats stats) {
        int status = _GCSIgetStats(pid, stats, errReport.get());
        if (status < 0) {
            throw errReport().setup(status);
        }
        return stats;
    }

    /**
     * The int is widened to long and passed as the pid, together with a new stats object.
     */
    public static GbjGciCacheStats GCSIgetStats(int index) {
        return GCSIgetStats(index, new GbjGciCacheStats());
    }
}
