// Stands in for the Play billing client library (decompiled short names): AcknowledgePurchaseResponseListener.
package b.a.a.a;

public interface c_2 {
    void a(h billingResult);
}
