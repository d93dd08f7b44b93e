/*
 * Registers a push token with the API's pushtoken endpoint and returns the server's status and
 * message as a WSBase. A non-2xx reply or a network failure surfaces as an Exception thrown by
 * JSONRequest.fetch.
 */
package com.lorsavia.android.TheDirector.services;

import android.util.Pair;

import com.lorsavia.android.TheDirector.GtxApplication;

import java.util.ArrayList;
import java.util.List;

public class PushTokenService {

    // register the push token with the server
    public WSBase sendPushToken(String pushToken) throws Exception {
        String url = GtxService.getGtxapiUrl()+"pushtoken";

        JSONRequest<WSBase> request = new JSONRequest<>();
        GtxApplication application = GtxApplication.getInstance();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app", "true"));
        params.add(new Pair<>("platform", "android"));
        params.add(new Pair<>("phoneId", application.getAppDeviceId()));
        params.add(new Pair<>("pushTokenId", pushToken));
        // subscriberId is added only when the application has one, so the same token can be
        // registered both before and after a subscriber id exists.
        if (application.getSubscriberId() != null) {
            params.add(new Pair<>("subscriberId", application.getSubscriberId()));
        }
        params.add(new Pair<>("store", "google"));
        params.add(new Pair<>("version", GtxService.getVersion()));

        return request.fetch(url, params, WSBase.class);
    }
}
