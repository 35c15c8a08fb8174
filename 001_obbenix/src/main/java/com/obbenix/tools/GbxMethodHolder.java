package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;

/**
 * A client-side description of one method, built from the flattened server arrays: selector,
 * compiled-method proxy, owning class and its name, protocol, the text of its list row and a
 * source range. A holder without a proxy carries its own sourceCode. Breakpoint holders also
 * carry the end of the break step and its step point.
 */
public class GbxMethodHolder extends GbxHolder {
    protected GbjObject remoteClass;
    protected String remoteClassName;
    protected String printString;
    protected String protocol;
    /**
     * Stays 0 unless the breakpoint constructor sets it.
     */
    protected int stepPoint = 0;
    /** 1-based start of the range to highlight in the source; -1 means none. */
    public int textPosition = -1;
    /** inclusive end of that range */
    public int endPoint = -1;
    public String sourceCode;

public GbxMethodHolder(String selector, GbjObject method) {
    // Sets only the selector and proxy. Every other field keeps its default: no range, no class
    // and step point 0.
    super(selector, method);
}
public GbxMethodHolder(String selector, GbjObject method, GbjObject aClass, String className,
        String aPrintString, String category, int position, String source) {
    super(selector, method);
    remoteClass = aClass;
    remoteClassName = className;
    printString = aPrintString;
    protocol = category;
    textPosition = position;
    sourceCode = source;
}
public GbxMethodHolder(String selector, GbjObject method, GbjObject aClass, String className,
        String aPrintString, String category, int position, int endPosition, int aStepPoint,
        String source) {
    // The breakpoint form adds the end of the range and the step point to the plain constructor.
    this(selector, method, aClass, className, aPrintString, category, position, source);
    endPoint = endPosition;
    stepPoint = aStepPoint;
}
/**
 * The selector is stored as the holder's name.
 */
public String selector() {
    return name;
}
public GbjObject remoteClass() {
    return remoteClass;
}
public String remoteClassName() {
    return remoteClassName;
}
public String protocol() {
    return protocol;
}
public int stepPoint() {
    return stepPoint;
}
/**
 * The server's print string when there is one, otherwise the selector.
 */
public String displayString() {
    return (printString == null) ? name : printString;
}
/**
 * A copy for another window, so that its selection changes do not touch this holder.
 */
public GbxMethodHolder defaultCopy() {
    // Copies every field. The proxy and class objects are shared by reference, not duplicated.
    return new GbxMethodHolder(name, proxy, remoteClass, remoteClassName, printString, protocol,
                               textPosition, endPoint, stepPoint, sourceCode);
}
}
