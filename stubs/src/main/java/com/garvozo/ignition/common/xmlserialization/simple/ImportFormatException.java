// Stand-in for the host platform's exception for input that is not in the expected format.
package com.garvozo.ignition.common.xmlserialization.simple;

public class ImportFormatException extends Exception {
    public ImportFormatException(String message) {
        super(message);
    }
}
