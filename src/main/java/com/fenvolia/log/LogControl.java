/*
 * Renders one Log as a row inflated from the control_log layout. The control factory builds one
 * per log, and populateControl copies the log's date and message into the row's two text views.
 * The category is stored on the log but is not displayed here.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;

/**
 * One log row: the date above the message.
 */
public class LogControl extends ArrayListAdapterControl<Log, Logs, LogControl> {

    public LogControl(Activity context, Log log, IArrayListAdapter<Logs, Log> adapter) {
        super(context, log, adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.control_log;
    }

    @Override
    public void populateControl(Log log) {
        TextView textView = (TextView) findViewById(R.id.textViewDate);
        textView.setText(log.getDate());

        textView = (TextView) findViewById(R.id.textViewMessage);
        textView.setText(log.getMessage());
    }
}
