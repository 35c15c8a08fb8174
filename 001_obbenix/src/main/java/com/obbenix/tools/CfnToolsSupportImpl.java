/*
 * Wraps a server-side tools object in a session and sends it messages through native methods that
 * take one to five selector/argument pairs. supportObjectForSession_ builds the server object by
 * evaluating an expression, then re-wraps its oop and session in this class so the native sends
 * apply to it. Each public sendMsg overload forwards to the native method with the same number of
 * pairs. The proxiesForMessage_ family prefixes the first selector with an underscore, turns the
 * reply into a Java array through unproxify, and maps each element through proxify into a
 * GbjObject array. longFor feeds unproxify by turning a proxy, or null, into the oop value the
 * native side expects.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

// GbxToolsSupportImpl subclass that forwards messages through native methods
class CfnToolsSupportImpl extends GbxToolsSupportImpl {

/**
 * The superclass refuses to build from an oop value, so this always throws.
 */
CfnToolsSupportImpl(GbjSession aSession) {
    super (0, aSession);
}

/**
 * Wraps an existing server object given by its oop in the given session; supportObjectForSession_
 * uses this form.
 */
CfnToolsSupportImpl(long oopValue, GbjSession aSession) {
    super (oopValue, aSession);
}

// Class method to create an instance of com.obbenix.tools.CfnToolsSupportImpl
// answers the new instance
static GbjObject supportObjectForSession_ (GbjSession aSession)
throws GbjException {
    GbjObject supportObj, result;
    // The expression runs on the server, and only the oop and session of the returned object are
    // kept, in the new wrapper built below.
    supportObj = aSession.doit("GbjToolsInterface new");
    result = new CfnToolsSupportImpl(supportObj.getOop(), supportObj.getSession());
    return result;
}

// Instance util methods

native GbjObject sendMsg$ (String aString);
/**
 * Each native variant takes its selector/argument pairs in order, and its name carries one "$"
 * segment per selector or argument plus the leading one.
 */
native GbjObject sendMsg$with$ (String sel1, Object arg1);
native GbjObject sendMsg$with$with$with$
	(String sel1, Object arg1,
	String sel2, Object arg2);
native GbjObject sendMsg$with$with$with$with$with$
	(String sel1, Object arg1,
	String sel2, Object arg2,
	String sel3, Object arg3);
native GbjObject sendMsg$with$with$with$with$with$with$with$
	(String sel1, Object arg1,
	String sel2, Object arg2,
	String sel3, Object arg3,
	String sel4, Object arg4);
native GbjObject sendMsg$with$with$with$with$with$with$with$with$with$
	(String sel1, Object arg1,
	String sel2, Object arg2,
	String sel3, Object arg3,
	String sel4, Object arg4,
	String sel5, Object arg5);

/**
 * The overloads differ only in pair count; callers choose the arity, and the pairs reach the
 * native method in the same order.
 */
public GbjObject sendMsg (String aString) { return sendMsg$ (aString);}

public GbjObject sendMsg (String msg, Object arg) {
    return sendMsg$with$ (msg, arg);
}

public GbjObject sendMsg (String msg1, Object arg1, String msg2, Object arg2) {
    return sendMsg$with$with$with$ (msg1, arg1, msg2, arg2);
}

public GbjObject sendMsg (String msg1, Object arg1, String msg2, Object arg2,
    String msg3, Object arg3)
{
    return sendMsg$with$with$with$with$with$ (msg1, arg1, msg2, arg2, msg3, arg3);
}

public GbjObject sendMsg (String msg1, Object arg1, String msg2, Object arg2,
    String msg3, Object arg3, String msg4, Object arg4)
{
    return sendMsg$with$with$with$with$with$with$with$
	(msg1, arg1, msg2, arg2, msg3, arg3, msg4, arg4);
}

public GbjObject sendMsg (String msg1, Object arg1, String msg2, Object arg2,
    String msg3, Object arg3, String msg4, Object arg4, String msg5, Object arg5)
{
    return sendMsg$with$with$with$with$with$with$with$with$with$
	(msg1, arg1, msg2, arg2, msg3, arg3, msg4, arg4, msg5, arg5);
}

/**
 * A null proxy is sent as the oop of the session kernel's Nil, so native code receives nil rather
 * than this method failing on getOop.
 */
Long longFor(GbjObject anObj)
{
    if (anObj == null) {
	return Long.valueOf(getSession().kernel.Nil.getOop());
    } else {
	return Long.valueOf(anObj.getOop());
    }
}

native GbjObject proxify$(Object anObject);
GbjObject proxify(Object anObject)
{
    throw new RuntimeException("GBJ logic error: proxify");
}

GbjObject proxyFor(Object anObject)
{
    throw new RuntimeException("GBJ logic error:  proxyFor");
}

/**
 * The native side takes the oop boxed as a Long, which is the value longFor builds.
 */
native Object unproxify$(Long anOop);
Object unproxify(GbjObject aProxy)
{
    return unproxify$(longFor(aProxy));
}


public GbjObject[] proxiesForMessage_ (String msg)
	throws GbjException
{
    Object[] proxies;
    GbjObject[] anArray;
    int i, numProxies;

    // Only the first selector gets the "_" prefix; for "foo" the server is sent "_foo". The reply
    // must unproxify to an Object[], or the cast throws ClassCastException.
    proxies = (Object[]) unproxify(sendMsg("_" + msg));
    // numProxies is assigned inside the size expression, so the loop bound equals the array
    // length; an empty reply gives an empty result and skips the loop.
    anArray = new GbjObject[numProxies = proxies.length];

    for (i = 0; i < numProxies; i++)
    {
	// Each element is converted separately, so the result keeps the server's order, one GbjObject
	// per element.
	anArray[i] = proxify(proxies[i]);    
    }
    return anArray;
}

public GbjObject[] proxiesForMessage_arg_ (String msg, Object arg)
	throws GbjException
{
    Object[] proxies;
    GbjObject[] anArray;
    int i, numProxies;

    // Same pattern with one argument; the "_" prefix goes only on msg.
    proxies = (Object[]) unproxify(sendMsg("_" + msg, arg));
    anArray = new GbjObject[numProxies = proxies.length];

    for (i = 0; i < numProxies; i++)
    {
	anArray[i] = proxify(proxies[i]);    
    }
    return anArray;
}

public GbjObject[] proxiesForMessage_arg_message_arg_(String msg1, Object arg1,
    String msg2, Object arg2)
	throws GbjException
{
    Object[] proxies;
    GbjObject[] anArray;
    int i, numProxies;

    // With two pairs, msg2 is sent unprefixed; only msg1 receives the underscore.
    proxies = (Object[]) unproxify(sendMsg("_" + msg1, arg1, msg2, arg2));
    anArray = new GbjObject[numProxies = proxies.length];

    for (i = 0; i < numProxies; i++)
    {
	anArray[i] = proxify(proxies[i]);    
    }
    return anArray;
}

public GbjObject[] proxiesForMessage_arg_message_arg_message_arg_(String msg1, Object arg1,
    String msg2, Object arg2,
    String msg3, Object arg3)
	throws GbjException
{
    Object[] proxies;
    GbjObject[] anArray;
    int i, numProxies;

    // Three-pair form; as above, only msg1 is prefixed and the pairs keep their order.
    proxies = (Object[]) unproxify(sendMsg("_" + msg1, arg1, msg2, arg2, msg3, arg3));
    anArray = new GbjObject[numProxies = proxies.length];

    for (i = 0; i < numProxies; i++)
    {
	anArray[i] = proxify(proxies[i]);    
    }
    return anArray;
}

} // end class CfnToolsSupportImpl
