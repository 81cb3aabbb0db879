/*
 * Runnable that carries a response string, a request bundle and an activity object, each set by a
 * setter returning this so calls chain; run does nothing here, so a subclass overrides it to act
 * on those fields.
 */
package com.norretra.monetbil.android.http;

import android.os.Bundle;

public class RequestCallback implements Runnable {

    protected String requestResponse;
    protected Bundle requestBundle;
    protected Object activity;

    public RequestCallback setResponse(String requestResponse) {
        this.requestResponse = requestResponse;

        return this;
    }

    public RequestCallback setBundle(Bundle requestBundle) {
        this.requestBundle = requestBundle;
        return this;
    }

    public RequestCallback setActivity(Object activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void run() {
        //NOOP
    }

}
