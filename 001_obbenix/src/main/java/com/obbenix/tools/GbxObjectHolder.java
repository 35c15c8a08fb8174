package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;

/**
 * One row of an inspector: a label (self, an instance-variable name or an index), the value
 * proxy, a named or indexed slot with its index and key object, and the value's class name.
 * Row 0 describes the object itself and carries the fetched and remote sizes used by "More".
 */
public class GbxObjectHolder {
    protected String label;
    protected GbjObject proxy;
    public String className;
    public boolean isNamedSlot;
    /** -1 for an indexed slot */
    public int namedSlot = -1;
    public int indexableSlot = -1;
    public GbjObject slotObject;
    /**
     * The constructor leaves both sizes at 0, and callers fill them in.
     */
    public int fetchedSize = 0;
    public int remoteSize = 0;

public GbxObjectHolder(String aLabel, GbjObject aValue, boolean isNamed, int slotIndex,
        GbjObject aSlotObject, String aClassName) {
    label = aLabel;
    proxy = aValue;
    isNamedSlot = isNamed;
    // Exactly one of namedSlot and indexableSlot is set. The other stays -1.
    if (isNamed) {
        namedSlot = slotIndex;
    } else {
        indexableSlot = slotIndex;
    }
    slotObject = aSlotObject;
    className = aClassName;
}
public GbjObject proxy() {
    return proxy;
}
public void proxy_(GbjObject aProxy) {
    proxy = aProxy;
}
/**
 * The label is the text shown in the inspector list.
 */
public String toString() {
    return label;
}
}
