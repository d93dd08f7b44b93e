// Stands in for the Play billing client library (decompiled short names): ProductDetails, over the store's JSON for one product.
package b.a.a.a;

import org.json.JSONObject;

public class i {
    public final String c;
    public final String d;
    public final JSONObject b_4;

    public i(JSONObject json) {
        b_4 = json;
        c = json.optString("productId");
        d = json.optString("type");
    }

    public String a() {
        return b_4.optString("packageName");
    }

    public static class a_2 {
        public final String a;

        public a_2(JSONObject oneTimePurchaseOfferDetails) {
            a = oneTimePurchaseOfferDetails.optString("formattedPrice");
        }
    }
}
