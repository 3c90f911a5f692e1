package com.example.xx.entity;

import java.io.Serializable;

// 店铺的信息
public class ShopInfo implements Serializable {
    /**
     * Java serialization skips static fields, so a deserialized copy carries only id, region,
     * street, hotline, branch, type, img and createTime. Every other value comes from whatever
     * this process last set.
     */
    private String id;

    /**
     * x and y are static, so one coordinate pair is shared by all shops. setX and setY overwrite
     * it for everyone.
     */
    public static String x;
    public static String y;

    /**
     * These statics hold one value for the whole process. Instance setters such as setStoreName
     * write this shared value, so setting it on one ShopInfo changes what every instance returns.
     */
    public static String storeName; // 店铺名称
    public static String province;// 店铺所在省份
    public static String county;// 店铺所在州县
    public static String city;// 店铺所在城市
    public static String district ;// 店铺所在区县
    private String region;// 店铺所在的街道
    private String street;// 店铺所在的街道号码

    private String hotline;// 热线电话
    public static String tel;// 电话
    /**
     * license is static, so setLicense and getLicense read and write one shared value.
     */
    private static String license ;//执业许可证号

    private String branch ;// 店铺所属的分公司

    private String type; // 店铺的类型

    private String img;// 店铺的图片

    private static String note;// 备注
    public static String weekdayHours;  // 周一到周五营业时间
    public static String weekendHours;  // 周末营业时间
    private String createTime;
    public static String parking; // 是否有停车场
    private static String opentime;//开始营业时间
    private static String closeTime;//休息时间
    private static String intro;//简介


    /**
     * Static setters need no instance and affect every reader at once.
     */
    public static void setWeekdayHours(String WeekdayHours) {
        ShopInfo.weekdayHours = WeekdayHours;
    }

    public static void setWeekendHours(String WeekendHours) {
        ShopInfo.weekendHours = WeekendHours;
    }

    public static void setNote(String note) {
        ShopInfo.note = note;
    }

    public static void setParking(String parking) {
        ShopInfo.parking = parking;
    }

    public static String getNote() {
        return note;
    }

    public static String getOpentime() {
        return opentime;
    }

    public static String getParking() {
        return parking;
    }

    public static String getCloseTime() {
        return closeTime;
    }

    public static String getIntro() {
        return intro;
    }

    public static String getWeekdayHours() {
        return weekdayHours;
    }

    public static String getWeekendHours() {
        return weekendHours;
    }

    public static String getX() {
        return x;
    }

    public static String getY() {
        return y;
    }



    public static void setOpentime(String opentime) {
        ShopInfo.opentime = opentime;
    }

    public static void setCloseTime(String closeTime) {
        ShopInfo.closeTime = closeTime;
    }

    public static void setIntro(String intro) {
        ShopInfo.intro = intro;
    }

    /**
     * Writes the static province, so the last caller wins across all instances.
     */
    public void setProvince(String province) {
        this.province = province;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String  district) {
        this.district = district;
    }



    public void setRegion(String region) {
        this.region = region;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getTel() {
        return tel;
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getProvince(){
        return province;
    }

    public String getCounty() {
        return county;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRegion() {
        return region;
    }

    public String getStreet() {
        return street;
    }

    public String getHotline() {
        return hotline;
    }

    public String getLicense() {
        return license;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(String type) {
        this.type = type;
    }
}
