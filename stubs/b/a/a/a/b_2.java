// Stands in for the Play billing client library (decompiled short names): AcknowledgePurchaseParams.
package b.a.a.a;

public class b_2 {
    public String a;
}
