package com.obbenix.tools;

import com.obbenix.gbj.GbjCollection;
import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjIterator;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

/**
 * GbxToolsSupportImpl is the class that implements the interface
 * defined by GbxToolsSupport.  This implementation sends its
 * messages to the (per session) tools interface object in the
 * GemStone session.
 *
 * @see #supportObjectForSession_
 * @see #getSession
 */
class GbxToolsSupportImpl
extends GbjObject
implements GbxToolsSupport
{
public GbxToolsSupportImpl() {
	super();
}
/**
 * Instances cannot be created from an oop value.
 *
 * @param oopValue long
 * @param aSession GbjSession
 */
GbxToolsSupportImpl(
		long oopValue, 
		GbjSession aSession) {
	// Every proxy of this class must come from the no-argument constructor; creating one from an
	// oop value always throws.
	throw new RuntimeException("GBJ30: logic error - cant create GbjObject based on oopValue");
}
//----------------------------------------------------------------------
//-- The class-side methods start here.

/**
 * Create a GbjObject representing the GbxToolsSupport in the specified
 * session.
 */
static com.obbenix.gbj.GbjObject supportObjectForSession_(
		com.obbenix.gbj.GbjSession aSession)
throws com.obbenix.gbj.GbjException
{
        // The session evaluates the expression and the result is cast to this class. If the
        // session answers some other proxy type, the cast throws ClassCastException.
        return (GbxToolsSupportImpl)aSession.doit("GbjToolsInterface new");
}

//-- GbxToolsSupport Interface Methods ------

/** 
 * Return the class of the given GbjObject.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject classFor_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("classFor:", aClass);      
}

/** 
 * Return the name of the class of the given GbjObject.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject classNameFor_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("classNameFor:", anObject);      
}

/**
 * Return the file-out string representation of the given class.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return String
 */
public String fileOutOfClass_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("fileOutClass:", aClass).stringValue();
}

/** 
 * Return the file-out string representation of the given method
 * and selector.
 *
 * @param aSelector java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String fileOutOfMethod_inClass_(
        java.lang.String aSelector, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("fileOutMethod:", aSelector, "inClass:", aClass).stringValue();
 }

/** 
 * Returns a String that is the result of filing out the given dictionary.
 * @param aDict com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String fileOutOfDictionary_(com.obbenix.gbj.GbjObject aDict)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("fileOutDict:", aDict).stringValue();
}

/** 
 * Returns an integer that is the remote size of the given object.
 * @param anObject com.obbenix.gbj.GbjObject
 * @return int
 */
public int remoteSizeOf_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("sizeOf:", anObject).intValue();
}

/**
 * Returns a GbjObject that is the class identified by the specified class name.
 *
 * @param aClassName java.lang.String
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject classNamed_(java.lang.String aClassName)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("classNamed:", aClassName);
}

/** 
 * Move the given class from the source dictionary to the given
 * destination dictionary.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @param fromDict com.obbenix.gbj.GbjObject
 * @param toDict com.obbenix.gbj.GbjObject
 */
public void moveClass_fromDict_toDict_(
        com.obbenix.gbj.GbjObject aClass, 
        com.obbenix.gbj.GbjObject fromDict, 
        com.obbenix.gbj.GbjObject toDict)
        throws com.obbenix.gbj.GbjException
{
        //-- Clear the cached entries.
        classInfoTable.put(fromDict, null);
        classInfoTable.put(toDict, null);

        sendMsg("moveClass:", aClass, "fromDict:", fromDict, "toDict:", toDict);
}

/**
 * Return an array of Strings that are the names of the dictionaries
 * in the current Gemstone session.
 *
 * @return java.lang.String[]
 */
public String[] dictionaryNames()
        throws com.obbenix.gbj.GbjException
{
        GbjCollection aCollection = (GbjCollection)sendMsg("dictionaryNames");
        return stringContentsOf_(aCollection);
}

/**
 * Returns true if the given object answers true to the question 
 * ``isObject: anObject aKindOf: SymbolDictionary.''
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return boolean
 */
public boolean isDictionary_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        // The SymbolDictionary class is looked up by name on every call, and the check runs
        // remotely.
        GbjObject dict = getSession().objectNamed("SymbolDictionary");
        return sendMsg("isObject:", anObject, "aKindOf:", dict).booleanValue();
}

/**
 * Returns true if the given collection includes the given 
 * element.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @param element com.obbenix.gbj.GbjObject
 * @return boolean
 */
public boolean collection_includes_(
        GbjObject anObject, 
        GbjObject element)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("doesCollection:", anObject, 
                       "include:", element).booleanValue();
}

/**
 * Remove the given class from the specified dictionary.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @param aDict com.obbenix.gbj.GbjObject
 */
public void removeClass_fromDict_(
        com.obbenix.gbj.GbjObject aClass, 
        com.obbenix.gbj.GbjObject aDict)
        throws com.obbenix.gbj.GbjException
{
        //-- Clear the cached entries.
        classInfoTable.put(aDict, null);

        sendMsg("removeClass:", aClass, "fromDict:", aDict);
}

/** 
 * Add the given protocol to the set of protocols
 * supported by this class.
 *
 * @param newProtocol java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 */
public void addProtocol_toClass_(
        java.lang.String newProtocol, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("addProtocol:", newProtocol, "toClass:", aClass);
}

/**
 * Rename the given protocol in the given class.
 *
 */

public void renameProtocol_to_inClass_(
        java.lang.String oldName, 
        java.lang.String newName, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("renameProtocol:",  oldName, "to:", newName, "class:", aClass);
}


/** 
 * Remove the given protocol from the given class.
 *
 * @param aProtocol java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 */
public void removeProtocol_fromClass_(
        java.lang.String aProtocol, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("removeProtocol:", aProtocol, "fromClass:", aClass);
}

/**
 * Return an array of Strings that are the selectors of the given class.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return String[]
 */
public String[] selectorsForClass_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        GbjCollection aProxy = (GbjCollection)
                sendMsg("selectorsForClass:", aClass);
        return stringContentsOf_(aProxy);
}

