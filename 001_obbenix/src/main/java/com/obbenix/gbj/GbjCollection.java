/*
 * Wraps a server-side Collection so that Java code works on it by sending Smalltalk messages
 * through sendMsg, one round trip per call. Methods that take a String block first evaluate it
 * with the session's doit and pass the resulting object as the message argument. Elements are read
 * through GbjIterator, either batch by batch with elements or all at once with allElements. The
 * locking calls go to the session's kernel System object, with this collection as the argument.
 */
package com.obbenix.gbj;

import java.util.Enumeration;

/**
* Java representation of a GemStone/S 64 Bit
* object of class Collection.
*/

public class GbjCollection extends GbjObject {

   public GbjCollection() {
       super();
   }

   /**
    * The enumeration starts at index 1 and fetches up to GbjIterator.BatchSize elements per server
    * call as it advances; for an empty collection, hasMoreElements is false at once.
    */
   public Enumeration elements() { 
      return new GbjIterator(this); 
   }

   /**
    * Fetches every element in a single server call, so 2500 elements come back as one 2500 slot
    * array; for an empty collection the remaining count is 0 - 1 + 1 = 0, and an empty array is
    * returned.
    */
   public GbjObject[] allElements() {
       return new GbjIterator(this).remainingElements();
   }

   /**
    * Answers the argument itself, not the reply to add:.
    */
   public Object add(Object newObject) throws GbjException {
       sendMsg("add:", newObject);
       return newObject;
   }

   public GbjCollection addAll(GbjCollection aCollection) throws GbjException {
       sendMsg("addAll:", aCollection);
       return aCollection;
   }

   /**
    * Sends one add: per element, so n elements cost n round trips; if a send throws, the elements
    * before it have already been sent.
    */
   public Object addAll(Object[] anArray) throws GbjException {
       for (int i = 0; i < anArray.length; i++) sendMsg("add:", anArray[i]);
       return anArray;
   }

   /**
    * The cast throws ClassCastException if the reply is not a GbjCollection on the Java side; the
    * other conversion and filter methods share this rule.
    */
   public GbjCollection asArray() throws GbjException {
       return (GbjCollection)sendMsg("asArray");
   }

   public GbjCollection asBag() throws GbjException {
       return (GbjCollection)sendMsg("asBag");
   }

   public GbjCollection asByteArray() throws GbjException {
       return (GbjCollection)sendMsg("asByteArray");
   }

   public GbjCollection asIdentityBag() throws GbjException {
       return (GbjCollection)sendMsg("asIdentityBag");
   }

   public GbjCollection asIdentitySet() throws GbjException {
       return (GbjCollection)sendMsg("asIdentitySet");
   }

   public GbjCollection asOrderedCollection() throws GbjException {
       return (GbjCollection)sendMsg("asOrderedCollection");
   }

   public GbjCollection asSet() throws GbjException {
       return (GbjCollection)sendMsg("asSet");
   }

   public GbjCollection asSortedCollection() throws GbjException {
       return (GbjCollection)sendMsg("asSortedCollection");
   }

   public GbjCollection asSortedCollection(String block) throws GbjException {
       // The block source is evaluated first, and the object it answers becomes the argument of
       // asSortedCollection:.
       return (GbjCollection)sendMsg("asSortedCollection:", getSession().doit(block));
   }

   public GbjCollection asSortedOrderedCollection() throws GbjException {
       return (GbjCollection)sendMsg("asSortedOrderedCollection");
   }

   public GbjCollection collect(String block) throws GbjException {
       return (GbjCollection)sendMsg("collect:", getSession().doit(block));
   }

   public GbjObject detect(String block) throws GbjException {
       return sendMsg("detect:", getSession().doit(block));
   }

   public int identicalOccurrencesOf(GbjObject anObject) throws GbjException {
       // The reply is read with intValue, so the server must answer an integer object.
       return sendMsg("identicalOccurrencesOf:", anObject).intValue();
   }

   public boolean includes(GbjObject anObject) throws GbjException {
       return sendMsg("includes:", anObject).booleanValue();
   }

   public boolean includesIdentical(GbjObject anObject) throws GbjException {
       return sendMsg("includesIdentical:", anObject).booleanValue();
   }

   public boolean includesValue(GbjObject value) throws GbjException {
       return sendMsg("includesValue:", value).booleanValue();
   }

   public GbjObject injectInto(GbjObject value, String block) throws GbjException {
       // Sends the two-keyword message inject:into:, with value as the initial accumulator and the
       // evaluated block as the second argument.
       return sendMsg("inject:",value,"into:",getSession().doit(block));
   }

   public boolean isEmpty() throws GbjException {
       return sendMsg("isEmpty").booleanValue();
   }

   public int occurrencesOf(GbjObject anObject) throws GbjException {
       return sendMsg("occurrencesOf:",anObject).intValue();
   }

   public GbjCollection reject(String block) throws GbjException {
       return (GbjCollection)sendMsg("reject:",getSession().doit(block));
   }

   public GbjObject remove(GbjObject anObject) throws GbjException {
       return sendMsg("remove:",anObject);
   }

   public GbjObject removeIdentical(GbjObject anObject) throws GbjException {
       return sendMsg("removeIdentical:",anObject);
   }

   public GbjObject removeValue(GbjObject value) throws GbjException {
       return sendMsg("removeValue:",value);
   }

   public GbjObject removeAll(GbjCollection aCollection) throws GbjException {
       return sendMsg("removeAll:",aCollection);
   }

   public GbjObject removeAllIdentical(GbjCollection aCollection) throws GbjException {
       return sendMsg("removeAllIdentical:",aCollection);
   }

   public GbjCollection select(String block) throws GbjException {
       return (GbjCollection)sendMsg("select:",getSession().doit(block));
   }

   public GbjCollection sortAscending() throws GbjException {
       return (GbjCollection)sendMsg("sortAscending");
   }

   public GbjCollection sortDescending() throws GbjException {
       return (GbjCollection)sendMsg("sortDescending");
   }

   public GbjCollection sortAscending(String block) throws GbjException{
       return (GbjCollection)sendMsg("sortAscending:",block);
   }

   public GbjCollection sortDescending(String block) throws GbjException {
       return (GbjCollection)sendMsg("sortDescending:",block);
   }

   public GbjCollection sortWith(String block) throws GbjException {
       return (GbjCollection)sendMsg("sortWith:",block);   
   }

   public void readLockContents() throws GbjException {
       // The receiver is the kernel System object, not this collection, which travels as the
       // argument of readLockAll:; the next three methods follow the same pattern.
       getSession().kernel.System.sendMsg("readLockAll:",this);
   }

   public void writeLockContents() throws GbjException {
       getSession().kernel.System.sendMsg("writeLockAll:",this);
   }

   public void exclusiveLockContents() throws GbjException {
       getSession().kernel.System.sendMsg("exclusiveLockAll:",this);
   }

   public void removeLocksOnContents() throws GbjException {
       getSession().kernel.System.sendMsg("removeLockAll:",this);
   }

}
