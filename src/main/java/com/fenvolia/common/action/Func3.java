package com.fenvolia.common.action;

/**
 * Function from two values to a result; the "3" counts the two input types and the output type.
 * It may throw, and callers decide what a failure means.
 */
public interface Func3<TIn1, TIn2, TOut> {
    TOut call(TIn1 value1, TIn2 value2) throws Exception;
}
