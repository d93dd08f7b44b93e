// Stands in for the Play billing client library (decompiled short names): PurchasesResponseListener.
package b.a.a.a;

import java.util.List;

public interface l {
    void a(h billingResult, List<k> list);
}
