package com.obbenix.gbj;

/*
* No-reference class for double-byte Strings
*/

public class DoubleByteString {
    
/**
 * Holds the wrapped String as given; stringValue returns the same reference.
 */
String value;

public DoubleByteString(String string) {
    value = string;
}

public String stringValue() { return value; }

}