/** 
 * Return a String that is the protocol of the given selector 
 * in the specified class.
 *
 * @param aSelector java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String protocolForSelector_inClass_(
        java.lang.String aSelector, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        GbjObject aResult = sendMsg("protocolOfSelector:", aSelector, "inClass:", aClass);      
        return aResult.stringValue();
}


/** 
 * Return an array of GbxMethodHolders which represent the 
 * implementors of the specified selector.
 *
 * @param selector java.lang.String
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForImplementorsOf_(java.lang.String selector)
        throws com.obbenix.gbj.GbjException
{
        // Implementor info comes as six proxies per method: method, selector, class, class name,
        // print string and category. The position is passed as -1 because none is sent.
        GbjObject[] anArray = 
                proxiesForMessage_arg_("implementorInfoForSelector:",selector);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/6];
        for (int i = 0; i < anArray.length; i = i + 6) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                methods[i/6] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            -1,
                                            null);
        }
        return methods;
}


/** 
 * Return an array of GbxMethodHolders which represent the 
 * senders of the specified selector.
 *
 * @param selector java.lang.String
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForSendersOf_(java.lang.String selector)
        throws com.obbenix.gbj.GbjException
{
        // Sender info carries a seventh proxy, the position, so the stride is seven rather than
        // six.
        GbjObject[] anArray = 
                proxiesForMessage_arg_("senderInfoForSelector:",
                                       selector);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/7];
        for (int i = 0; i < anArray.length; i = i + 7) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                int position = anArray[i+6].intValue();
                methods[i/7] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            position,
                                            null);
        }
        return methods;
}


/** 
 * Return an array of GbxMethodHolders which represent the 
 * selectors that contain the provided substring.
 *
 * @param substring java.lang.String
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForSubstring_(java.lang.String substring)
        throws com.obbenix.gbj.GbjException
{
        // Same seven-proxy layout as the senders query, ending with a position.
        GbjObject[] anArray = 
                proxiesForMessage_arg_("substringSearch:", substring);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/7];
        for (int i = 0; i < anArray.length; i = i + 7) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                int position = anArray[i+6].intValue();
                methods[i/7] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            position,
                                            null);
        }
        return methods;
}


/** 
 * Return an array of GbxMethodHolders which represent the 
 * selectors that reference the provided symbol.
 *
 * @param aSymbol java.lang.String
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForReferencesTo_(java.lang.String aSymbol)
        throws com.obbenix.gbj.GbjException
{
        // Same seven-proxy layout as the senders query, ending with a position.
        GbjObject[] anArray = 
                proxiesForMessage_arg_("referencesTo:", aSymbol);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/7];
        for (int i = 0; i < anArray.length; i = i + 7) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                int position = anArray[i+6].intValue();
                methods[i/7] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            position,
                                            null);
        }
        return methods;
}


/** 
 * Return an array of GbxMethodHolders which represent the 
 * selectors that reference the provided instance variable.
 *
 * @param ivName java.lang.String
 * @param aProxy com.obbenix.gbj.GbjObject
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForRefsToInstVar_inClass_(
        java.lang.String ivName, 
        com.obbenix.gbj.GbjObject aProxy)
        throws com.obbenix.gbj.GbjException
{
        // Six proxies per method with no position, so -1 is passed to the holder.
        GbjObject[] anArray = 
                proxiesForMessage_arg_message_arg_("referencesToInstVar:",
                                                   ivName,
                                                   "startingClass:",
                                                   aProxy);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/6];
        for (int i = 0; i < anArray.length; i = i + 6) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                methods[i/6] =
                        new GbxMethodHolder(aSelector,
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            -1,
                                            null);
        }
        return methods;
}

/** 
 * Return an array of GbxMethodHolders which represent the 
 * selectors that reference the provided class variable.
 *
 * @param cvName java.lang.String
 * @param aProxy com.obbenix.gbj.GbjObject
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForRefsToClassVar_inClass_(java.lang.String cvName, com.obbenix.gbj.GbjObject aProxy)
        throws com.obbenix.gbj.GbjException
{
        // Six proxies per method with no position, so -1 is passed to the holder.
        GbjObject[] anArray = 
                proxiesForMessage_arg_message_arg_("referencesToClassVar:",
                                                   cvName, 
                                                   "startingClass:", 
                                                   aProxy);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/6];
        for (int i = 0; i < anArray.length; i = i + 6) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                methods[i/6] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            -1,
                                            null);
        }
        return methods;
}

/** 
 * Return an array of GbxMethodHolders which represent the 
 * selectors that reference the provided class.
 *
 * @param aProxy com.obbenix.gbj.GbjObject
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersForRefsToClass_(com.obbenix.gbj.GbjObject aProxy)
        throws com.obbenix.gbj.GbjException
{
        // Six proxies per method with no position, so -1 is passed to the holder.
        GbjObject[] anArray = 
                proxiesForMessage_arg_("referencesToClass:", aProxy);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/6];
        for (int i = 0; i < anArray.length; i = i + 6) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                methods[i/6] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            -1,
                                            null);
        }
        return methods;
}

/** 
 * Return an array of Strings that represent the selectors 
 * used in the message send of the given method in the given class.
 *
 * @param aSelector java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 * @return java.lang.String[]
 *      (aSelector class:aClass)
 */
public java.lang.String[] messagesInMethod_inClass_(
        java.lang.String aSelector, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        GbjCollection selectorsProxy = (GbjCollection)
                sendMsg("messagesIn:", aSelector, "class:", aClass);
        return stringContentsOf_(selectorsProxy);
}

/** 
 * Move the given method to the given protocol in the given class.
 *
 * @param aSelector java.lang.String
 * @param newProtocol java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 */
public void moveMethod_to_inClass_(
        java.lang.String aSelector, 
        java.lang.String newProtocol, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("moveMethod:", aSelector, "to:", newProtocol, 
                "inClass:", aClass);
}

/** 
 * Remove the method of the given selector from the given class.
 *
 * @param aSelector java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 */
public void removeMethod_fromClass_(
        java.lang.String aSelector, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("removeSelector:", aSelector, "fromClass:", aClass);
}

/**
 * Return information about the new class created by the specified
 * text.  The cached class information is cleared first.
 *
 * @param aString java.lang.String
 * @param oldClass com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject[]
 */
