package com.fenvolia.common.tasker.dynamic;

import java.util.ArrayList;

/**
 * The output providers of a dynamic action, filled by
 * {@link IntentTaskerActionPluginDynamic#addOutputProviders(TaskerDynamicOutputProviders)}.
 */
public class TaskerDynamicOutputProviders extends ArrayList<TaskerDynamicOutputProvider> {
}
