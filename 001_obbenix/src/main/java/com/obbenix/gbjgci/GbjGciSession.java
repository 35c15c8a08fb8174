package com.obbenix.gbjgci;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps one GCI session: a session id of zero means logged out, and every public call checks it
 * first. It also keeps a weak table from oop to Java proxy so each server object has at most one
 * live proxy.
 */
public 	class GbjGciSession	{
	private static Logger log;
	
	static {
		log = GbjGciInterface.setupLogger(GbjGciSession.class);
	}

	private int sessionId ;

	/**
	 * If true, {@link GbjGciObject#notifyChanged()} is called upon
	 * each fetch-style call to GCI.  Default is false.
	 */
	public boolean monitorChangedObjects = false;

	/* Map of currently-active Java proxies keyed by OOP.  Weak
	 * references are used so that objects are automatically removed
	 * when no longer referenced outside the GCI layer.  The table is
	 * always checked and if possible preferred; objects retrieved
	 * from GCI layer are discarded.
	 */
	private HashMap<Long, WeakReference<GbjGciObject> > objectTable; 
	private void objectTableInitialize ()
	{
		objectTable = new HashMap<Long, WeakReference<GbjGciObject> >();
	}
	private GbjGciObject objectTableGet (GbjGciObject object)
	{
		return objectTableGet (object.getOop());
	}
	/**
	 * Returns null both when the oop was never entered and when its proxy has since been garbage
	 * collected or cleared by releaseObject.
	 */
	private GbjGciObject objectTableGet (long oop)
	{
		GbjGciObject result;

		log.finest ("TableGet for " + oop);
		// Find weak reference for this oop, or return null
		WeakReference<GbjGciObject> weak = objectTable.get(oop);
		if (weak == null) {
			log.finest("      no entry");
			return null;
		}
		result = weak.get();
		if (result == null) log.finest ("      null entry");
		else log.finest ("      entry found");
		return result;
	}
	private void objectTablePut (GbjGciObject object, boolean replace)
	{
		long oop = object.getOop();
		log.finest ("TablePut for " + oop);
		// Oop zero has no table entry, so a proxy with no server object can never be registered.
		if (oop == 0)
			throw new GbjGciException ("Object table put on oop zero");
		
		// Without replace, a stale entry whose referent has been collected may be overwritten, but
		// a live one may not; remapObject passes true to force replacement.
		if (! replace)
		{
			WeakReference<GbjGciObject> weak = objectTable.get(oop); 

			// Don't put if there is already an entry with a live object in it
			if (weak == null || weak.get() == null) {
				// no duplicate exists
			} else
				throw new GbjGciException ("Object table already contains entry");
		}
		WeakReference<GbjGciObject> weak = 
			new WeakReference<GbjGciObject>(object);
		objectTable.put (oop, weak);
	}
	private void objectTablePut (GbjGciObject object)
	{
		objectTablePut(object, false);
	}
	// If object is still in table, set its entry to null and add its oop to 
	//  the release list; releases will be done in batches
	protected synchronized void releaseObject (GbjGciObject object)
	{
		// Sets the oop's slot to a null reference rather than removing the key; objectTableGet
		// treats both cases as absent.
		long oop = object.getOop();
		log.finest ("Releasing object " + oop);
		// Is oop still in the table, perhaps now associated with a different object?
		GbjGciObject current = objectTableGet(oop) ;
		// A different live proxy for the same oop means this one was replaced, so the oop must
		// stay exported for the current proxy and nothing is recorded.
		if (current == null ||
			current == object) {
			// Can no longer find in the table; can clear its oop slot
			objectTable.put(oop, null);
			
			// Note that we permit releasing of the nil object, 
			// but don't do anything in this routine
			if (oop == 0) return;

			// Also don't do anything if not currently in session -- necessary
			// to exit this method before following line causes exception
			if (sessionId == 0) return;

			// Record it for release from the GCI export set
			oopsToRemoveFromExportSet [removeFromExportSetIndex] = oop;
			// The buffer holds EXPORT_SET_BATCH_SIZE oops and is flushed at that size below, so
			// the index never goes past the array's end.
			removeFromExportSetIndex++;

			// Release accumulated oops if we've accumulated enough, to enhance performance
			if (removeFromExportSetIndex >= EXPORT_SET_BATCH_SIZE) 
			{
				log.finest("Releasing batch of oops..");
				// Oops are released only in full batches of 200; any count below that stays
				// pending until a later release fills the batch, and initialize discards the
				// pending oops at logout.
				GbjGciInterface.releaseOops(sessionId, oopsToRemoveFromExportSet, removeFromExportSetIndex);
				removeFromExportSetIndex = 0;
			}
		}
	}