public com.obbenix.gbj.GbjObject[] acceptClassText_oldClass_(java.lang.String aString, com.obbenix.gbj.GbjObject oldClass)
        throws com.obbenix.gbj.GbjException
{
        //-- Clear the cached entries.
        classInfoTable = new java.util.HashMap<>();

        GbjObject infoProxy = 
                sendMsg("acceptClassText:", aString, 
                        "oldClass:", oldClass);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Return a String that is the comment of the given object.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String commentForClass_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("commentForClass:", aClass).stringValue();
}

//-- Instance variables start here.

private java.util.HashMap<GbjObject, GbjObject[]> classInfoTable = new java.util.HashMap<>();


//-- Implementation Methods for GbxToolsSupport Interface -----

/**
 * Return an array of GbxClassHolder objects that represent
 * the classes identified by the specified dictionary.
 */
public GbxClassHolder[] classHoldersFor_
	(GbjObject anObject)
	throws GbjException
{
	final int structSize = 5;
	GbjCollection classNamesProxy = 
            (GbjCollection)sendMsg("classNamesForDictionary:", anObject);
	// Class names come from a separate call and are matched to the info structures by position.
	// Both remote answers must therefore list the dictionaries' classes in the same order and
	// count.
	String[] classNames = stringContentsOf_(classNamesProxy);

	// The class info per dictionary is cached. moveClass, removeClass, acceptClassText and
	// resetClassOrganizer clear it so a later call refetches. Any other operation that changes a
	// dictionary's classes leaves a stale entry here until then.
	GbjObject[] classInfoProxies = classInfoTable.get(anObject);
	// A null entry means either never fetched or cleared by a put of null; both cases trigger a
	// fresh remote fetch.
	if (classInfoProxies == null) {
		classInfoProxies =
		proxiesForMessage_arg_("classInfoForDictionary:", anObject);
		classInfoTable.put(anObject, classInfoProxies);
	}

	// Each class contributes five consecutive proxies: class, an unused slot, version, size and
	// metaclass.
	GbxClassHolder[] holders = new GbxClassHolder[classInfoProxies.length/structSize];
	for (int i = 0; i < classInfoProxies.length; i = i + structSize) {
		GbjObject classProxy = classInfoProxies[i];
		// The name is taken from the names array rather than from slot i+1 of the info structure,
		// which is not read here.
		String className = classNames[i/structSize];
		int classVersion = classInfoProxies[i+2].intValue();
		int classSize = classInfoProxies[i+3].intValue();
		GbjObject metaclassProxy = classInfoProxies[i+4];
		holders[i/structSize] =
			new GbxClassHolder(className, classProxy,
				classVersion, classSize,
				metaclassProxy);
	}
	return holders;
}

/**
 * Return an array of GbxDictionaryHolder objects that represent the 
 * dictionaries in the current session.
 */
public GbxDictionaryHolder[] dictionaryHolders()
	throws GbjException
{
	// Two proxies per dictionary: the dictionary and then its name.
	GbjObject[] dictProxies = proxiesForMessage_("dictionaryInfo");
	GbxDictionaryHolder[] holders = new GbxDictionaryHolder[dictProxies.length/2];
	for (int i = 0; i < dictProxies.length; i = i + 2) {
		GbjObject dictProxy = dictProxies[i];
		String dictName = dictProxies[i+1].stringValue();
		holders[i/2] = new GbxDictionaryHolder(dictName, dictProxy);
	}
	return holders;
}

/** 
 * Return an array of GbxMethodHolders which represent the 
 * methods of the given class in the specified method category.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @param aProtocol java.lang.String
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersFor_inProtocol_(
        com.obbenix.gbj.GbjObject anObject, 
        java.lang.String aProtocol)
        throws com.obbenix.gbj.GbjException
{
        GbjObject[] selectorProxies = 
                proxiesForMessage_arg_message_arg_("selectorsIn:",
                                                   aProtocol,
                                                   "class:",
                                                   anObject);
        // One proxy per selector; the holders carry only the selector name.
        GbxMethodHolder[] holders = new GbxMethodHolder[selectorProxies.length];
        for (int i = 0; i < selectorProxies.length; i++) {
                String selectorName = selectorProxies[i].stringValue();
                holders[i] = new GbxMethodHolder(selectorName, null);
        }
        return holders; 
}

/**
 * Return an array of GbxMethodHolder objects that represent the 
 * methods of the given class in the specified protocol.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @param aProtocol java.lang.String
 * @param aLevel int
 * @return GbxMethodHolder[]
 *      
 */
public GbxMethodHolder[] methodHoldersFor_inProtocol_toLevel_(GbjObject anObject, java.lang.String aProtocol, int aLevel)
        throws com.obbenix.gbj.GbjException
{
        // Six proxies per method, the same layout as the implementors query.
        GbjObject[] anArray = 
                proxiesForMessage_arg_message_arg_message_arg_(
                        "methodInfoForClass:",
                        anObject, 
                        "inProtocol:", 
                        aProtocol, 
                        "toLevel:", 
                        aLevel);
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/6];
        for (int i = 0; i < anArray.length; i = i + 6) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                methods[i/6] =
                        new GbxMethodHolder(aSelector, 
                                            method,
                                            aClass,
                                            className, 
                                            printString,
                                            category,
                                            -1,
                                            null);
        }
        return methods;
}

/**
 * Return an array of Strings that identify the protocols of the 
 * specified object.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return java.lang.String[]
 *      
 */
public java.lang.String[] protocolHoldersFor_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        GbjObject[] protocolProxies = 
                proxiesForMessage_arg_("protocolNamesInClass:", anObject);
        String[] holders = new String[protocolProxies.length];
        for (int i = 0; i < protocolProxies.length; i++) {
		String protocolName = protocolProxies[i].stringValue();
                holders[i] = protocolName;
        }
        return holders; 
}

/**
 * Return an array of Strings that identify the protocols of the 
 * specified object.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @param aLevel int
 * @return java.lang.String[]
 *      
 */
