/*
 * Order record linking an order to a product id. `refunded` is a boxed Boolean, so it can hold
 * null.
 */
package com.wellarix.epubreader.model;

public class OrderVO {
    public String name;
    public int id;
    public int productId;
    public Boolean refunded;
    public String orderId;

    public OrderVO(String name, int id, int productId, Boolean refunded, String orderId) {
        this.name = name;
        this.id = id;
        this.productId = productId;
        this.refunded = refunded;
        this.orderId = orderId;
    }


}
