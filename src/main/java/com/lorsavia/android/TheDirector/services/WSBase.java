package com.lorsavia.android.TheDirector.services;

/**
 * POJO for generic web services data; response payloads extend this class.
 */
public class WSBase {

    /**
     * status and message are read from any non-2xx body to build the exception text in
     * JSONRequest.
     */
    public String status;
    public String message;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
