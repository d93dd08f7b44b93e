/*
 * Fetches the in-app product list as InAppProducts from the API's products endpoint, with fixed
 * app, platform and store parameters plus the version.
 */
package com.lorsavia.android.TheDirector.services;

import android.util.Log;
import android.util.Pair;

import com.lorsavia.android.TheDirector.data.InAppProducts;

import java.util.ArrayList;
import java.util.List;

public class ProductService {

    public InAppProducts fetchProducts() throws Exception {
        String url = GtxService.getGtxapiUrl()+"products";

        JSONRequest<InAppProducts> request = new JSONRequest<>();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app", "true"));
        params.add(new Pair<>("platform", "android"));
        params.add(new Pair<>("store", "google"));
        // getVersion must not return null here, because appendQueryParams URL-encodes every value
        // without checking it.
        params.add(new Pair<>("version", GtxService.getVersion()));
        Log.i("ProductService", url+params);

        return request.fetch(url, params, InAppProducts.class);
    }
}
