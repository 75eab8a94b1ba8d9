// Stand-in for the uTakePhoto library's error (not served).
package com.sl.utakephoto.exception;

public class TakeException extends Exception {

    public TakeException(String message) {
        super(message);
    }
}
