package com.fenvolia.common.tasker.dynamic;

/**
 * Common denominator for the return type of a {@link TaskerDynamicOutputProvider}.
 */
public interface ITaskerDynamicOutput {
}
