// Stands in for the Play billing client library (decompiled short names): QueryProductDetailsParams: the products asked for.
package b.a.a.a;

import java.util.List;

public class n {
    public final List<b_2> a;

    public n(a_2 builder) {
        a = builder.a;
    }

    public static class a_2 {
        public List<b_2> a;

        public a_2 a(List<b_2> list) {
            a = list;
            return this;
        }
    }

    public static class b_2 {
        public final String a;
        public final String b;

        b_2(a_2 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static class a_2 {
            public String a;
            public String b;

            public b_2 a() {
                // The real builder throws when the product id or type is unset; this one builds
                // with nulls.
                return new b_2(this);
            }
        }
    }
}
