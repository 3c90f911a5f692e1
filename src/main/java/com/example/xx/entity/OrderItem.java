/*
 * Serializable value holder for one ordered product. All four fields are strings kept exactly as
 * received.
 */
package com.example.xx.entity;

import java.io.Serializable;

// 订单中的一件商品
public class OrderItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The quantity is kept as text, so any arithmetic must parse it first.
     */
    private String quantity; // 数量 (JSON "count")
    private String icon;
    private String name;
    private String price;

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Labels quantity as "count" to match the JSON name rather than the field name.
        return "OrderItem [count=" + quantity + ", icon=" + icon + ", name=" + name + ", price=" + price + "]";
    }
}
