package com.obbenix.gbjstats;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbjgci.GbjGciCacheStats;
import com.obbenix.gbjgci.GbjGciInterface;
import com.obbenix.gbjgci.GbjGciPreferences;
import com.obbenix.gbjgci.GbjGciSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/***
 * This is a Stnstats style implementation for GbjGciCacheStats. It has a
 * single bulk fetch operation and a cache keyed by pid. An update can then
 * be performed on an individual cache stat object.
 */

public class GbjCacheStats extends GbjGciCacheStats {
        
    /**
     * Initial capacity for statMap, chosen to be larger than any process type's list of stat
     * names.
     */
    private static final int MaxStatSize = 250; // > than any StatName array
    private static Logger log;
    private static String[][] statNames;
    
    
    // Process types; the ordinals line up with the type index returned
    // by the gem and with the statNames array.
    public enum CacheType {
		SPCMON("Spcmon"),
		STONE("Stone"),
		PGSVR("Pgsvr"),
		GEM("Gem"),
		STATMON("Statmon"),
		APP("App");
		
		private String typeName;
		
		CacheType(String name) {
			typeName = name;
		}

		protected static int length() {
			return 6;
		}
		
		protected String typeName() {
			return typeName;
		}	
	}
	
	/**
	 * The offset is the type index the server reports; any value outside 0..5 throws.
	 */
	protected static CacheType cacheType(int offset) {
		switch (offset) {
		case 0:
			return CacheType.SPCMON;
		case 1:
			return CacheType.STONE;
		case 2:
			return CacheType.PGSVR;
		case 3:
			return CacheType.GEM;
		case 4:
			return CacheType.STATMON;
		case 5:
			return CacheType.APP;
		}
		throw new IllegalArgumentException();
	}
		
	/**
	 * GCSIinitialize and the name tables are loaded once per JVM, before the first attach, and
	 * survive detach.
	 */
	private static Boolean initialized = false;	// expected to be called once
	private static String stoneName;
	private static int maxProcessCount;
	private static Boolean sampleTaken = false;

	private static long timeStamp;
	private static long[] currentProcIds;	// current set of process IDs
	private static long[] priorProcIds;
	private static long[] newProcIds;
	private static long[] oldProcIds;
	private static long[] deadProcIds;
	private static Map<Long, GbjCacheStats> cacheMap = null;
	Map<String, Long> statMap = null;

