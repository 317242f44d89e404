package com.fenvolia.common.action;

/**
 * Callback that takes one value and returns nothing.
 */
public interface Action<T> {
    void run(T value);
}
