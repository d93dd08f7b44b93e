// Stands in for the Play billing client library (decompiled short names): BillingResult.
package b.a.a.a;

public class h {
    public int a;
    public String b_4;

    public h(int a, String b_4) {
        this.a = a;
        this.b_4 = b_4;
    }
}
