package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;
import com.obbenix.gbjgci.GbjGciInterface;
import com.obbenix.gbjgci.GbjGciObject;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

/**
 * A GBJ Java client proxy for a GemStone Smalltalk object.
 */
public class GbjObject extends GbjGciObject implements Cloneable {

  protected static Logger log = GbjGciInterface.setupLogger(GbjObject.class);

  public GbjObject() {
    super();
  }

  public GbjObject(boolean b, GbjSession aSession) {
    super(b, aSession);
  }

  public GbjObject(byte c, GbjSession aSession) {
    super(c, aSession);
  }

  public GbjObject(char c, GbjSession aSession) {
    super(c, aSession);
  }

  public GbjObject(short c, GbjSession aSession) {
    super(c, aSession);
  }

  public GbjObject(int i, GbjSession aSession) {
    super(i, aSession);
  }

  public GbjObject(long l, GbjSession aSession) {
    super(l, aSession);
  }

  public GbjObject(float f, GbjSession aSession) {
    super(f, aSession);
  }

  public GbjObject(double d, GbjSession aSession) {
    super(d, aSession);
  }

  public GbjObject(String s, GbjSession aSession) {
    super(s, aSession);
  }

  public GbjObject(Date d, GbjSession aSession) {
    super(d, aSession);
  }

  public GbjObject(Calendar c, GbjSession aSession) {
    super(c, aSession);
  }

  public GbjObject(DoubleByteString dbs, GbjSession aSession) {
    super(dbs.stringValue(), aSession);
  }

  public GbjObject(Object v, GbjSession aSession) {
    super(v, aSession);
  }

  static public GbjObject withOop(long oopIn, GbjSession aSession) {
    return (GbjObject)GbjGciObject.withOop(oopIn, aSession);
  }

  static public GbjObject fromInteger(int i, GbjSession aSession) {
    return new GbjObject(i, aSession);
  }

  static public GbjObject fromLong(long l, GbjSession s) {
    return new GbjObject(l, s);
  }

  //
  // Some additional conversions for Objects
  //
  public Object cachedValue() {
    // checkValue() runs first so that valueType and the cached value fields are filled in before
    // they are read; the cases are the type codes those fields use.
    checkValue();
    switch (valueType) {
    case VALTYPE_NULL: // nil
      return null;
    case VALTYPE_BOOLEAN: // boolean
      // Any nonzero cached value maps to true, so 0 is the only false.
      return valueLong != 0; // map long to boolean
    case VALTYPE_CHARACTER: // character
      return (char)(valueLong); // map long to char
    case VALTYPE_LONG: // integer
      return valueLong;
    case VALTYPE_DOUBLE: // double
      return new Double(valueDouble);
    case VALTYPE_STRING: // string
    // Double-byte strings share the string case and come back as the same valueString.
    case VALTYPE_DBSTRING: // double-byte string
      return valueString;
    case VALTYPE_CALENDAR: // date
      // Dates are returned as a Calendar, not as a Date.
      return calendarValue();
    // Codes with no case here, such as 5 and 6, give null just as nil does, so a null result does
    // not prove the object is nil.
    default:
      return null;
    }
  }

  public GbjSession getSession() {
    return (GbjSession)super.getSession();
  }

  public StringBuffer stringBufferValue() throws ClassCastException {
    return new StringBuffer(this.stringValue());
  }

  public String dbStringValue() throws ClassCastException {
    // Only objects marked isDBString pass; a single-byte string throws ClassCastException even
    // though stringValue() alone would succeed.
    if(!isDBString)
      throw new ClassCastException();
    return stringValue();
  }

  public StringBuffer dbStringBufferValue() throws ClassCastException {
    if(!isDBString)
      throw new ClassCastException();
    return new StringBuffer(this.stringValue());
  }

  /**
   * Execute the passed string as a smalltalk expression
   *
   * @see GbjSession
   */
  public GbjObject execute(String aString) throws GbjException {
    try {
      GbjSession session = getSession();
      // The source string becomes a server object, and the server is asked to evaluate it with
      // this object as the context and nil as the symbol list.
      GbjObject str = new GbjObject(aString, session);
      return str.perform("evaluateInContext:symbolList:", new GbjObject[]{this, session.kernel.Nil}, 2);
    } catch (GbjGciException ex) {
      // Server errors go to the session's handler, which may return a result object instead of
      // throwing.
      return getSession().handleExecutionException(ex);
    }
  }

