package com.fenvolia.common;

/**
 * Base of the arguments handed to a CallbackCallable; subclasses add the fields they need.
 */
public class CallbackCallableArgs {
    public CallbackCallableArgs() {
    }
}
