package com.fenvolia.common.tasker;

/**
 * One queued query request for IntentTaskerPlugin.RequestQuerySetOk(Context, RequestQuery). With
 * setOk the conditions of the edit activity are marked "OK" before the query is requested.
 */
public class RequestQuery {
    private Class<?> clazz;
    private boolean setOk;

    public RequestQuery(Class<?> clazz, boolean setOk) {
        this.clazz = clazz;
        this.setOk = setOk;
    }

    /**
     * The edit activity whose conditions Tasker is asked to query.
     */
    public Class<?> getClazz() {
        return clazz;
    }

    public boolean isSetOk() {
        return setOk;
    }
}
