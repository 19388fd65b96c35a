/*
 * Plain holder of a product id, a name and a data string, each with a getter and a setter; data is
 * stored as text and not parsed here.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Product {
    private String productId;
    private String productName;

    private String data;

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final String getData() {
        return this.data;
    }

    public final void setData(String data) {
        this.data = data;
    }
}