  /**
   * Send a message to this object with the given selector and arguments.
   * These objects may be clientObjects (ints or byte arrays for instance),
   * or they may be GbjObjects. Arguments that are not GbjObjects are
   * converted before the message is sent.
   *
   * @see GbjSession
   * @see GbjObject
   */
  public GbjObject perform(String message, Object[] arguments, int argc) throws GbjException {
    // Only the first argc entries are converted. The arguments array may be null when argc is 0,
    // and it must hold at least argc entries otherwise.
    GbjObject gbjArgs[] = new GbjObject[argc];
    for (int i = 0; i < argc; i++) {
      if (arguments[i] instanceof GbjObject) {
        gbjArgs[i] = (GbjObject)arguments[i];
      } else {
	       try {
            // Attempt to coerce it as a client object.
	        gbjArgs[i] = new GbjObject(arguments[i], getSession());
	      } catch (ClassCastException wasnt_cc_ex) {
	        // if that failed then let the session convert it.
	        gbjArgs[i] = getSession().clientObject(arguments[i]);
	      }
      }
    }
    try {
      return getSession().perform(this, message, gbjArgs, argc);
    } catch (GbjGciException ex2) {
      return getSession().handleExecutionException(ex2);
    }
  }

  /**
   * Send a zero-argument message to this GbjObject.
   */
  public GbjObject sendMsg(String selector) throws GbjException {
    // A null argument array is allowed here because argc is 0, so the loop in perform never reads
    // it.
    return perform(selector, null, 0);
  }

  /**
   * Send a message with a single argument to this GbjObject.
   */
  public GbjObject sendMsg(String selector, Object arg) throws GbjException {
    return perform(selector, new Object[]{arg}, 1);
  }

  /**
   * Send a message with two arguments to this GbjObject.
   */
  public GbjObject sendMsg(String selector1, Object arg1,
                           String selector2, Object arg2)
    throws GbjException
  {
    // The keyword parts are joined with no separator, so each part must end in its own colon, as
    // in "at:" + "put:".
    return perform(selector1 + selector2,
                   new Object[]{arg1, arg2}, 2);
  }

  /**
   * Send a message with three arguments to this GbjObject.
   */
  public GbjObject sendMsg(String selector1, Object arg1,
                           String selector2, Object arg2,
                           String selector3, Object arg3)
    throws GbjException
  {
    return perform(selector1 + selector2 + selector3,
                   new Object[]{arg1, arg2, arg3}, 3);
  }

  /**
   * Send a message with four arguments to this GbjObject.
   */
  public GbjObject sendMsg(String selector1, Object arg1,
                           String selector2, Object arg2,
                           String selector3, Object arg3,
                           String selector4, Object arg4)
    throws GbjException
  {
    return perform(selector1 + selector2 + selector3 + selector4,
                   new Object[]{arg1, arg2, arg3, arg4}, 4);
  }

  /**
   * Send a message with five arguments to this GbjObject.
   */
  public GbjObject sendMsg(String selector1, Object arg1,
                           String selector2, Object arg2,
                           String selector3, Object arg3,
                           String selector4, Object arg4,
                           String selector5, Object arg5)
    throws GbjException
  {
    return perform(selector1 + selector2 + selector3 + selector4 + selector5,
                   new Object[]{arg1, arg2, arg3, arg4, arg5}, 5);
  }

  /** fetch instance variables for a named object **/
  public GbjObject[] namedInstanceVariables() throws GbjException {
    try {
      // The fetch starts at index 1 and reads namedSize fields, so slots beyond the named ones are
      // not returned.
      return getSession().getNamedObjs(this, 1L, namedSize);
    } catch (GbjGciException ex) {
      throw new GbjException(getSession(), ex);
    }
  }

  public int remoteSize() throws GbjException {
    return sendMsg("size").intValue();
  }

  public GbjObject remoteClass() throws GbjException {
    return sendMsg("class");
  }

  public String printString() throws GbjException {
    return sendMsg("printString").stringValue();
  }

  public boolean remoteEquals(Object other) throws GbjException {
    return sendMsg("=", other).booleanValue();
  }

  /**
   * Tests identity locally, without a message to the server.
   *
   * @see GbjObject#equals
   */
  public boolean remoteEqualsIdentical(Object other) {
    // This only compares the local proxies with equals(); it sends no message.
    return equals(other);
  }

  public boolean remoteEqualsNoCase(Object other) throws GbjException {
    return sendMsg("equalsNoCase:", other).booleanValue();
  }

  /**
   * Return the identity hash of the receiver.
   *
   * These differ from typical java hash codes.  They are only used for hash
   * tables which rely on object identity.
   *
   * @see java.lang.Object#hashCode
   * @see GbjObject#hashCode
   */
  public int remoteIdentityHash() {
    // The oop is narrowed to an int, so its high 32 bits are dropped. Two different objects can
    // therefore return the same value.
    return (int)oop;
  }

  public int remoteHash() throws GbjException {
    return sendMsg("hash").intValue();
  }

  public GbjObject remoteCopy() throws GbjException {
    return sendMsg("copy");
  }

  public GbjObject remoteClone() throws GbjException {
    // This sends the same "copy" message as remoteCopy.
    return sendMsg("copy");
  }