public java.lang.String[] protocolHoldersFor_toLevel_(
        com.obbenix.gbj.GbjObject anObject, int aLevel)
        throws com.obbenix.gbj.GbjException
{
        GbjObject[] protocolProxies = 
                proxiesForMessage_arg_message_arg_("protocolNamesInClass:", 
                                                   anObject, 
                                                   "toLevel:", 
                                                   aLevel);
        String[] holders = new String[protocolProxies.length];
        for (int i = 0; i < protocolProxies.length; i++) {
		String protocolName = protocolProxies[i].stringValue();
                holders[i] = protocolName;
        }
        return holders; 
}

/**
 * Return the GbxDictionaryHolder associated with the specified object.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return GbxDictionaryHolder
 *      
 */
public GbxDictionaryHolder dictionaryHolderFor_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        GbjObject[] elements = 
                proxiesForMessage_arg_("dictionaryInfoForClass:", anObject);
	// An empty answer means the class is in no dictionary, and null is returned. Otherwise the
	// name comes first and the dictionary proxy second, the reverse of the order used by
	// dictionaryInfo.
	if (elements.length == 0) return null;
        String dictName = elements[0].stringValue();
        GbjObject dictProxy = elements[1];
        return new GbxDictionaryHolder(dictName, dictProxy);
}

/** 
 * Create a new dictionary with the specified name at the 
 * specified position and return the resulting object.
 *
 * @param aString java.lang.String
 * @param index int
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject addDict_at_(
        java.lang.String aString, 
        int index)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("addDict:", aString, "at:", Integer.valueOf(index));
}

/** 
 * Rename the specified dictionary with the provided name.
 *
 * @param aDictionary com.obbenix.gbj.GbjObject
 * @param aString java.lang.String
 * @return boolean
 */
public boolean renameDictionary_as_(
        com.obbenix.gbj.GbjObject aDictionary, 
        java.lang.String aString)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("renameDict:", aDictionary, "as:", 
                                    aString).booleanValue();
}

/** 
 * Remove the specified dictionary from the current session.
 *
 * @param aProxy com.obbenix.gbj.GbjObject
 */
public void removeDictionary_(com.obbenix.gbj.GbjObject aProxy)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("removeDict:", aProxy);
}

/** 
 * Return a String that represents the class definition of the 
 * given GbjObject.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String classDefinitionFor_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("definitionForClass:", anObject).stringValue();
}

/** 
 * Return a string that represents the the source code 
 * associated with the specified selector in the given class.
 *
 * @param selector java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String sourceCodeAt_inClass_(
        java.lang.String selector, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("sourceCodeAt:", selector, 
			    "inClass:", aClass).stringValue();
}

/**
 * Compile the specified source, classifying it in the specified 
 * protocol belonging to the specified class.
 *
 * @param source java.lang.String
 * @param aProtocol java.lang.String
 * @param aClass com.obbenix.gbj.GbjObject
 * @return java.util.Vector
 * [noError, object, string, string] on success,
 * [noError, errorMessage, errorPosition] on failure
 */
public java.util.Vector compile_classified_class_(
        java.lang.String source, 
        java.lang.String aProtocol, 
        com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
	java.util.Vector aVector = new java.util.Vector();
        GbjObject[] result =
                proxiesForMessage_arg_message_arg_message_arg_(
                        "compile:", 
                        source, 
                        "class:", 
                        aClass, 
                        "category:", 
                        aProtocol);
        // The first element decides the shape of the result. On success three more entries are
        // used: the compiled object and two strings. On failure there are two: the error message
        // and its position as an Integer.
        boolean noError = result[0].booleanValue();
        aVector.addElement(Boolean.valueOf(noError));
        if (noError) {
                aVector.addElement(result[1]);
                aVector.addElement(result[2].stringValue());
                aVector.addElement(result[3].stringValue());
        }
        else {
                aVector.addElement(result[1].stringValue());
                aVector.addElement(Integer.valueOf(result[2].intValue()));
        }
        return aVector;
}

/**
 * Return an array of GbxClassHolder objects that represent the class 
 * hierarchy of the given class.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return GbxClassHolder[]
 *      
 */
public GbxClassHolder[] classHierarchyHoldersFor_(
        com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
	final int structSize = 7;
	// Seven proxies per class here: class, name, version, size, indent level, instance variable
	// names and metaclass.
	GbjObject[] classInfoProxies = 
		proxiesForMessage_arg_("hierarchyListForClass:", anObject);
	GbxClassHolder[] holders = new GbxClassHolder[classInfoProxies.length/structSize];
	for (int i = 0; i < classInfoProxies.length; i = i + structSize) {
		GbjObject classProxy = classInfoProxies[i];
		String className = classInfoProxies[i+1].stringValue();
		int classVersion = classInfoProxies[i+2].intValue();
		int classSize = classInfoProxies[i+3].intValue();
		int indentLevel = classInfoProxies[i+4].intValue();
		String ivNames = classInfoProxies[i+5].stringValue();
		GbjObject metaclassProxy = classInfoProxies[i+6];
		holders[i/structSize] =
			new GbxClassHolder(className, classProxy,
				classVersion, classSize,
				indentLevel, ivNames, false,
				metaclassProxy);
	}
	return holders;
}

/** 
 * Return an object that represents the class history of the 
 * given class.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject classHistoryFor_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("classHistoryFor:", aClass);
}

/** 
 * Return the dictionary in which the given class can be found.
 *
 * @param aClassProxy com.obbenix.gbj.GbjObject
 * @return GbxDictionaryHolder
 *      
 */
public GbxDictionaryHolder dictionaryForClass_(com.obbenix.gbj.GbjObject aClassProxy)
        throws com.obbenix.gbj.GbjException
{
        GbjObject[] info = 
                proxiesForMessage_arg_("dictionaryInfoForClass:", aClassProxy);
	// Same layout as dictionaryHolderFor_: empty gives null, otherwise the name and then the
	// dictionary.
	if (info.length == 0) return null;
        return new GbxDictionaryHolder(info[0].stringValue(), info[1]);
}

/**
 * Return an array of GbxClassHolder objects that represent the 
 * versions of the given class as returned by the history.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return GbxClassHolder[]
 *      
 */
