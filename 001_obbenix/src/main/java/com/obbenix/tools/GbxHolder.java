package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;

/**
 * A list entry of the browsers that wraps one server proxy. Browsers match entries first by
 * identity and then by proxy equality (see GbjBrowser.holderFor_fromList_), so a selection
 * survives a reload of its list.
 */
public abstract class GbxHolder {
    protected String name;
    protected GbjObject proxy;

public GbxHolder(String aName, GbjObject aProxy) {
    name = aName;
    proxy = aProxy;
}
public String name() {
    return name;
}
public GbjObject proxy() {
    return proxy;
}
/**
 * Replaces the proxy in place, so the entry object, and with it a selection that matches by
 * identity, stays the same.
 */
public void proxy_(GbjObject aProxy) {
    proxy = aProxy;
}
/**
 * The text of the entry's list row.
 */
public String displayString() {
    return name;
}
/**
 * Lists render entries through toString, so subclasses change the row text by overriding
 * displayString.
 */
public String toString() {
    return displayString();
}
}
