package com.obbenix.gbjgci;

import java.util.Calendar;
import java.util.Date;

/**
 * Base class of the Java proxies for server objects. A proxy made from a Java value with a
 * session is created on the server at once, so it can be used as a receiver as well as an
 * argument; without a session it stays a client value (objType -1) until a perform sets it up.
 */
public class GbjGciObject extends GbjGciReport {

  private transient GbjGciSession session = null;
  private transient boolean stale = false;

  protected GbjGciObject() {
    super();
  }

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

  // Creates the client value on the server when a logged-in session is given.
  private void install(GbjGciSession aSession) {
    if (aSession != null && aSession.getSessionId() > 0) {
      aSession.setup(this);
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
   * Re-reads a report marked stale, and unpacks string bytes so that the cached value fields
   * hold the value before they are read.
   */
  protected void checkValue() {
    if (stale && oop != 0 && session != null && session.getSessionId() > 0) {
      stale = false;
      GbjGciInterface.setup(session.getSessionId(), this);
      valueString = null;
      updateClient();
    }
    if (valueType == VALTYPE_STRING || valueType == VALTYPE_DBSTRING) {
      getValueString();
    }
  }

  /** Run each time the server hands this proxy back; observers hear of it. */
  protected void updateClient() {
    setChanged();
    notifyObservers();
  }

  /** Marks the cached report stale; the next checkValue re-reads it. */
  protected void notifyChanged() {
    stale = true;
    setChanged();
    notifyObservers();
  }

  public GbjGciObject[] getObjs(long startIndex, int count, GbjGciObject[] into) {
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
    return super.getIndexedSize();
  }

  // Frees the server's export of this object once the proxy is gone.
  protected void finalize() {
    if (session != null && oop != 0) {
      session.releaseObject(this);
    }
  }
}