public GbxClassHolder[] classVersionHoldersFor_(
        com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
	final int structSize = 5;
	// Five proxies per version: class, name, version, size and metaclass.
	GbjObject[] classInfoProxies = 
		proxiesForMessage_arg_("classVersionInfoForHistory:", anObject);
	GbxClassHolder[] holders = new GbxClassHolder[classInfoProxies.length/structSize];
	for (int i = 0; i < classInfoProxies.length; i = i + structSize) {
		GbjObject classProxy = classInfoProxies[i];
		String className = classInfoProxies[i+1].stringValue();
		int classVersion = classInfoProxies[i+2].intValue();
		int classSize = classInfoProxies[i+3].intValue();
		GbjObject metaclassProxy = classInfoProxies[i+4];
		holders[i/structSize] =
			new GbxClassHolder(className, classProxy,
				classVersion, classSize,
				metaclassProxy);
	}
	return holders;
}

/** 
 * Return a String that is the source for the given object.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String sourceStringFor_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("sourceStringFor:", anObject).stringValue();
}

/**
 * Return an array of GbxActivationHolder objects that represent the 
 * current stack activation in the specified process.
 *
 * @param aProcess com.obbenix.gbj.GbjObject
 * @param maxLevels int
 * @return GbxActivationHolder[]
 *      
 */
public GbxActivationHolder[] activationHoldersFor_maxLevels_(
        com.obbenix.gbj.GbjObject aProcess, int maxLevels)
        throws com.obbenix.gbj.GbjException
{
        // The reply is flattened into eleven proxies per stack frame, read in the fixed order
        // below.
        GbjObject exceptionInfoProxy =
                sendMsg("stackInfoForProcess:", aProcess, "toLevel:", 
                        Integer.valueOf(maxLevels));
        GbjObject[] exceptionInfoProxies =
                new GbjIterator(exceptionInfoProxy).remainingElements();
        GbxActivationHolder[] holders =
                new GbxActivationHolder[exceptionInfoProxies.length/11];
        for (int i = 0; i < exceptionInfoProxies.length; i = i + 11) {
                String aPrintString = exceptionInfoProxies[i].stringValue();
                GbjObject aMethod = exceptionInfoProxies[i+1];
                GbjObject aClass = exceptionInfoProxies[i+2];
                String className = exceptionInfoProxies[i+3].stringValue();
                GbjObject receiver = exceptionInfoProxies[i+4];
                String aSelector = exceptionInfoProxies[i+5].stringValue();
                String aProtocol = exceptionInfoProxies[i+6].stringValue();
                int textPosition = exceptionInfoProxies[i+7].intValue();
                int endPoint = exceptionInfoProxies[i+8].intValue();
                GbjObject argNames = exceptionInfoProxies[i+9];
                GbjObject args = exceptionInfoProxies[i+10];
                // The print string is passed twice, once as the first argument and once after the
                // method.
                holders[i/11] =
                        new GbxActivationHolder(aPrintString,
                                                aMethod, aPrintString,
                                                aClass, className, 
                                                receiver, aSelector, 
                                                aProtocol, textPosition, 
                                                endPoint, argNames, args);
        }
        return holders;
}

/** 
 * Return a String that represents the printString of the 
 * given GbjObject.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String printStringFor_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("printStringFor:", anObject).stringValue();
}

/** 
 * Return an array of GbxObjectHolder objects that represent the 
 * representation of the given GbjObject.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @param max int
 * @return GbxObjectHolder[]
 *      
 */
public GbxObjectHolder[] objectHoldersFor_maxObjects_(
        com.obbenix.gbj.GbjObject anObject, int max)
        throws com.obbenix.gbj.GbjException
{
	GbjObject objectInfoProxy =
                sendMsg("objectInfoFor:", anObject, "max:",Integer.valueOf(max));
        GbjObject[] objectInfoProxies =
                new GbjIterator(objectInfoProxy).remainingElements();
        GbxObjectHolder[] holders =
                new GbxObjectHolder[objectInfoProxies.length/5];

	//-- The response is laid out as: a five-object structure describing
	//-- the object itself, the number of named instance variables followed
	//-- by one five-object structure per named instance variable, the
	//-- indexed size followed by one five-object structure per indexed
	//-- slot, and finally the remote size of the object.

	int slotIndex = objectInfoProxies[0].intValue();
	GbjObject slotObject = objectInfoProxies[1];
	String aString = objectInfoProxies[2].stringValue();
	GbjObject objProxy = objectInfoProxies[3];
	String className = objectInfoProxies[4].stringValue();
	holders[0] =
		new GbxObjectHolder(aString, objProxy, true, 
					slotIndex, slotObject, className);
	// Kept so the indexed size and remote size can be recorded on the self holder after the slot
	// loops have reused the local variables.
	GbxObjectHolder selfHolder = holders[0];

	//-- Now handle the named instance variables.
	int namedSize = objectInfoProxies[5].intValue();
	// Index just past the named slots: the self structure fills 0..4, the count sits at 5, and
	// each named slot takes five objects. With 3 named slots the slots fill 6..20 and the indexed
	// size sits at 21.
	int lastNamedIndex = (namedSize*5 + 6);
	for (int i = 6; i < lastNamedIndex; i = i + 5) {
		slotIndex = objectInfoProxies[i].intValue();
		slotObject = objectInfoProxies[i+1];
		aString = objectInfoProxies[i+2].stringValue();
		objProxy = objectInfoProxies[i+3];
		className = objectInfoProxies[i+4].stringValue();
		// Slot structures start at 6, 11, 16 and so on, so i/5 gives 1, 2, 3: the holder index
		// after the self holder at 0.
		holders[i/5] =
			new GbxObjectHolder(aString, objProxy, true, 
						slotIndex, slotObject, className);
	}

	//-- Now store the size of the indexed object and iterate over the 
	//-- unnamed instance variables.
	int idxSize = objectInfoProxies[lastNamedIndex].intValue();
	selfHolder.fetchedSize = idxSize;
	// The loop stops before the last element, which holds the remote size rather than a slot
	// structure.
	for (int i = lastNamedIndex + 1; i < objectInfoProxies.length - 1; i = i + 5) {
		slotIndex = objectInfoProxies[i].intValue();
		slotObject = objectInfoProxies[i+1];
		aString = objectInfoProxies[i+2].stringValue();
		objProxy = objectInfoProxies[i+3];
		className = objectInfoProxies[i+4].stringValue();
		// The indexed structures start at lastNamedIndex + 1, which is two past a multiple of five
		// (5n + 6 + 1 = 5(n+1) + 2). So i/5 continues the holder numbering after the named slots
		// without a gap. The two count entries and the remote size make up three extra elements,
		// and this is why the length/5 array has room.
		holders[i/5] =
			new GbxObjectHolder(aString, objProxy, false, 
						slotIndex, slotObject, className);
	}

	//-- And finally, save the remote size of the objectHolder.
	selfHolder.remoteSize = objectInfoProxies[objectInfoProxies.length - 1].intValue();

        return holders;
}

