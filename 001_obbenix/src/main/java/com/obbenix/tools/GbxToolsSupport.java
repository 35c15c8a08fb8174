/*
 * Declares the stub operations a development environment calls on remote objects passed as
 * GbjObject handles. The operations cover browsing dictionaries, classes, protocols and methods,
 * searching methods, filing source in and out, compiling, inspecting and evaluating, managing
 * class versions and instance migration, and stepping processes and breakpoints. Results come back
 * either as GbjObject handles, as plain Java strings and arrays, or as the Gbx holder types. In
 * each keyword-style name, every part that ends in an underscore takes one parameter, in order.
 * Every operation except stringContentsOf_ declares GbjException.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;

import java.util.Vector;

/**
 * This interface defines the stub methods that support the
 * Gemstone/J integrated development environment.
 */
public interface GbxToolsSupport
{
       /**
        * Both this and classNameFor_ return a GbjObject handle, so the class name is not handed
        * back as a Java String.
        */
       GbjObject classFor_ (GbjObject anObject) throws GbjException;
 
       GbjObject classNameFor_ (GbjObject anObject) throws GbjException;

       /**
        * The three fileOut operations return their source text as a Java String, for a class, one
        * method of a class, or a whole dictionary.
        */
       String fileOutOfClass_ (GbjObject cls) throws GbjException;

       String fileOutOfMethod_inClass_ (String selector, GbjObject cls) throws GbjException;

       String fileOutOfDictionary_ (GbjObject dictionary) throws GbjException;

       /**
        * Returns a plain int, so the caller gets the size without fetching the object's contents.
        */
       int remoteSizeOf_ (GbjObject object) throws GbjException;

       GbjObject classNamed_ (String className) throws GbjException;

       void moveClass_fromDict_toDict_ (GbjObject cls, GbjObject fromDict, GbjObject toDict) throws GbjException;

       String[] dictionaryNames () throws GbjException;

       boolean isDictionary_ (GbjObject dictionary) throws GbjException;

       /**
        * Although the first parameter is named dictionary, it is typed as any GbjObject.
        */
       boolean collection_includes_ (GbjObject dictionary, GbjObject element) throws GbjException;

       void removeClass_fromDict_ (GbjObject cls, GbjObject dictionary) throws GbjException;

       void addProtocol_toClass_ (String protocol, GbjObject cls) throws GbjException;

       void renameProtocol_to_inClass_ (String oldProtocol, String newProtocol, GbjObject cls) throws GbjException;

       void removeProtocol_fromClass_ (String protocol, GbjObject cls) throws GbjException;

       String[] selectorsForClass_ (GbjObject cls) throws GbjException;

       String protocolForSelector_inClass_ (String selector, GbjObject cls) throws GbjException;

       /**
        * The search operations from here to methodHoldersForRefsToClass_ all return
        * GbxMethodHolder arrays; the first four are keyed by a string, the last three by a class.
        */
       GbxMethodHolder[] methodHoldersForImplementorsOf_ (String selector) throws GbjException;

       GbxMethodHolder[] methodHoldersForSendersOf_ (String selector) throws GbjException;

       GbxMethodHolder[] methodHoldersForSubstring_ (String substring) throws GbjException;    

       GbxMethodHolder[] methodHoldersForReferencesTo_ (String objectName) throws GbjException;

       GbxMethodHolder[] methodHoldersForRefsToInstVar_inClass_ (String variableName, GbjObject cls) throws GbjException;

       GbxMethodHolder[] methodHoldersForRefsToClassVar_inClass_ (String variableName, GbjObject cls) throws GbjException;

       GbxMethodHolder[] methodHoldersForRefsToClass_ (GbjObject cls) throws GbjException;

        /**
         * Returns the messages a method sends as strings, with the method named by its selector
         * within the given class.
         */
        String[] messagesInMethod_inClass_(String selector, GbjObject cls) throws GbjException;

        void moveMethod_to_inClass_(String selector,
                                    String category, GbjObject cls) throws GbjException;

       void removeMethod_fromClass_ (String selector, GbjObject cls) throws GbjException;

        /**
         * Takes the new class source together with the current version of the class, and returns
         * an array of handles rather than a single class.
         */
        GbjObject[] acceptClassText_oldClass_ (String classSourceCode, GbjObject currentVersionCls) throws GbjException;

        String commentForClass_ (GbjObject cls) throws GbjException;

        GbxClassHolder[] classHoldersFor_ (GbjObject dictionary) throws GbjException;

        GbxDictionaryHolder[] dictionaryHolders () throws GbjException;

        GbxMethodHolder[] methodHoldersFor_inProtocol_ (GbjObject cls, String protocol) throws GbjException;

        /**
         * Same query as methodHoldersFor_inProtocol_ with an extra int level;
         * protocolHoldersFor_toLevel_ pairs with protocolHoldersFor_ in the same way.
         */
        GbxMethodHolder[] methodHoldersFor_inProtocol_toLevel_ (GbjObject cls, String protocol, int level) throws GbjException;

        String[] protocolHoldersFor_ (GbjObject cls) throws GbjException;

        String[] protocolHoldersFor_toLevel_ (GbjObject cls, int level) throws GbjException;

        GbxDictionaryHolder dictionaryHolderFor_ (GbjObject dictionary) throws GbjException;

        /**
         * dictIndex gives the position for the new dictionary, and the new dictionary comes back
         * as a handle.
         */
        GbjObject addDict_at_ (String dictName, int dictIndex) throws GbjException;

        /**
         * The boolean result reports the outcome, so callers should check it as well as catching
         * GbjException.
         */
        boolean renameDictionary_as_ (GbjObject dictionary, String newName) throws GbjException;

        void removeDictionary_ (GbjObject dictionary) throws GbjException;