	//constructor GbjCacheStats -----------------------------------------------
	//
	public GbjCacheStats(long pid) {
		super();
		
		// Each construction resets the shared logger level and the level of every root handler,
		// which affects all logging in the process.
		log = Logger.getLogger(GbjGciSession.class.getName()) ;
		Level logLevel = GbjGciPreferences.logLevel("GbjCacheStats");
		log.setLevel(logLevel);	
		Handler[] handlers = 
			Logger.getLogger("").getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].setLevel(logLevel);
		}
		this.pid = pid;
	}
	
	public String cacheTypeString(){
		return cacheType(type).typeName();
	}
		
	//static attach -----------------------------------------------------------
	//
	public static int attach(String stnName) {
		if (!initialized)  {
			GbjGciInterface.GCSIinitialize();
			statNames = GbjGciInterface.GCSIstatNames();
			initialized = true;
		}
		if (stoneName != null)	// already attached
			throw new GbjException ("Already attached");
		maxProcessCount = GbjGciInterface.GCSIattach(stnName);
		stoneName = stnName;

		cacheMap = new HashMap<Long, GbjCacheStats>(maxProcessCount);
		currentProcIds = new long[maxProcessCount + 1];
		priorProcIds = new long[maxProcessCount + 1];
		newProcIds = new long[maxProcessCount + 1];
		oldProcIds = new long[maxProcessCount + 1];
		deadProcIds = new long[maxProcessCount + 1];
		return maxProcessCount;
	}
	
	//static detach -----------------------------------------------------------
	//
	public static void detach() {
		if (stoneName != null)	{	// attached
			GbjGciInterface.GCSIdetach();
			stoneName = null;
			cacheMap = null;
			currentProcIds = null;
			priorProcIds = null;
			newProcIds = null;
			oldProcIds = null;
			deadProcIds = null;
			sampleTaken = false;
		}
	}

	//local procedures --------------------------------------------------------
	// Pid arrays hold their length in element 0, pids follow from index 1.
	
	//lengthPids --------------------------------------------------------------
	//
	private static int lengthPids(long[] pids) {
		return (int)pids[0];
	}

	//initializePids ----------------------------------------------------------
	//
	private static void initializePids(long[] pids) {
		pids[0] = 0;
	}
	
	//initializePids ----------------------------------------------------------
	//
	private static void initializePids(long[] target, long[] source) {
		int len = (int)source[0];
		for (int i = 0; i <= len; i++)
			target[i] = source[i];
	}
	
	//indexOfPid --------------------------------------------------------------
	//
	private static int indexOfPid(long[] pids, long pid) {
		int len = (int)pids[0];
		for (int i = 1; i <= len; i++)
			if (pids[i] == pid)
				return i;
			
		return 0;
	}

	//containsPid -------------------------------------------------------------
	//
	private static boolean containsPid(long[] pids, long pid) {
		return indexOfPid(pids, pid) != 0;
	}

	//addPid ------------------------------------------------------------------
	//
	private static void addPid(long[] pids, long pid) {
		if (!containsPid(pids, pid)) {
			pids[0]++;
			pids[(int)pids[0]] = pid;
		}
	}

	//diffPids ----------------------------------------------------------------
	//
	private static void diffPids(long[] source, long[] exclude, long[] result) {
		int len = (int)source[0];
		for (int i = 1; i <= len; i++)
			if (!containsPid(exclude, source[i]))
				addPid(result, source[i]);
	}
	
	//cleanPids ---------------------------------------------------------------
	//
	private static void cleanPids(long[] pids) {
		int offset = 0;
		// Elements shift left by the number of removed entries, and because i-offset <= i, no
		// value is overwritten before it is read.
		int originalLength = (int)pids[0];
		int length = originalLength;
		for (int i = 1; i <= originalLength; i++) {
			if (pids[i] < 0) { 	// remove pid from the array by omitting
				offset++;
				length--;
			}
			else
				pids[i - offset] = pids[i];
		}
		pids[0] = length;
	}
	
	//returnPids --------------------------------------------------------------
	//
	private static void returnPids(long[] pids, List<Long> results) {
		results.clear();
		int len = (int)pids[0];
		if (len > 0) {
			for (int i = 1; i <= len; i++)
				results.add(pids[i]);
		}
	}
	
	//printPids ---------------------------------------------------------------
	//
	private static void printPids(String title, long[] pids, List<Long> lpids) {
		System.out.print(title);
		int len = (int)pids[0];
		for (int i = 1; i <= len; i++) 
			System.out.print(" " + pids[i]);
		
		System.out.print(" / ");
		for (long pid: lpids)
			System.out.print(" " + pid);
		
		System.out.println("");
	}

	
	//public static procedures ------------------------------------------------
	//

	//static sample -----------------------------------------------------------
	// Does not alter contents of newPids, oldPids, deadPids, unless 
	// successful.
	public static void sample(List<Long> newPids, List<Long> oldPids,
	  List<Long> deadPids) {
		if (stoneName == null) 				// not attached
			throw new GbjException ("GbjCacheStats not attached");
		
		timeStamp = System.currentTimeMillis();
		
		initializePids(newProcIds);
		initializePids(oldProcIds);
		initializePids(deadProcIds);
		// The previous sample is copied before GCSIsampleStats overwrites currentProcIds.
		initializePids(priorProcIds, currentProcIds);
		GbjGciInterface.GCSIsampleStats(currentProcIds); 
		cleanPids(currentProcIds);
		
		diffPids(currentProcIds, priorProcIds, newProcIds);
		// The current pids minus the new ones are the pids that survived from the prior sample.
		diffPids(currentProcIds, newProcIds, oldProcIds);	// use newProcIds
		diffPids(priorProcIds, currentProcIds, deadProcIds); // use priorProcIds
		
		returnPids(newProcIds, newPids);
		returnPids(oldProcIds, oldPids);
		returnPids(deadProcIds, deadPids);
		sampleTaken = true;
	}
	
	//update ------------------------------------------------------------------
	// use the current statmon stone connection to read the current stats 
	// array for this object
	public void update() {
		if (stoneName == null) 				// not attached
			throw new GbjException ("GbjCacheStats not attached");
		if (!sampleTaken)
			throw new GbjException ("GbjCacheStats sample not taken");
		
		// Only the instance that fetch registered for this pid may update; a separately
		// constructed object is rejected.
		if (this != cacheMap.get(pid))
			throw new GbjException ("update: supplied stats not in cacheMap");
		
		GbjGciInterface.GCSIgetStats(pid, this);	
		setup();
	}

	//static fetch ------------------------------------------------------------
	//
	public static GbjCacheStats fetch(long pid) {
		if (stoneName == null) 				// not attached
			throw new GbjException ("GbjCacheStats not attached");
		if (!sampleTaken)
			throw new GbjException ("GbjCacheStats sample not taken");
		GbjCacheStats stats = cacheMap.get(pid);
		if (stats == null) {
			stats = new GbjCacheStats(pid);
			cacheMap.put(pid, stats);
		}
		stats.update();
		return stats;
	}

	//private setup -----------------------------------------------------------
	//
	private void setup() {
		if (statMap == null)
			statMap = new HashMap<String,Long>(MaxStatSize);
		int i; 
		String[] names = statNames[type];
		int nameIndex = 0;
		for (i = 0; i < stats32.length; i++) 
			statMap.put(names[nameIndex++], (long) stats32[i]);
		
		for (i = 0; i < stats64.length; i++) 
			statMap.put(names[nameIndex++], stats64[i]);
	}
	
	//get ---------------------------------------------------------------------
	// delivers value from GemStone information set returned by stone.
	// Throws IllegalArgumentException if statName is not found. Probably
	// invalid argument in call.
	public long get(String name) throws IllegalArgumentException {
		if (!statMap.containsKey(name))
			throw new IllegalArgumentException(name);
			
		return statMap.get(name);
	}
	
	//public statistics ------------------------------------------------------
	//
	public String[] statNames() {
		return statNames[type];
	}
}
