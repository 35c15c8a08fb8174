package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;

/**
 * Describes one class: name, class proxy, version, size, metaclass proxy and, for hierarchy
 * lists, an indent level and the instance-variable names. The server's "size" slot is the number
 * of versions in the class's history.
 */
public class GbxClassHolder extends GbxHolder {
    protected int version = 0;
    protected int size = 0;
    protected int indentLevel = 0;
    protected String ivNames;
    protected GbjObject metaclass;

public GbxClassHolder(String aName, GbjObject aClass) {
    super(aName, aClass);
}
public GbxClassHolder(String aName, GbjObject aClass, int aVersion, int aSize, GbjObject aMetaclass) {
    super(aName, aClass);
    version = aVersion;
    size = aSize;
    metaclass = aMetaclass;
}
public GbxClassHolder(String aName, GbjObject aClass, int aVersion, int aSize, int indent,
        String instVarNames, boolean unused, GbjObject aMetaclass) {
    this(aName, aClass, aVersion, aSize, aMetaclass);
    indentLevel = indent;
    ivNames = instVarNames;
}
public GbjObject metaclass() {
    return metaclass;
}
public int numberOfVersions() {
    return size;
}
/**
 * The name, indented two spaces per hierarchy level, and its version where the class has several.
 */
public String displayString() {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < indentLevel; i++) s.append("  ");
    s.append(name);
    // The version is shown only when the history has more than one version. For example, indent 1,
    // name Foo, size 3 and version 2 give "  Foo [2]".
    return (size > 1 ? s.append(" [").append(version).append("]") : s).toString();
}
/**
 * The instance-variable names that follow the name in the hierarchy text.
 */
public String ivString() {
    // Two spaces separate the names from the class name; null or empty names give "".
    return (ivNames == null || ivNames.length() == 0) ? "" : "  " + ivNames;
}
public GbxClassHolder defaultCopy() {
    // The copy shares the class and metaclass proxies; false fills the unread flag.
    return new GbxClassHolder(name, proxy, version, size, indentLevel, ivNames, false, metaclass);
}
}
