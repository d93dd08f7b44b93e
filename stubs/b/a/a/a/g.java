// Stands in for the Play billing client library (decompiled short names): BillingFlowParams.
package b.a.a.a;

public class g {
    public static class a_2 {
        public i a;
    }
}
