/*
 * Publishes the stone's system metrics and commands as one dynamic MBean. The constructor loads
 * the metric list and the command list once from the package's description files, and a missing
 * file leaves that list empty, so the bean then has no such attributes or operations. getAttribute
 * accepts only listed metric names and tries the stone stats before the cache monitor stats.
 * invoke runs a listed command's source with printit on the control session and returns its
 * answer.
 */
package com.obbenix.gbjstats;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjSession;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

/**
 * The MBean of the stone as a whole. Its attributes are the system metrics of
 * GbjJmxSystemStatInfo, read from the stats of the stone or, failing that, of the cache
 * monitor; its operations are the commands of GbjJmxCommandInfo, run by the control session.
 */
public class GbjJmxSystemStats implements DynamicMBean {
    GbjCacheStats stoneStats;
    GbjCacheStats spcmonStats;
    GbjSession controlSession;
    GbjJmxSystemStatInfo[] statInfo;
    GbjJmxCommandInfo[] commands;

    public GbjJmxSystemStats(GbjCacheStats stoneStats, GbjCacheStats spcmonStats,
                             GbjSession controlSession)
    {
        this.stoneStats = stoneStats;
        this.spcmonStats = spcmonStats;
        this.controlSession = controlSession;
        statInfo = GbjJmxSystemStatInfo.readSystemStatInfo();
        commands = GbjJmxCommandInfo.readCommandInfo();
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        // A linear scan of the listed names: a name the stats carry but the description file does
        // not list is still not found.
        for (GbjJmxSystemStatInfo info : statInfo) {
            if (info.name.equals(attribute)) {
                try {
                    // The stone stats are asked first, so a name both processes carry answers the
                    // stone's value; each IllegalArgumentException passes on to the next source,
                    // and a name neither knows falls through to the not-found exception.
                    return stoneStats.get(attribute);
                } catch (IllegalArgumentException e) {
                }
                try {
                    return spcmonStats.get(attribute);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        throw new AttributeNotFoundException(attribute);
    }

    public AttributeList getAttributes(String[] attributes) {
        AttributeList list = new AttributeList();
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
        return new AttributeList();
    }

    public Object invoke(String actionName, Object[] params, String[] signature)
        throws MBeanException, ReflectionException
    {
        for (GbjJmxCommandInfo command : commands) {
            if (command.name.equals(actionName)) {
                // The null check sits inside the match, so an unknown name is still reported as a
                // missing method even without a control session.
                if (controlSession == null) {
                    throw new MBeanException(new Exception("No control session: start the monitor with -u"));
                }
                try {
                    // Commands take no parameters; params and signature are ignored, and the
                    // answer of printit is the operation result.
                    return controlSession.printit(command.source);
                } catch (GbjException e) {
                    // Only the message of the failure is carried over, in a plain Exception.
                    throw new MBeanException(new Exception(e.getMessage()));
                }
            }
        }
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }

    public MBeanInfo getMBeanInfo() {
        MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[statInfo.length];
        for (int i = 0; i < statInfo.length; ++i) {
            // The category from the description file serves as the attribute description.
            attributes[i] = new MBeanAttributeInfo(statInfo[i].name, "java.lang.Long",
                                                   statInfo[i].category, true, false, false);
        }
        MBeanOperationInfo[] operations = new MBeanOperationInfo[commands.length];
        for (int i = 0; i < commands.length; ++i) {
            // The Smalltalk source is shown as the operation description; each operation is a
            // no-argument ACTION answering a String.
            operations[i] = new MBeanOperationInfo(commands[i].name, commands[i].source,
                                                   new MBeanParameterInfo[0], "java.lang.String",
                                                   MBeanOperationInfo.ACTION);
        }
        return new MBeanInfo(getClass().getName(), "Stone " + stoneStats.name,
                             attributes, null, operations, null);
    }
}