   	public GbjGciObject gbjGciInterface = null;

	private static final int EXPORT_SET_BATCH_SIZE = 200;
	private long[] oopsToRemoveFromExportSet;
	private int removeFromExportSetIndex ;
	/**
	 * Shared by the constructor and logout, so after logout the proxy table, class map and pending
	 * release batch all start empty.
	 */
	private void initialize () 
	{
		sessionId = 0;
		objectTableInitialize();
		classMapInitialize();
		oopsToRemoveFromExportSet = new long[EXPORT_SET_BATCH_SIZE];
		removeFromExportSetIndex = 0;
	}

	// Throw exception if we are not in a session
	private void checkSession () 
	{ 
		if (sessionId <= 0)
			throw new GbjGciException ("Session not logged in");
	}

	protected synchronized void updateObjectTable (GbjGciObject object)
	{
		objectTablePut(object);
	}

	//#################################################
	// Class Map

	private HashMap<Long, GbjGciObject> gsToJavaClassMap; 

	private void classMapInitialize()
	{
		gsToJavaClassMap = new HashMap<Long, GbjGciObject> ();
	}

	/**
	 * When the object's class history is mapped to a different Java class, a clone of the
	 * registered prototype receives this object's state. The result is always stored with replace,
	 * so it becomes the table's proxy for that oop.
	 */
	private GbjGciObject remapObject (GbjGciObject object)
	{
		GbjGciObject result = object;

		GbjGciObject entry = 
			gsToJavaClassMap.get(object.classHistoryOop);

		if (entry != null && entry.getClass() != object.getClass()) {
			log.fine("Remapping to " + entry.getClass());
			try {
				// The mapped entry serves as a prototype; each server object gets its own clone,
				// never the prototype itself.
				result = (GbjGciObject)entry.clone();
				result.copy (object);
			} catch (Throwable error) {
				log.warning("Problem creating remapped instance");
				log.warning(error.getMessage());
				error.printStackTrace();
				throw new GbjGciException (error.getMessage());
			}
		}
		objectTablePut (result, true);
		return result;
	}

	public synchronized void mapGsToJavaClass (String gsClassName, GbjGciObject javaClass)
	{
		mapGsToJavaClass(objectNamed(gsClassName), javaClass);
	}

	/**
	 * Maps the class and every subclass: the server returns an array of class oops, and each one
	 * is keyed to the same Java prototype.
	 */
	public synchronized void mapGsToJavaClass (GbjGciObject gsClass, GbjGciObject javaClass)
	{
		log.fine("Mapping:");
		log.fine("      " + gsClass);
		log.fine("   to:");
		log.fine("      " + javaClass.getClass());

		GbjGciObject receiverArray[] = new GbjGciObject[1];
		receiverArray[0] = gsClass;
		GbjGciObject allSubclassOops = 
			perform (gbjGciInterface, "allSubclassOopsFor:", receiverArray, 1);
	
		GbjGciObject results[] = 
			getObjs (allSubclassOops, 1L, (int)allSubclassOops.indexedSize);
		log.finest("mapGsToJavaClass:  " + allSubclassOops.indexedSize + " oops to transfer");
		for (int i = 0; i < results.length; i++) {
			log.finest("   oop " + i + ": " + results[i].longValue()) ;
			gsToJavaClassMap.put(results[i].longValue(), javaClass);
		}
	}

	//#################################################

	// Check if this is still usable -- not released.
	private void checkObject (GbjGciObject object) {
		// Identity is compared, not equality: a proxy that was released or replaced in the table
		// is no longer accepted.
		GbjGciObject check = objectTableGet (object);
		if (check != object) {
			throw new GbjGciException ("Defunct Stub");
		}
	}

	//Create constructor to set up session pointer
	public GbjGciSession() 
	{
		initialize();
	}

	/**
	 * Makes the table's proxy canonical. An existing live proxy wins and the fresh object is
	 * dropped; otherwise the object is remapped and registered.
	 */
	protected synchronized GbjGciObject config (GbjGciObject object) {
		log.finest("config start: " + object.getOop());
		GbjGciObject result = objectTableGet(object);
		if (result == null) {
			result = remapObject(object);
		}
		if (result.getSession() == null) {
			result.setSession(this);
		}
		log.finest("Calling updateClient..");
		result.updateClient ();

		log.finest("config finish: " + result.getOop());
		return result;
	}

