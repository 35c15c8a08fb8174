package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;

/**
 * One stack frame of a suspended server process (from stackInfoForProcess:toLevel:): the frame's
 * method, receiver, selector and protocol, the source range of the current step, and the names and
 * values of its arguments and temporaries, which the debugger inspects and evaluates in.
 */
public class GbxActivationHolder extends GbxMethodHolder {
    public GbjObject receiver;
    public GbjObject argsAndTempNames;
    public GbjObject argsAndTemps;

/**
 * The frame's print string comes twice (see GbxToolsSupportImpl.activationHoldersFor_maxLevels_);
 * the second one is the text of the list row.
 */
public GbxActivationHolder(String aPrintString, GbjObject method, String listString,
        GbjObject aClass, String className, GbjObject aReceiver, String selector,
        String category, int position, int endPosition, GbjObject argNames, GbjObject args) {
    // aPrintString is not passed on; the list row text stands as the holder's string, and the
    // start of the step's source range is passed as position.
    super(selector, method, aClass, className, listString, category, position, null);
    // The end of the step's source range is kept separately from its start.
    endPoint = endPosition;
    receiver = aReceiver;
    argsAndTempNames = argNames;
    argsAndTemps = args;
}
}
