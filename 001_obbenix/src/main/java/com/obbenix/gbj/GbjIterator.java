package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;
import com.obbenix.gbjgci.GbjGciInterface;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
* Use java.util.Enumeration to iterate over a GemStone/S collection that resides in the
* object memory. Enumeration is a per-batch implementation.
*<p>
* The iteration takes place by fetching BatchSize elements 
* from the object memory before iterating sequentially through the local cache. 
*/

public class GbjIterator implements Enumeration {
    GbjSession session;
    GbjObject collection;
    long collectionSize;
    long collectionIdx;
    GbjObject[] cache;
    int cacheIdx;
    int cacheSize;
    /**
     * Read only when an iterator is constructed, so a change affects new iterators alone.
     */
    public static int BatchSize = 1000; /* only addressable by _direct_ field access */
    private static Logger log = 
      GbjGciInterface.setupLogger(GbjIterator.class);

    /**
    * Constructor.
    * @param collectn an indexed GemStone/S collection
    * @param startingIdx a non-negative number
    */  
    public GbjIterator(GbjObject collectn, long startingIdx) { 
        log.fine("Setting up GbjIterator on " + collectn);
        session = collectn.getSession();
        collection = collectn;
        collectionSize = collectn.getIndexedSize();
        collectionIdx = startingIdx;
        // An empty collection leaves cache null, so hasMoreElements is false.
        if (collectionSize <= 0) return;
        // startingIdx equal to collectionSize + 1 is allowed and gives an exhausted iterator.
        if (collectionIdx > collectionSize) throw 
            new GbjException("Invalid startingIdx in GbjIterator()"); 
        // For example, 2500 elements give a 1000 slot cache, and the final batch asks for the 500
        // elements starting at 2001.
        cacheSize = (int)Math.min(collectionSize, BatchSize);
        // Setting cacheIdx to cacheSize makes the first nextElement fetch a batch.
        cacheIdx = cacheSize;
        cache = new GbjObject[cacheSize];
    }
    
    /**
    * Convenience constructor.
    * @param collectn an indexed GemStone/S collection
    */  
    public GbjIterator(GbjObject collectn) { this(collectn, 1L); }

    /**
    * Preferable Constructor.
    * @param collectn an indexed GemStone/S collection
    */  
    public GbjIterator(GbjCollection collectn) {
        this((GbjObject)collectn);
    }

    /**
    * Returns if there are unprocessed elements available in the 
    * collection
    * @return true if there are unprocessed elements, otherwise false.
    */  
    public boolean hasMoreElements() {
        return cache != null && collectionIdx <= collectionSize;
    }

    /**
    * Provides the next element of the collection.
    * @return the next unprocessed element in the collection.
    */  
    public Object nextElement() {
        log.fine("Getting next element at index " + collectionIdx + "/" + cacheIdx);
        if (!hasMoreElements()) throw new NoSuchElementException("End of data");
        // Each batch starts at the current collectionIdx, so cache slot 0 is always the element at
        // that index.
        if (cacheIdx >= cacheSize) getNextBatch();
        GbjObject retVal = cache[cacheIdx];
        cacheIdx++;
        collectionIdx++; 
        return retVal;
    }        

    /**
    * Fetch the next set of elements from the server. Called when iterating
    * through a (large) collection and there are no more unprocessed elements in
    * the local cache.
    */
    private void getNextBatch() {
        log.fine("Getting batch at index " + collectionIdx);
        try {
          session.getObjs(collection, collectionIdx, (int)Math.min(cacheSize, collectionSize - collectionIdx + 1), cache);
        } catch (GbjGciException ex) {
          throw new GbjException(session, ex);		
        }
        cacheIdx = 0;
    }
    
    /**
    * Fetch the remaining elements from the server in a single call.
    */       
    public GbjObject[] remainingElements() {
        // Example: size 10 and collectionIdx 4 give 7 elements, indices 4 through 10.
        long nElems = collectionSize - collectionIdx + 1;
        if (nElems == 0) return new GbjObject[0];
        if (nElems > Integer.MAX_VALUE) throw new GbjException("Implementation limit on remainingElements()");
        int nCacheElems = (int)nElems;
        // When the count matches cacheSize, the existing cache array is reused and returned, so a
        // later call can overwrite the array a caller holds.
        if (nCacheElems != cacheSize) cache = new GbjObject[nCacheElems];
        try {
            log.fine("remainingElements: " + collectionIdx + " " + nCacheElems);
            session.getObjs(collection, collectionIdx, nCacheElems, cache);
        } catch (GbjGciException ex) {
            throw new GbjException(session, ex);		
        }
        // Marks the iterator as exhausted.
        collectionIdx = collectionSize + 1;
        cacheIdx = cacheSize;
        return cache;
    }        

}
