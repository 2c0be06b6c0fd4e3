package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's error: a code (1 internal, 2 internet, 3 invalid
 * operation, 4 time out) and a message.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
