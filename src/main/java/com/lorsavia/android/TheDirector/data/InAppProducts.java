/*
 * Holds the in-app product list that the server returns and turns it into a JSONArray.
 * ProductService.fetchProducts gets an instance from JSONRequest, which maps the response onto it,
 * and status and message come from WSBase.
 */
package com.lorsavia.android.TheDirector.data;

import android.util.Log;

import com.lorsavia.android.TheDirector.services.WSBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppProducts extends WSBase {
    public List<Product> products;

    public List<Product> getProducts() {
        Log.i("InAppProducts", "getProducts: " + products);
        return products;
    }

    public void setProducts(List<Product> products) {
        Log.i("InAppProducts", "setProducts: " + products);
        this.products = products;
    }

    /**
     * A null list gives an empty array. JSONObject.put drops a key whose value is null, so a
     * Product with no productTerm yields an object with only three keys. If a put fails, the loop
     * stops and the products added so far are returned.
     */
    public JSONArray toJson() {
        JSONArray jsonProducts = new JSONArray();

        Log.i("InAppProducts", "toJson " + products);
        if (products == null) {
            return jsonProducts;
        }

        try {
            for (Product product : products) {
                JSONObject jsonProduct = new JSONObject();
                jsonProduct.put("documentUrl", product.getDocumentUrl());
                jsonProduct.put("productId", product.getProductId());
                jsonProduct.put("productType", product.getProductType());
                jsonProduct.put("productTerm", product.getProductTerm());
                Log.i("InAppProducts", "adding " + jsonProduct);
                jsonProducts.put(jsonProduct);
            }
        } catch (JSONException e) {
            Log.e("InAppProducts", e.getMessage());
            e.printStackTrace();
        }
        return jsonProducts;
    }
}
