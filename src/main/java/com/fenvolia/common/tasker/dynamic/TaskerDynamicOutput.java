package com.fenvolia.common.tasker.dynamic;

/**
 * Base class for strongly typed outputs returned from a {@link TaskerDynamicOutputProvider}.
 */
public abstract class TaskerDynamicOutput implements ITaskerDynamicOutput {
}
