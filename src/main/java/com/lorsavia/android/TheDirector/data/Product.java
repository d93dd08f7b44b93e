/*
 * Plain holder for one in-app product's four string fields. They are filled from the server's
 * products response and read back by InAppProducts.toJson under the same key names, and each
 * getter or setter touches exactly one public field.
 */
package com.lorsavia.android.TheDirector.data;

public class Product {
    public String documentUrl;
    public String productId;
    public String productType;
    public String productTerm;

    public String getProductTerm() {
        return productTerm;
    }

    public void setProductTerm(String productTerm) {
        this.productTerm = productTerm;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getProductId() { return productId; }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
