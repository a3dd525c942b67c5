// Plain stand-in for the Realsil DFU SDK's LoadFileException: an image file could not be loaded.
package com.realsil.sdk.dfu.exception;

public class LoadFileException extends Exception {
    public LoadFileException(String message) {
        super(message);
    }
}
