package com.fenvolia.common.action;

/**
 * Callback that takes three values and returns nothing.
 */
public interface Action3<T1, T2, T3> {
    void run(T1 value1, T2 value2, T3 value3);
}
