// Stands in for the Play billing client library (decompiled short names): Purchase, over the store's JSON for one purchase.
package b.a.a.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class k {
    public final String b;
    public final JSONObject c;

    public k(JSONObject json, String signature) {
        c = json;
        b = signature;
    }

    public String b() {
        return c().get(0);
    }

    public List<String> c() {
        List<String> ids = new ArrayList<>();
        // Only productIds is read here, so a purchase without that array has no products and b()
        // throws; the real Purchase falls back to a single productId field.
        JSONArray array = c.optJSONArray("productIds");
        for (int n = 0; array != null && n < array.length(); n++) {
            ids.add(array.optString(n));
        }
        return ids;
    }

    public long d() {
        return c.optLong("purchaseTime");
    }

    public String e() {
        return c.optString("purchaseToken", null);
    }

    public a_2 a() {
        return new a_2(c.optString("obfuscatedAccountId", null), c.optString("obfuscatedProfileId", null));
    }

    /** AccountIdentifiers: the obfuscated account and profile ids. */
    public static class a_2 {
        public final String a;
        public final String b;

        a_2(String a, String b) {
            this.a = a;
            this.b = b;
        }
    }
}
