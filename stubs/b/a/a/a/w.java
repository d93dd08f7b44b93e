// Stands in for the Play billing client library (decompiled short names): the fixed BillingResults.
package b.a.a.a;

public class w {
    public static final h c = new h(3, "Billing service unavailable on device.");
    public static final h d = new h(5, "Client is already in the process of connecting to billing service.");
    public static final h h = new h(0, "");
    public static final h i = new h(-1, "Service connection is disconnected.");
    public static final h k = new h(-2, "Feature is not supported.");
    public static final h l = new h(-2, "Feature is not supported.");
    public static final h m = new h(-2, "Feature is not supported.");
    public static final h n = new h(-2, "Feature is not supported.");
    public static final h o = new h(-2, "Feature is not supported.");
    public static final h p = new h(-2, "Feature is not supported.");
    public static final h q = new h(-2, "Product details are not supported.");
    public static final h r = new h(-2, "Feature is not supported.");
    public static final h s = new h(5, "Unsupported feature.");
}
