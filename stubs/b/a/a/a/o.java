// Stands in for the Play billing client library (decompiled short names): QueryPurchasesParams: the product type.
package b.a.a.a;

public class o {
    public final String a;

    o(String a) {
        this.a = a;
    }

    public static class a_2 {
        public String a;

        public o a() {
            // Unlike the real builder, which throws when no product type is set, this one builds
            // with null.
            return new o(a);
        }
    }
}
