/*
 * Carries out a message that the object server sends to an exported Java client object. execute
 * uses the receiver itself as the adapter if it is a GbjClientAdapter, or else asks the session
 * for one registered on its class or a superclass, and hands the full selector and arguments to
 * it. Without an adapter, it cuts the selector at its first colon and calls by reflection: first
 * with the arguments' own classes, then with primitive types for wrapper arguments, and last
 * through a few built-in selectors.
 */
package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

class GbxClientInterface {
Object receiver;
String selector;
GbjSession session;
Object[] args;
private static Logger log = GbjGciInterface.setupLogger(GbxClientInterface.class);


/**
 * the client interface is invoked upon receiving a callback - a Smalltalk
 * message sent to an exported client object.
 *
 */

protected GbxClientInterface(GbjSession _session, Object _receiver, String _selector, Object[] _args) {
    this.session = _session;
    this.receiver = _receiver;
    this.selector = _selector;
    this.args = _args;
}


/**
 * A count mismatch throws Error rather than GbjException.
 */
private void checkArgs (int n) {
    if (n != this.args.length)
        throw new Error("Unable to dispatch client message.  Expected " +
                n + " arguments but received " + this.args.length);
}


/**
 * strip a GemStone selector from its first colon (:) onwards
 */

private String getSelector(String sel) {
int i;

    // For example, "at:put:" becomes "at", and "size" stays "size".
    i = sel.indexOf(':');
    if (i == -1) return sel;
    return sel.substring(0, i);
}


/**
 * return a class that can be applied to getDeclaredMethod to acquire the
 * desired method to invoke.  This second stage allows methods declared
 * with primitive parameter types to be matched against wrapped arguments.
 */

private Class getArgClass(Object obj) {
    // A Java int parameter only matches int.class, so wrapper arguments are mapped to their
    // primitive types. Every wrapper is mapped in this pass and none in the first, so a method
    // that mixes a primitive and a wrapper parameter matches neither.
    if (obj instanceof Byte) return byte.class;
    if (obj instanceof Short) return short.class;
    if (obj instanceof Integer) return int.class;
    if (obj instanceof Character) return char.class;
    if (obj instanceof Boolean) return boolean.class;
    if (obj instanceof Long) return Long.TYPE;
    if (obj instanceof Double) return Double.TYPE;
    if (obj instanceof Float) return Float.TYPE;
    return obj.getClass();
}


private Object dispatchGemStoneMessage() throws Throwable {
Class cl;
Class[] clArg;
Method meth;
int i;

    clArg = new Class[this.args.length];
    for (i=0; i<clArg.length;i++) clArg[i] = this.args[i].getClass();
    try {
        cl = this.receiver.getClass();
        // getDeclaredMethod only finds methods declared on the receiver's own class, not inherited
        // ones.
        meth = cl.getDeclaredMethod(this.selector, clArg);
        return meth.invoke(this.receiver, this.args);
    } catch (NoSuchMethodException ex) {  //method doesn't take objects
        return this.dispatchGemStoneMessage2();
    } catch (InvocationTargetException ex) {
        // Unwrapping lets the caller report the client method's own exception rather than the
        // reflection wrapper.
        throw ex.getTargetException();
    }
}


private Object dispatchGemStoneMessage2() throws Throwable {
Class cl;
Class[] clArg;
Method meth;
int i;

    clArg = new Class[this.args.length];
    for (i=0; i<clArg.length;i++) clArg[i] = this.getArgClass(this.args[i]);
    try {
        cl = this.receiver.getClass();
        meth = cl.getDeclaredMethod(this.selector, clArg);
        return meth.invoke(this.receiver, this.args);
    } catch (NoSuchMethodException ex) {
        return this.dispatchBasicGemStoneMessage();
    } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
    }
}


private Object dispatchBasicGemStoneMessage() {

    if (this.selector.equals("=")) {
        this.checkArgs(1);
        // The argument is taken to be a GbjObject, and its cached Java value is compared.
        return new Boolean(this.receiver.equals(((GbjObject)args[0]).cachedValue()));
    }
    if (this.selector.equals("==")) {
        this.checkArgs(1);
        return new Boolean(this.receiver == ((GbjObject)args[0]).cachedValue());
    }
    if (this.selector.equals("getClass")) {
        this.checkArgs(0);
        return this.receiver.getClass();
    }
    if (this.selector.equals("hashCode")) {
        this.checkArgs(0);
        return new Integer(this.receiver.hashCode());
    }
    if (this.selector.equals("toString") ||
        this.selector.equals("printString")) {
        this.checkArgs(0);
        return this.receiver.toString();
    }
    // Colons in the selector are shown as underscores in the message.
    throw new Error("Client object does not understand: " +
            this.selector.replace(':', '_'));
}


public Object execute() throws Throwable {
GbjClientAdapter adapter;
Object ret;

    if (this.receiver instanceof GbjClientAdapter)
        adapter = (GbjClientAdapter)this.receiver;
    else adapter = this.session.findClientAdapter(this.receiver);
    if (adapter == null) {  //no adapter, dispatch to the receiver by reflection
        // Only the reflection path cuts the selector; an adapter gets the full selector, colons
        // included.
        this.selector = this.getSelector(this.selector);
        ret = this.dispatchGemStoneMessage();
    }
    else
        ret = adapter.dispatchGemStoneMessage(this.session,
            this.receiver, this.selector, this.args);
    return ret;
}


}  //end of class
