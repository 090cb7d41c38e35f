/*
 * Finds needle within source with a BNDM wildcard search, preprocessing the needle on every call.
 */
package com.inet.xportal.util;

import com.eaio.stringsearch.BNDMWildcards;

public class SearchUtil {
    
    public static int search(String source, String needle) {
        BNDMWildcards bndm = new BNDMWildcards();
        return bndm.searchString(source,needle,bndm.processString(needle));
    }
    
}
