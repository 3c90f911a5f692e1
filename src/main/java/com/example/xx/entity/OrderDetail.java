/*
 * Carries one order as mutable fields: status, id, creation time, total price, buyer name, address
 * and phone, store name, and the list of ordered items. Every accessor only stores or returns its
 * field, with no checks or derived values. Serializable lets a whole order, items included, be
 * written out as one object.
 */
package com.example.xx.entity;

import java.io.Serializable;
import java.util.List;

// 订单的实体类
public class OrderDetail implements Serializable {
    /**
     * The fixed 1L keeps older serialized orders readable after compatible field changes; changing
     * it makes those copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String status; // 订单状态
    private String id;
    private String createTime;
    private String price; // 总价格
    private String cname; // 购买人
    private String address; // 购买的地址
    private String phone; // 购买人的电话
    private String storeName; // 店铺名称
    /**
     * Serializing an order also serializes this list, which succeeds only when the list and its
     * OrderItem elements are serializable.
     */
    private List<OrderItem> commodity; // 商品list

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public void setCommodity(List<OrderItem> commodity) {
        this.commodity = commodity;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCname() {
        return cname;
    }

    public List<OrderItem> getCommodity() {
        return commodity;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // commodity is appended through the list's own toString, so item text comes from
        // OrderItem.
        return "DingDanDetails [stata=" + status + ", Id=" + id + ", createtime=" + createTime + ", price=" + price
                + ", cname=" + cname + ", address=" + address + ", phone=" + phone + ", storename=" + storeName
                + ", commodity=" + commodity + "]";
    }

}
