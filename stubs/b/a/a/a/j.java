// Stands in for the Play billing client library (decompiled short names): ProductDetailsResponseListener.
package b.a.a.a;

import java.util.List;

public interface j {
    void a(h billingResult, List<i> list);
}