/**
 * This method accepts a collection of names and a collection of values, and
 * returns an array of objectHolders, with the values matching up to the names.
 */
public GbxObjectHolder[] objectHoldersForNames_values_(GbjObject names, GbjObject values) 
	throws com.obbenix.gbj.GbjException {

	GbjObject objectInfoProxy =
                sendMsg("objectInfoForNames:", names, "values:", values);
        GbjObject[] objectInfoProxies =
                new GbjIterator(objectInfoProxy).remainingElements();
        // Each holder consumes five proxies, so a response whose length is not a multiple of five
        // would index past the end in the loop.
        GbxObjectHolder[] holders =
                new GbxObjectHolder[objectInfoProxies.length/5];

	//-- The response is a sequence of structures, each made up of
	//-- five consecutive objects.

	for (int i = 0, len = objectInfoProxies.length; i < len; i = i + 5) {
		// Layout of each structure: slot index, slot object, print string, object proxy, class
		// name.
		int slotIndex = objectInfoProxies[i].intValue();
		GbjObject slotObject = objectInfoProxies[i+1];
		String aString = objectInfoProxies[i+2].stringValue();
		GbjObject objProxy = objectInfoProxies[i+3];
		String className = objectInfoProxies[i+4].stringValue();
		holders[i/5] =
			new GbxObjectHolder(aString, objProxy, true, 
						slotIndex, slotObject, className);
	}
	return holders;
}

/**
 * Return an array of objects that represent the class and several 
 * of its components.  
 *
 * @param aClassName java.lang.String
 * @return GbjObject[]
 *      
 */
public GbjObject[] infoForClassNamed_(java.lang.String aClassName)
        throws com.obbenix.gbj.GbjException
{
        GbjObject infoProxy = sendMsg("infoForClassNamed:", aClassName);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Return aString that is the name of receiver.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String nameOf_(com.obbenix.gbj.GbjObject anObject)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("nameOf:", anObject).stringValue();
}

/** 
 * Returns the class which is in aClass.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject thisClass_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("thisClass:", aClass);
}

/**
 * Return the object at the specified index.
 *
 * @param anObject com.obbenix.gbj.GbjObject
 * @param index int
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject at_(com.obbenix.gbj.GbjObject anObject, int index)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("object:", anObject, "at:", Integer.valueOf(index));
}

/**
 * File in the specified String.
 *
 * @param aString java.lang.String
 */
public void fileInString_(String aString) throws com.obbenix.gbj.GbjException{

	sendMsg("fileInString:", aString);

}

/** 
 * Return an array of Strings that are all of the Smalltalk symbols that 
 * matches the specified ``like expression.''
 *
 * @param sel java.lang.String
 * @return java.lang.String[]
 */
public java.lang.String[] symbolsMatching_(java.lang.String sel)
        throws com.obbenix.gbj.GbjException
{
        GbjCollection selectorCollectionProxy = (GbjCollection)
                sendMsg("symbolsMatching:", sel);
        return stringContentsOf_(selectorCollectionProxy);
}

/** 
 * Returns an Array of Strings containing names of classes that match
 * aClassName.
 *
 * @param aClassName java.lang.String
 * @return java.lang.String[]
 */
public java.lang.String[] classNamesMatching_(java.lang.String aClassName)
        throws com.obbenix.gbj.GbjException
{
        GbjCollection classCollectionProxy = (GbjCollection)
                sendMsg("classNamesMatching:", aClassName);
        return stringContentsOf_(classCollectionProxy);
}

/** 
 * Return an array of String objects that are the contents of the 
 * given collection.  The collection is packed remotely into a single
 * String whose first two characters hold the number of strings,
 * followed by the strings, each terminated by a zero character.
 *
 * @param collectionProxy GbjCollection
 * @return java.lang.String[]
 */
public String[] stringContentsOf_(
                   GbjCollection collectionProxy)
{
        // One remote call packs the whole collection into a single String, so reading the contents
        // does not fetch each element separately.
        String packed = sendMsg("packStrings:", collectionProxy).stringValue();

	//-- Extract the size
	int size = (256 * (int)packed.charAt(0)) + (int)packed.charAt(1);
        String[] anArray = new String[size];

	//-- Now iterate over the strings.

	int start = 2;
        for (int i = 0; i < size; i++) {
		// Each string ends at the next zero character. If one is absent, indexOf returns -1 and
		// substring throws, so the packed form must terminate every entry, including the last.
		int end = packed.indexOf(0, start);
		String name = packed.substring(start, end);
                anArray[i] = name;
		// Skip past the terminator so the next search starts at the following string's first
		// character.
		start = end+1;
	}
        return anArray;
}

/** 
 * Evaluate the specified string, passing in the provided context,
 * names, values, and printing flag.  Return the result of the
 * evaluation.
 *
 * @param aString java.lang.String
 * @param context com.obbenix.gbj.GbjObject
 * @param names com.obbenix.gbj.GbjObject
 * @param values com.obbenix.gbj.GbjObject
 * @param aBoolean boolean
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject evaluate_inContext_names_values_printing_(
        java.lang.String aString,
        com.obbenix.gbj.GbjObject context,
        com.obbenix.gbj.GbjObject names,
        com.obbenix.gbj.GbjObject values,
        boolean aBoolean)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("evaluate:", aString, 
                       "inContext:", context,
                       "names:", names, 
                       "values:", values, 
                       "printing:", Boolean.valueOf(aBoolean));
}

/** 
 * Return a String that is the source code for the provided method.
 *
 * @param aMethod com.obbenix.gbj.GbjObject
 * @return java.lang.String
 */
