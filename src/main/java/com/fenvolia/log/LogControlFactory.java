package com.fenvolia.log;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

/**
 * Supplies the row controls a LogAdapter is built with, one LogControl per log.
 */
public class LogControlFactory implements ArrayListAdapterControlFactory<LogControl, Log, Logs> {

    @Override
    public LogControl create(Activity context, Log item, IArrayListAdapter<Logs, Log> adapter) {
        return new LogControl(context, item, adapter);
    }
}
