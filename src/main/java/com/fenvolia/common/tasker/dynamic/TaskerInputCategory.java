/*
 * Annotation holding three int values: Name, Description and Order.
 */
package com.fenvolia.common.tasker.dynamic;

public @interface TaskerInputCategory {
        int Name();
        int Description();
        int Order();

    }
