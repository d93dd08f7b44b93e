// Stands in for the Play billing client library (decompiled short names): PurchasesUpdatedListener.
package b.a.a.a;

import java.util.List;

public interface m {
    void a(h billingResult, List<k> list);
}
