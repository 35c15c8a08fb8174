package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;

/**
 * A (name, SymbolDictionary proxy) pair, listed in the browser's dictionary pane.
 */
public class GbxDictionaryHolder extends GbxHolder {

/**
 * The dictionary proxy becomes the holder's proxy, and the name becomes its row text.
 */
public GbxDictionaryHolder(String aName, GbjObject aDictionary) {
    super(aName, aDictionary);
}
}
