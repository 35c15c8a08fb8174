package com.obbenix.gbjgci;

import java.util.Calendar;
import java.util.Date;

/**
 * Base class of the Java proxies for server objects. A proxy made from a Java value with a
 * logged-in session is created on the server at once, so it can be used as a receiver as well as
 * an argument; otherwise it stays a client value (objType -1) until a perform sets it up.
 */
public class GbjGciObject extends GbjGciReport {

  private transient GbjGciSession session = null;

  protected GbjGciObject() {
    super();
  }

  /**
   * Each constructor stores the value in the report first, so install has it to send to the
   * server.
   */
  protected GbjGciObject(boolean value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(byte value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(char value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(short value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(int value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(long value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(float value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(double value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(String value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(Date value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(Calendar value, GbjGciSession aSession) { super(value); install(aSession); }
  protected GbjGciObject(Object value, GbjGciSession aSession) { super(value); install(aSession); }

  // Creates the client value on the server when a logged-in session is given. A value the table
  // already has a proxy for (nil, true, 5, $q) takes that proxy's place, as remapping does, so it
  // can be a receiver too.
  private void install(GbjGciSession aSession) {
    session = aSession;
    // Only a positive session id counts as logged in; without one the proxy stays a client value.
    if (aSession != null && aSession.getSessionId() > 0) {
      GbjGciObject known = aSession.setup(this);
      // setup answers the table's existing proxy when there is one for this value. Releasing it
      // and calling setup again lets this proxy take its place.
      if (known != this) {
        aSession.releaseObject(known);
        aSession.setup(this);
      }
    }
  }

  /** The proxy of an existing server object. */
  protected static GbjGciObject withOop(long oop, GbjGciSession aSession) {
    return aSession.objWithOop(oop);
  }

  protected GbjGciSession getSession() {
    return session;
  }

  void setSession(GbjGciSession aSession) {
    session = aSession;
  }

  /**
   * Re-reads the report of an object that the server may have changed since (any but a special),
   * and unpacks string bytes so that the cached value fields hold the value before they are read.
   */
  protected void checkValue() {
    // oop 0 means the object was never created on the server. A special's value cannot change
    // there, so it is never re-read.
    if (oop != 0 && objType != OBJTYPE_SPECIAL && session != null && session.getSessionId() > 0) {
      GbjGciInterface.setup(session.getSessionId(), this);
      // Clearing the cached string makes getValueString unpack the re-read bytes instead of
      // answering the old text.
      valueString = null;
      updateClient();
    }
    // Runs with or without a session, so a client value's string is also unpacked before it is
    // read.
    if (valueType == VALTYPE_STRING || valueType == VALTYPE_DBSTRING) {
      getValueString();
    }
  }

  /** Run each time the server hands this proxy back; observers hear of it. */
  protected void updateClient() {
    setChanged();
    notifyObservers();
  }

  /** Run when the client changed the object; the next checkValue re-reads its report. */
  protected void notifyChanged() {
    setChanged();
    notifyObservers();
  }

  public GbjGciObject[] getObjs(long startIndex, int count, GbjGciObject[] into) {
    // Needs a session; with none set this throws NullPointerException.
    return session.getObjs(this, startIndex, count, into);
  }

  public String stringValue() {
    return super.stringValue();
  }

  public int intValue() {
    return super.intValue();
  }

  public boolean booleanValue() {
    return super.booleanValue();
  }

  public long getIndexedSize() {
    // Re-reads first, so the size reflects changes made on the server.
    checkValue();
    return super.getIndexedSize();
  }

  // Frees the server's export of this object once the proxy is gone.
  protected void finalize() {
    // A proxy with no oop was never exported, so there is nothing to release.
    if (session != null && oop != 0) {
      session.releaseObject(this);
    }
  }
}