public java.lang.String sourceCodeForMethod_(com.obbenix.gbj.GbjObject aMethod)
        throws com.obbenix.gbj.GbjException
{
        // Sends the same remote message as sourceStringFor_.
        return sendMsg("sourceStringFor:", aMethod).stringValue();
}

/** 
 * Tell the class organizer to reset itself.
 */
public void resetClassOrganizer()
        throws com.obbenix.gbj.GbjException
{
        classInfoTable = new java.util.HashMap<>();
        sendMsg("resetClassOrganizer");
}

/** 
 * Return an array of information items about the given errorArray.
 *
 * @param errorArray com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject[]
 */
public com.obbenix.gbj.GbjObject[] errorInfoFrom_(com.obbenix.gbj.GbjObject errorArray)
        throws com.obbenix.gbj.GbjException
{
        GbjObject infoProxy = sendMsg("errorInfoFrom:", errorArray);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Return the instances of the given class.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @return GbjObject
 */
public com.obbenix.gbj.GbjObject instancesOf_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("instancesOf:", aClass);
}

/** 
 * Migrate instances of the given fromClass to the specified toClass.
 *
 * @param fromClass com.obbenix.gbj.GbjObject
 * @param toClass com.obbenix.gbj.GbjObject
 */
public void migrateInstancesOf_to_(com.obbenix.gbj.GbjObject fromClass, com.obbenix.gbj.GbjObject toClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("migrateInstancesOf:", fromClass, "to:", toClass);
}

/** 
 * Remove the given class from the class history.
 */
public void removeFromClassHistory_(com.obbenix.gbj.GbjObject aClass)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("removeFromClassHistory:", aClass);
}

/** 
 * Make aClass a version of targetClass.
 * Return the boolean result of the remote call.
 *
 * @param aClass com.obbenix.gbj.GbjObject
 * @param targetClass com.obbenix.gbj.GbjObject
 * @return boolean
 */
public boolean makeClass_aVersionOf_(com.obbenix.gbj.GbjObject aClass, com.obbenix.gbj.GbjObject targetClass)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("makeClass:", aClass, 
                       "aVersionOf:", targetClass).booleanValue();
}

/**
 * Return an object that contains a collection of the
 * session transaction conflicts.
 */
public GbjObject transactionConflicts()
        throws GbjException
{
	String aClause = "System transactionConflicts";
	// Evaluated with no context, names or values, and with printing off.
	return evaluate_inContext_names_values_printing_(
			aClause, null, null, null, false);
}

/** 
 * Store the given GbjObject at the specified index in an object or
 * at the specified key (which is a GbjObject).
 * The Smalltalk message is:  storeObject: slotObject
 * intoObject: anObject atIndex: slot atKey: aKey
 * isNamedSlot:  isNamedSlot.
 *
 * @param slotObject com.obbenix.gbj.GbjObject
 * @param anObject com.obbenix.gbj.GbjObject
 * @param slot int
 * @param aKey com.obbenix.gbj.GbjObject
 * @param isNamedSlot boolean
 */
public void storeObject_intoObject_atIndex_atKey_isNamedSlot_(
        com.obbenix.gbj.GbjObject slotObject, 
	com.obbenix.gbj.GbjObject anObject, 
	int slot, 
	com.obbenix.gbj.GbjObject aKey, 
	boolean isNamedSlot)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("storeObject:", slotObject, "intoObject:", anObject, 
                "atIndex:", Integer.valueOf(slot), "atKey:", aKey, 
		"isNamedSlot:", Boolean.valueOf(isNamedSlot));
}

/**
 * Return an array of Strings that are the names of the 
 * instance variables of the specified class.
 *
 * @param classObject com.obbenix.gbj.GbjObject
 * @return java.lang.String[]
 */
public String[] instVarNamesInClass_(com.obbenix.gbj.GbjObject classObject)
	throws com.obbenix.gbj.GbjException{
        GbjCollection aCollection = (GbjCollection)
                sendMsg("instVarNamesInClass:", classObject);
        return stringContentsOf_(aCollection);
}

/**
 * Return an array of Strings that are the names of the 
 * class variables of the specified class.
 *
 * @param classObject com.obbenix.gbj.GbjObject
 * @return java.lang.String[]
 */
public String[] classVarNamesInClass_(com.obbenix.gbj.GbjObject classObject)
	throws com.obbenix.gbj.GbjException{
        GbjCollection aCollection = (GbjCollection)
                sendMsg("classVarNamesInClass:", classObject);
        return stringContentsOf_(aCollection);
}

/*---------------------------------------------------
	Helper Methods
---------------------------------------------------*/

/**
 * Return the elements of the collection returned by sending 
 * the message to the receiver.
 *
 * @param msg java.lang.String
 * @return com.obbenix.gbj.GbjObject[]
 */
