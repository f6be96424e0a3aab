// Stand-in for the not-served library com.google.android.vending.licensing (the licence verification
// library, ValidationException): a stored value could not be validated.
package com.google.android.vending.licensing;

public class ValidationException extends Exception {

    public ValidationException() {
        super();
    }

    public ValidationException(String s) {
        super(s);
    }
}
