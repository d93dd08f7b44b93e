// Stands in for the Play billing client library (decompiled short names): BillingClientStateListener.
package b.a.a.a;

public interface f {
    void a(h billingResult);
}