public GbjObject[] proxiesForMessage_(java.lang.String msg)
        throws com.obbenix.gbj.GbjException
{
        GbjObject infoProxy = sendMsg(msg);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Return the elements of the collection returned by sending 
 * the message to the receiver.
 *
 * @param msg java.lang.String
 * @param arg java.lang.Object
 * @return com.obbenix.gbj.GbjObject[]
 */
public GbjObject[] proxiesForMessage_arg_(java.lang.String msg, java.lang.Object arg)
        throws com.obbenix.gbj.GbjException
{
        GbjObject infoProxy = sendMsg(msg, arg);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Return the elements of the collection returned by sending 
 * the messages to the receiver.
 *
 * @param msg1 java.lang.String
 * @param arg1 java.lang.Object
 * @param msg2 java.lang.String
 * @param arg2 java.lang.Object
 * @return com.obbenix.gbj.GbjObject[]
 */
public GbjObject[] proxiesForMessage_arg_message_arg_(
        java.lang.String msg1, 
        java.lang.Object arg1, 
        java.lang.String msg2, 
        java.lang.Object arg2)
        throws com.obbenix.gbj.GbjException
{
        GbjObject infoProxy = sendMsg(msg1, arg1, msg2, arg2);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Return the elements of the collection returned by sending 
 * the messages to the receiver.
 *
 * @param msg1 java.lang.String
 * @param arg1 java.lang.Object
 * @param msg2 java.lang.String
 * @param arg2 java.lang.Object
 * @param msg3 java.lang.String
 * @param arg3 java.lang.Object
 * @return com.obbenix.gbj.GbjObject[]
 */
public GbjObject[] proxiesForMessage_arg_message_arg_message_arg_(
        java.lang.String msg1, 
        java.lang.Object arg1, 
        java.lang.String msg2, 
        java.lang.Object arg2, 
        java.lang.String msg3, 
        java.lang.Object arg3)
        throws com.obbenix.gbj.GbjException
{
        GbjObject infoProxy = sendMsg(msg1, arg1, msg2, arg2, msg3, arg3);
        return new GbjIterator(infoProxy).remainingElements();
}

/** 
 * Prune the stack of the given process to the given level.
 *
 * @param aProcess com.obbenix.gbj.GbjObject
 * @param aLevel int
 */
public void trimStackOf_toLevel_(com.obbenix.gbj.GbjObject aProcess, int aLevel)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("trimStackOf:", aProcess, "toLevel:", 
                       Integer.valueOf(aLevel));
}

/** 
 * Continue the given process and return the resulting process.
 *
 * @param aProcess com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject continueProcess_(com.obbenix.gbj.GbjObject aProcess)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("continueProcess:", aProcess);
}

/** 
 * Step over the next instruction in the given process and return
 * the resulting process.
 *
 * @param aProcess com.obbenix.gbj.GbjObject
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject stepOverInProcess_(com.obbenix.gbj.GbjObject aProcess)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("stepOverInProcess:", aProcess);
}

/** 
 * Step over the next instruction in the given process in the stack
 * frame aLevel and return the resulting process.
 *
 * @param aProcess com.obbenix.gbj.GbjObject
 * @param aLevel int
 * @return com.obbenix.gbj.GbjObject
 */
public com.obbenix.gbj.GbjObject stepOverInProcess_inFrame_(com.obbenix.gbj.GbjObject aProcess, int aLevel)
        throws com.obbenix.gbj.GbjException
{
        return sendMsg("stepOverInProcess:", aProcess,"inFrame:",
                       Integer.valueOf(aLevel));
}


/** 
 * Step into the next instruction with the given process.
 *
 * @param aProcess com.obbenix.gbj.GbjObject
 */
public void stepIntoInProcess_(com.obbenix.gbj.GbjObject aProcess)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("stepIntoInProcess:", aProcess);
}

/** 
 * Set a breakpoint in aMethod at the specified position within
 * that method.
 *
 * @param aMethod com.obbenix.gbj.GbjObject
 * @param position int
 */
public void setBreakIn_at_(com.obbenix.gbj.GbjObject aMethod, int position)
        throws com.obbenix.gbj.GbjException
{
        sendMsg("setBreakIn:", aMethod, "at:", Integer.valueOf(position));
}

/**
 * Create an array of all break points.
 */
public GbxMethodHolder[] methodHoldersForBreakpoints()
	throws GbjException
{
        // Breakpoint info uses nine proxies per entry: the six common fields followed by position,
        // end position and step point.
        GbjObject[] anArray = proxiesForMessage_("breakpointInfo");
        GbxMethodHolder[] methods = new GbxMethodHolder[anArray.length/9];
        for (int i = 0; i < anArray.length; i = i + 9) {
		GbjObject method = anArray[i];
                String aSelector = anArray[i+1].stringValue();
		GbjObject aClass = anArray[i+2];
                String className = anArray[i+3].stringValue();
                String printString = anArray[i+4].stringValue();
                String category = anArray[i+5].stringValue();
                int position = anArray[i+6].intValue();
                int endPosition = anArray[i+7].intValue();
                int stepPoint = anArray[i+8].intValue();

                methods[i/9] =
			new GbxMethodHolder(aSelector, method,
				aClass,	className, printString, category, 
				position, endPosition, stepPoint,
				null);
        }
        return methods;
}

/**
 * Remove all breakpoints.
 */
public void removeAllBreaks()
	throws GbjException
{
	sendMsg("removeAllBreaks");
}

/**
 * Enable all breakpoints.
 *
 * @see #disableAllBreaks
 */
public void enableAllBreaks()
	throws GbjException
{
	sendMsg("enableAllBreaks");
}

/**
 * Disable all breakpoints.
 *
 * @see #enableAllBreaks
 */
public void disableAllBreaks()
	throws GbjException
{
	sendMsg("disableAllBreaks");
}


/**
 * Remove the specified break point.  The break point
 * is identified by the method and step point.
 *
 * @param stepPoint int
 * @param aMethod com.obbenix.gbj.GbjObject
 * @see #disableBreakpoint_inMethod_
 * @see #enableBreakpoint_inMethod_
 */
public void removeBreakpoint_inMethod_(int stepPoint, GbjObject aMethod)
	throws GbjException
{
	sendMsg("removeBreakpoint:", Integer.valueOf(stepPoint), "inMethod:", aMethod);
}

/**
 * Enable the break point identified by the stepPoint and aMethod.
 *
 * @param stepPoint int
 * @param aMethod com.obbenix.gbj.GbjObject
 * @see #removeBreakpoint_inMethod_
 */
public void enableBreakpoint_inMethod_(int stepPoint, GbjObject aMethod)
	throws GbjException
{
	sendMsg("enableBreakpoint:", Integer.valueOf(stepPoint), "inMethod:", aMethod);
}

/**
 * Disable the break point identified by the stepPoint and aMethod.
 *
 * @param stepPoint int
 * @param aMethod com.obbenix.gbj.GbjObject
 * @see #removeBreakpoint_inMethod_
 */
public void disableBreakpoint_inMethod_(int stepPoint, GbjObject aMethod)
	throws GbjException
{
	sendMsg("disableBreakpoint:", Integer.valueOf(stepPoint), "inMethod:", aMethod);
}

}
