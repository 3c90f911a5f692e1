/*
 * Holds one store's id, name, address, telephone, x and y values and a default-address flag as
 * plain Strings with getters and setters. Unlike ShopInfo, every field here is per object.
 */
package com.example.xx.entity;

// 店铺的经纬度信息
public class StoreLocation {
    private String id;
    private String name;// 店铺名称
    private String address;// 店铺地址
    /**
     * x and y stay text, so any arithmetic must parse them first, and Double.parseDouble throws
     * NumberFormatException on non-numeric text.
     */
    private String x;// 经度
    private String y;// 纬度
    private String telephone; // 店铺电话
    // 是否默认地址
    private  String flag;


    public void setX(String x) {
        this.x = x;
    }
    public void setY(String y) {
        this.y = y;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }
    public String getFlag() {
        return flag;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
