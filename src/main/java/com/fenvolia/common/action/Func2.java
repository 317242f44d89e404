package com.fenvolia.common.action;

/**
 * Function from one value to a result; the "2" counts the input and the output type. It may
 * throw, and callers decide what a failure means.
 */
public interface Func2<TIn, TOut> {
    TOut call(TIn value) throws Exception;
}