	protected synchronized GbjGciObject setup (GbjGciObject object) 
	{
		GbjGciObject result;
		log.finest("setup start: " + object);
		// An objType of -1 marks an object the server does not know yet, so it is created there
		// before being registered.
		if (object.objType == GbjGciReport.OBJTYPE_UNKNOWN) {
			GbjGciInterface.setup (sessionId, object);
		}
		result = config (object);
		log.finest("setup finish: " + result);
		return result;
	}

	//Create public methods that parallel interface methods but take
	//  objects as arguments, not pointers to them
	public synchronized void login (String gemstoneUser, String gemstonePassword, String hostUser, String hostPassword, String stoneNRS, String gemNRS)
	{ 
		if (sessionId > 0) {
			throw new GbjGciException ("Session already logged in");
		}
		sessionId = GbjGciInterface.login (gemstoneUser, gemstonePassword, hostUser, hostPassword, stoneNRS, gemNRS);

		// If log in successful, obtain reference to top-level GbjGciObject, without
		// which the class mapping mechanism will not work
		try {
			// A lookup failure here means the server lacks the supporting classes. The session is
			// logged out again so that no half-usable login is left open.
			gbjGciInterface = execute ("GbjGciInterface");
		} catch (Exception e) {
			// GbjGciInterface class is not loaded in the Repository
			String message = "GBJ classes not loaded in GS/S Server"; 
			log.severe (message);
			e.printStackTrace();
			GbjGciInterface.logout (sessionId);
			sessionId = 0;
			throw new GbjGciException (message);
		}
	}
	public synchronized void logout ()
	{
		checkSession ();
		GbjGciInterface.logout (sessionId);
		// Old proxies still hold the previous session, but checkObject will reject them because
		// the table has been replaced.
		initialize(); // Free up resources from old session
	}
	// Fetch changed oops from GCI in batches and notify their proxies
	private void notifyChangedObjects () {
		if (!monitorChangedObjects) return;
		log.finer ("Changed oops: ");
		// Repeatedly drains the changed-oop set in batches until a call returns zero.
		changedObjectBuffer = new long[NOTIFY_CHANGE_BATCH_SIZE];
		do {
			int count = GbjGciInterface.changedOops(sessionId, changedObjectBuffer, NOTIFY_CHANGE_BATCH_SIZE);
			for (int i = 0; i < count; i++) {
				log.finer ("  " + changedObjectBuffer[i]); 
				GbjGciObject object = objectTableGet(changedObjectBuffer[i]);
				if (object == null) {
					continue; // a proxy collected or released while its oop is still exported
				}
				object.notifyChanged();
			}
			// The test sits after processing, so a final partial batch is still handled before the
			// loop stops.
			if (count <= 0) break;
		} while (true);
	}

	public synchronized GbjGciObject execute (String source) 
	{
		checkSession ();
		GbjGciObject result = (GbjGciObject) GbjGciInterface.execute (sessionId, source); 
		notifyChangedObjects ();
		return config (result);
	}
	public synchronized GbjGciObject execute (GbjGciObject sourceObj) 
	{
		checkSession ();
		checkObject (sourceObj);
		GbjGciObject result = (GbjGciObject) GbjGciInterface.execute (sessionId, sourceObj); 
		notifyChangedObjects ();
		return config (result);
	}
	public synchronized GbjGciObject perform (GbjGciObject receiver, String selectorStr, GbjGciObject[] argArray, int numArgs)
	{
		checkSession ();
		checkObject (receiver);

		// Check if receiver needs to be updated in the host or client
		receiver.checkValue();

		// Check if arguments needs to be set up.  We scan for setup requests right here
		// in the inter-face class rather than incorporating them into the GCI
		// interface layer (in particular, updateClient()) in order to keep the close
		// relationship between setup() and perform().

		for (int i = 0; i < numArgs; i++) {
			// Arguments the server does not know yet are created before the perform, so GCI
			// receives valid oops for them.
			if (argArray[i].getObjType() == GbjGciReport.OBJTYPE_UNKNOWN ||
				argArray[i].getValType() == GbjGciReport.VALTYPE_UNKNOWN) {
				setup (argArray[i]);
			}
		}

		GbjGciObject result = (GbjGciObject) GbjGciInterface.perform (sessionId, receiver, selectorStr, argArray, numArgs);
		notifyChangedObjects ();
		return config(result);
	}

