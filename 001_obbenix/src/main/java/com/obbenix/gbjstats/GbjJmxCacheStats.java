/*
 * Exposes one GbjCacheStats as a read-only dynamic MBean. getMBeanInfo lists each name from
 * statNames as a Long attribute, and getAttribute reads the value through stats.get at the moment
 * of the call, so a client sees whatever the stats hold then. Writes and operations are refused,
 * and getAttributes gathers the readable names and drops the rest.
 */
package com.obbenix.gbjstats;

import com.obbenix.gbj.GbjSession;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * The MBean of one shared-cache process: one read-only attribute per stat name of its process
 * type, answering the value of the last sample. The monitor loop updates the stats in place.
 */
public class GbjJmxCacheStats implements DynamicMBean {
    GbjCacheStats stats;
    GbjSession session;

    public GbjJmxCacheStats(GbjCacheStats stats, GbjSession session) {
        this.stats = stats;
        this.session = session;
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        try {
            // stats.get signals an unknown name with IllegalArgumentException, which is turned
            // into the JMX not-found exception.
            return stats.get(attribute);
        } catch (IllegalArgumentException e) {
            throw new AttributeNotFoundException(attribute);
        }
    }

    public AttributeList getAttributes(String[] attributes) {
        AttributeList list = new AttributeList();
        // Unknown names are left out rather than failing the whole call, so asking for two names
        // of which one is unknown yields a list of one attribute.
        for (String name : attributes) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            } catch (AttributeNotFoundException e) {
            }
        }
        return list;
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName() + " is read-only");
    }

    public AttributeList setAttributes(AttributeList attributes) {
        // Nothing is writable, so the list of attributes actually set is always empty.
        return new AttributeList();
    }

    public Object invoke(String actionName, Object[] params, String[] signature)
        throws ReflectionException
    {
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }

    public MBeanInfo getMBeanInfo() {
        String[] names = stats.statNames();
        MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[names.length];
        for (int i = 0; i < names.length; ++i) {
            // The description is the stat name itself; each attribute is readable, not writable
            // and not an is-getter.
            attributes[i] = new MBeanAttributeInfo(names[i], "java.lang.Long", names[i],
                                                   true, false, false);
        }
        return new MBeanInfo(getClass().getName(),
                             stats.cacheTypeString() + " process " + stats.name,
                             attributes, null, new MBeanOperationInfo[0], null);
    }
}
