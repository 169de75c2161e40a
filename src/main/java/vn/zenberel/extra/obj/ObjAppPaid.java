/*
 * Carries one paid-app record that Payment parses from a server JSON array. Every field is filled
 * through setters, but only limit_usage and today can be read back, and those are the two values
 * Payment turns into expiry dates. Fields missing from the JSON stay null or zero.
 */
package vn.zenberel.extra.obj;

public final class ObjAppPaid {
    private long id;
    private long app_id;
    private String device_id;
    private String limit_usage;
    private String today;
    private int status;

    public final void setId(long id) {
        this.id = id;
    }

    public final void setApp_id(long app_id) {
        this.app_id = app_id;
    }

    public final void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public final String getLimit_usage() {
        return limit_usage;
    }

    public final void setLimit_usage(String limit_usage) {
        this.limit_usage = limit_usage;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getToday() {
        return today;
    }

    public final void setToday(String today) {
        this.today = today;
    }

}