  public GbjObject deepCopy() throws GbjException {
    return sendMsg("deepCopy");
  }

  public void immediateInvariant() throws GbjException {
    sendMsg("immediateInvariant");
  }

  public boolean isInvariant() throws GbjException {
    return sendMsg("isInvariant").booleanValue();
  }

  public boolean in(GbjCollection collection) throws GbjException {
    return sendMsg("in:", collection).booleanValue();
  }

  public boolean isKindOf(GbjObject aClass) throws GbjException {
    return sendMsg("isKindOf:", aClass).booleanValue();
  }

  public boolean isMemberOf(GbjObject aClass) throws GbjException {
    return sendMsg("isMemberOf:", aClass).booleanValue();
  }

  /**
   * Asks the server whether this object can be written.
   *
   * @see GbjSession#commitTransaction()
   */
  public boolean canBeWritten() throws GbjException {
    return sendMsg("canBeWritten").booleanValue();
  }

  /**
   * Move an object to a different segment
   */
  public void changeToSegment(GbjObject segment) throws GbjException {
    sendMsg("changeToSegment:", segment);
  }

  /**
   * Assigns an object to a different segment
   */
  public void assignToSegment(GbjObject segment) throws GbjException {
    sendMsg("assignToSegment:", segment);
  }

  public GbjObject at(int index) throws GbjException {
    return sendMsg("at:", Integer.valueOf(index));
  }


  /**
   * Store val at the given index of this object.
   */
  public Object atPut(int index, Object val) throws GbjException {
    // The server reply is thrown away, and the caller gets back its own val.
    sendMsg("at:", Integer.valueOf(index), "put:", val);
    return val;
  }

  public GbjObject segment() throws GbjException {
    return sendMsg("segment");
  }

  /**
   * change the indexable size of this object.
   */
  public void size(int size) throws GbjException {
    sendMsg("size:", Integer.valueOf(size));
  }

  public boolean remoteIsEquivalent(GbjObject other) throws GbjException {
    return sendMsg("isEquivalent:", other).booleanValue();
  }

  public boolean isNil() {
    // This is a local comparison against the session's kernel Nil, with no server message. It
    // needs a non-null session.
    return equals(getSession().kernel.Nil);
  }

  public boolean notNil() {
    return (!equals(getSession().kernel.Nil));
  }

  public boolean isCommitted() throws GbjException {
    return sendMsg("isCommitted").booleanValue();
  }

  public boolean isConnected() throws GbjException {
    return sendMsg("isConnected").booleanValue();
  }

  public boolean isWritten() throws GbjException {
    return sendMsg("isWritten").booleanValue();
  }

  public boolean isBehavior() throws GbjException {
    return sendMsg("isBehavior").booleanValue();
  }

  /**
   * Get a string representation of this object.
   *
   * @return The server's asString of the receiver.
   * @see GbjObject
   */
  public String asString() throws GbjException {
    return sendMsg("asString").stringValue();
  }

  public int page() throws GbjException {
    GbjObject pageNum = sendMsg("page");
    if (pageNum.isNil())
      return 0;
    else
      return pageNum.intValue();
  }

  public Date pageCreationTime() throws GbjException {
    return sendMsg("pageCreationTime").dateValue();
  }

  public void moveToDisk() throws GbjException {
    sendMsg("moveToDisk");
  }

  public boolean cluster() throws GbjException {
    return sendMsg("cluster").booleanValue();
  }

  public boolean clusterDepthFirst() throws GbjException {
    return sendMsg("clusterDepthFirst").booleanValue();
  }

  public int clusterBucket() throws GbjException {
    return sendMsg("clusterBucket").intValue();
  }

  public void nilFields() throws GbjException {
    sendMsg("nilFields");
  }

  public boolean respondsTo(String selector) throws GbjException {
    return sendMsg("respondsTo:", selector).booleanValue();
  }

  public GbjObject remoteSpecies() throws GbjException {
    return sendMsg("species");
  }

  /**
   * Acquire a read-lock upon this object.
   */
  public void readLock() throws GbjException {
    // The lock request is sent to the server's System object with this object as the argument, not
    // to this object itself.
    getSession().kernel.System.sendMsg("readLock:", this);
  }

  /**
   * Acquire a write-lock upon this object.
   */
  public void writeLock() throws GbjException {
    getSession().kernel.System.sendMsg("writeLock:", this);
  }

  /**
   * Acquire an exclusive lock on this object.
   */
  public void exclusiveLock() throws GbjException {
    getSession().kernel.System.sendMsg("exclusiveLock:", this);
  }

  /**
   * Release a read, write, or exclusive lock.
   */
  public void removeLock() throws GbjException {
    getSession().kernel.System.sendMsg("removeLock:", this);
  }

}
