// Stands in for the Play Store's billing service, which the billing client stand-in (b.a.a.a) binds
// to: the products it sells, read from catalogue.json beside this file, and the purchases it holds.
// It takes no payment, so nothing becomes owned here: only a test's own call puts a purchase in owned.
package com.android.vending;

import b.a.a.a.i;
import b.a.a.a.k;
import b.a.a.a.n;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore {
    /** The owned purchases, by product type ("inapp", "subs"). */
    public static final Map<String, List<k>> owned = new HashMap<>();

    /** The details of the asked products that the catalogue lists, for the app packageName. */
    public static List<i> productDetails(String packageName, List<n.b_2> asked) {
        List<i> details = new ArrayList<>();
        try {
            JSONArray catalogue = new JSONArray(IOUtils.toString(PlayStore.class.getResourceAsStream("catalogue.json"), "UTF-8"));
            for (n.b_2 product : asked) {
                for (int index = 0; index < catalogue.length(); index++) {
                    JSONObject listed = catalogue.getJSONObject(index);
                    if (product.a.equals(listed.getString("productId")) && product.b.equals(listed.getString("type"))) {
                        details.add(new i(new JSONObject(listed.toString()).put("packageName", packageName)));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json is unreadable", e);
        }
        return details;
    }

    public static List<k> purchases(String type) {
        return owned.getOrDefault(type, Collections.emptyList());
    }

    /** Marks the owned purchase with that token acknowledged; false when none has it. */
    public static boolean acknowledge(String token) {
        for (List<k> purchases : owned.values()) {
            for (k purchase : purchases) {
                if (token.equals(purchase.e())) {
                    try {
                        purchase.c.put("acknowledged", true);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