	public synchronized byte[] getBytes (GbjGciObject object, long startIndex, int count)
	{
		checkSession ();
		checkObject (object);
		object.checkValue(); // as perform does for its receiver: the cached report may be old
		return GbjGciInterface.getBytes (sessionId, object, startIndex, count);
	}
	public synchronized GbjGciObject[] getObjs (GbjGciObject object, long startIndex, int count)
	{
		GbjGciObject result[] = new GbjGciObject[count];
		return getObjs (object, startIndex, count, result);
	}
	public synchronized GbjGciObject[] getObjs (GbjGciObject object, long startIndex, 
		int count, GbjGciObject array[])
	{	
		log.fine ("GbjGciSession.getObjs..");
		checkSession ();
		checkObject (object);
		object.checkValue(); // as perform does for its receiver: the cached report may be old
		GbjGciInterface.getObjs (sessionId, object, startIndex, count, array);
log.fine ("DEBUG getObjs on " + object);
		for (int i = 0; i < count; i++) {
			array[i] = config(array[i]);
			// getLevel returns null when the level is inherited, so this line depends on the
			// logger having an explicit level, which setupLogger is expected to set.
			if (log.getLevel().intValue() <= Level.FINE.intValue() && i < 20)
				log.fine("   " + array[i]);
		}

		return array;
	}
	public synchronized GbjGciObject[] getNamedObjs (GbjGciObject object, long startIndex, int count)
	{
		GbjGciObject result[] = new GbjGciObject[count];
		return getNamedObjs (object, startIndex, count, result);
	}
	public synchronized GbjGciObject[] getNamedObjs 
	(GbjGciObject object, long startIndex, int count, GbjGciObject array[])
	{	
		checkSession ();
		checkObject (object);
		object.checkValue(); // as perform does for its receiver: the cached report may be old
		GbjGciInterface.getNamedObjs (sessionId, object, startIndex, count, array);
		for (int i = 0; i < count; i++) {
			array[i] = config(array[i]);
		}
		return array;
	}



	public synchronized void putBytes (GbjGciObject object, long startIndex, int count, byte array[])
	{
		checkSession ();
		checkObject (object);
		GbjGciInterface.putBytes (sessionId, object, startIndex, count, array);
		object.notifyChanged();
	}
	public synchronized void putObjs (GbjGciObject object, long startIndex, int count, GbjGciObject array[])
	{
		checkSession ();
		checkObject (object);
		GbjGciInterface.putObjs (sessionId, object, startIndex, count, array); 
		object.notifyChanged();
	}
	public synchronized void putNamedObjs (GbjGciObject object, long startIndex, int count, GbjGciObject array[])
	{
		checkSession ();
		checkObject (object);
		GbjGciInterface.putNamedObjs (sessionId, object, startIndex, count, array); 
		object.notifyChanged();
	}

	public synchronized GbjGciObject objWithOop (long oop)
	{ 
		checkSession ();
		GbjGciObject result = objectTableGet(oop);
		if (result == null) {
			// The new proxy is registered without replace; the lookup above has just shown there
			// is no live entry, so the put cannot fail.
			result = (GbjGciObject) GbjGciInterface.objWithOop (sessionId, oop);
			result.setSession(this);
			objectTablePut (result);
			log.finer ("objWithOop new: " + result.getOop());
		} else log.finer ("objWithOop found in table: " + result.getOop());
		return result;
	}

	public synchronized boolean isKindOf(GbjGciObject object, GbjGciObject theClass) {
		checkObject(object);
		checkObject (theClass);
		log.fine("isKindOf: " + object.oop + " / " + theClass.oop);
		return GbjGciInterface.isKindOf(sessionId, object, theClass);
	}

	public GbjGciObject objectNamed (String symbolName) 
	{
		return execute (symbolName);
	}

	public boolean isLoggedIn() 
	{
		// Probes the server with a trivial execute. On failure the session id is reset to zero, so
		// later calls report the session as not logged in.
		if (sessionId <= 0) return false;
		try {
			GbjGciInterface.execute (sessionId, "System");
			return true;
		} catch (GbjGciException e) {}
		sessionId = 0;
		return false;
	}

	//Create method to return the session number
	public int getSessionId() {
		return sessionId;
	}

	// Hash code based on the session id
	@Override
	public int hashCode() {
		// With session id 5: 5*77+13 = 398. Large ids can overflow int and give a negative hash.
		return (sessionId * 77 + 13) % Integer.MAX_VALUE;
	}

	// Throw GbjGciException if there are GCI errors -- call this
	// when you don't make a GCI call 
	public void checkErrors () {
		GbjGciInterface.checkErrors (sessionId);
	}

	private static final int NOTIFY_CHANGE_BATCH_SIZE = 200;
	private long[] changedObjectBuffer;

}