        String classDefinitionFor_ (GbjObject cls) throws GbjException;

        String sourceCodeAt_inClass_ (String methodName, GbjObject cls) throws GbjException;

        /**
         * The result is an untyped Vector, so the signature does not fix the type of its elements.
         */
        Vector compile_classified_class_ (String sourceCode,
                                          String category,
                                          GbjObject cls) throws GbjException;

        GbxClassHolder[] classHierarchyHoldersFor_ (GbjObject cls) throws GbjException;

        GbjObject classHistoryFor_ (GbjObject cls) throws GbjException;

        GbxDictionaryHolder dictionaryForClass_ (GbjObject cls) throws GbjException;

        GbxClassHolder[] classVersionHoldersFor_ (GbjObject cls) throws GbjException;

        String sourceStringFor_ (GbjObject object) throws GbjException;

        /**
         * maxLevels caps how many activation holders are requested for the process.
         */
        GbxActivationHolder[] activationHoldersFor_maxLevels_ (GbjObject process,
                                                               int maxLevels) throws GbjException;

        String printStringFor_ (GbjObject objToPrint) throws GbjException;

       /**
        * objCount limits how many holders are built for the object's contents.
        */
       GbxObjectHolder[] objectHoldersFor_maxObjects_ (GbjObject object, int objCount) throws GbjException;

       /**
        * names and values are passed as two separate remote handles that are read together as
        * pairs.
        */
       GbxObjectHolder[] objectHoldersForNames_values_ (GbjObject names, GbjObject values) throws GbjException;

       GbjObject[] infoForClassNamed_ (String className) throws GbjException;

       String nameOf_ (GbjObject object) throws GbjException;

       GbjObject thisClass_ (GbjObject object) throws GbjException;

       GbjObject at_ (GbjObject array, int index) throws GbjException;

       /**
        * Takes source text as chunks and returns nothing.
        */
       void fileInString_ (String chunks) throws com.obbenix.gbj.GbjException;

       String[] symbolsMatching_ (String pattern) throws GbjException;

       String[] classNamesMatching_ (String pattern) throws GbjException;

       /**
        * This is the only operation that declares no GbjException, and it takes a GbjCollection
        * rather than a GbjObject.
        */
       String[] stringContentsOf_ (com.obbenix.gbj.GbjCollection c);

       /**
        * arrayOfTemps and arrayOfValues are paired by position to bind names during evaluation,
        * and printResult selects whether the result is printed.
        */
       GbjObject evaluate_inContext_names_values_printing_ (String source,
                                                            GbjObject context,
                                                            GbjObject arrayOfTemps,
                                                            GbjObject arrayOfValues,
                                                            boolean printResult)
         throws GbjException;

       String sourceCodeForMethod_ (GbjObject method) throws GbjException;

       void resetClassOrganizer () throws GbjException;

       GbjObject[] errorInfoFrom_ (GbjObject anError) throws GbjException;

       /**
        * Together with migrateInstancesOf_to_, removeFromClassHistory_ and makeClass_aVersionOf_,
        * this handles moving instances from an old class version to a new one.
        */
       GbjObject instancesOf_ (GbjObject originalClass) throws GbjException;

       void migrateInstancesOf_to_(GbjObject originalClass,
                                                   GbjObject newClass) throws GbjException;

       void removeFromClassHistory_ (GbjObject origCls) throws GbjException;

       boolean makeClass_aVersionOf_ (GbjObject origCls, GbjObject targetClass) throws GbjException;

       GbjObject transactionConflicts () throws GbjException;

       /**
        * The target slot can be given by an int offset or by a key object, and isNamedSlot is
        * passed alongside both.
        */
       void storeObject_intoObject_atIndex_atKey_isNamedSlot_ (GbjObject valueToInsert,
                                                               GbjObject objectToUpdate,
                                                               int offsetAtIndex,
                                                               GbjObject key,
                                                               boolean isNamedSlot)
         throws GbjException;

       String[] instVarNamesInClass_ (GbjObject cls) throws GbjException;

       String[] classVarNamesInClass_ (GbjObject cls) throws GbjException;    

        /**
         * This and the stepping methods below act on the given process.
         */
        void trimStackOf_toLevel_ (GbjObject process, int level) throws GbjException;

        /**
         * Continuing or stepping over returns a handle, while stepIntoInProcess_ returns nothing.
         */
        GbjObject continueProcess_ (GbjObject process) throws GbjException;

        GbjObject stepOverInProcess_ (GbjObject process) throws GbjException;

        /**
         * frameNumber is what separates this method from stepOverInProcess_, which takes only the
         * process.
         */
        GbjObject stepOverInProcess_inFrame_ (GbjObject process,
                                              int frameNumber) throws GbjException;

        void stepIntoInProcess_ (GbjObject process) throws GbjException;

        /**
         * Breakpoints are set by method and source position; the calls below that remove, enable or
         * disable one breakpoint take its step point and method.
         */
        void setBreakIn_at_ (GbjObject method, int position) throws GbjException;

        /**
         * Breakpoints are listed as method holders, the same type the method searches return.
         */
        GbxMethodHolder[] methodHoldersForBreakpoints() throws GbjException;

        void removeAllBreaks () throws GbjException;

        void enableAllBreaks () throws GbjException;

        void disableAllBreaks () throws GbjException;

        /**
         * The step point comes before the method here, which is the reverse of the (method,
         * position) order used by setBreakIn_at_.
         */
        void removeBreakpoint_inMethod_ (int stepPoint, GbjObject method) throws GbjException;

        void enableBreakpoint_inMethod_ (int stepPoint, GbjObject method) throws GbjException;

        void disableBreakpoint_inMethod_ (int stepPoint, GbjObject method) throws GbjException;
}
