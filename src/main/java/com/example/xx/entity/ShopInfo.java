/*
 * Holds a shop's details split between per-object fields (id, img, img1, img2, address, salesman,
 * type, createTime) and class-wide static fields for the rest, such as name, service flags, hours,
 * phone, logo, note, x and y. Instance setters like setStoreName, setTel and setX assign those
 * statics through this, so all ShopInfo objects share one value, and a new write overwrites it for
 * everyone. The statics storeName, tel, herbalFlag, boilFlag, doctorFlag and workingTime are also
 * read through instance getters.
 */
package com.example.xx.entity;

import java.io.Serializable;

// 店铺的信息
public class ShopInfo implements Serializable {
    /**
     * Java serialization skips static fields, so a deserialized copy carries only id, img1,
     * img2, address, salesman, type, img and createTime. Every other value comes from whatever
     * this process last set.
     */
    private String id;

    /**
     * x and y are public, so code can change them directly without setX or setY, and every
     * ShopInfo sees the change.
     */
    public static String x;
    public static String y;

    /**
     * storeName, tel and the other public statics can be written from anywhere by class name as
     * well as through their setters.
     */
    public static String storeName; // 店铺名称
    public static String herbalFlag;// 是否有中药饮片
    public static String boilFlag;// 是否代煎中药
    public static String doctorFlag;// 是否有坐堂医生
    public static String workingTime ;// 营业时间
    private String img1;// 店铺的第二张图片
    private String img2;// 店铺的第三张图片

    private String address;// 店铺地址
    public static String tel;// 电话
    /**
     * community is static, so setCommunity and getCommunity read and write one shared value.
     */
    private static String community ;//所在社区

    private String salesman ;// 业务员

    private String type; // 店铺的类型

    private String img;// 店铺的图片

    private static String note;// 备注
    public static String insuranceFlag;  // 是否医保定点
    public static String deliveryFlag;  // 是否送药上门
    private String createTime;
    public static String logo; // 店铺的标志图片
    /**
     * opentime, chainFlag and range are private statics with only static accessors, so they belong
     * to the class rather than to any one shop object.
     */
    private static String opentime;//开始营业时间
    private static String chainFlag;//是否连锁
    private static String range;//配送范围


    public static void setInsuranceFlag(String InsuranceFlag) {
        ShopInfo.insuranceFlag = InsuranceFlag;
    }

    public static void setDeliveryFlag(String DeliveryFlag) {
        ShopInfo.deliveryFlag = DeliveryFlag;
    }

    public static void setNote(String note) {
        ShopInfo.note = note;
    }

    public static void setLogo(String logo) {
        ShopInfo.logo = logo;
    }

    public static String getNote() {
        return note;
    }

    public static String getOpentime() {
        return opentime;
    }

    public static String getLogo() {
        return logo;
    }

    public static String getChainFlag() {
        return chainFlag;
    }

    public static String getRange() {
        return range;
    }

    public static String getInsuranceFlag() {
        return insuranceFlag;
    }

    public static String getDeliveryFlag() {
        return deliveryFlag;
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

    public static void setChainFlag(String chainFlag) {
        ShopInfo.chainFlag = chainFlag;
    }

    public static void setRange(String range) {
        ShopInfo.range = range;
    }

    /**
     * Writes the static herbalFlag, so the last caller wins across all instances.
     */
    public void setHerbalFlag(String herbalFlag) {
        this.herbalFlag = herbalFlag;
    }

    /**
     * setBoilFlag, and setDoctorFlag and setWorkingTime below, write static fields through this,
     * so the instance used makes no difference.
     */
    public void setBoilFlag(String boilFlag) {
        this.boilFlag = boilFlag;
    }

    public void setDoctorFlag(String doctorFlag) {
        this.doctorFlag = doctorFlag;
    }

    public void setWorkingTime(String  workingTime) {
        this.workingTime = workingTime;
    }



    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    /**
     * this.x resolves to the static x, so setX on one object changes getX for all of them.
     */
    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Writes the shared storeName, so getStoreName on a ShopInfo created earlier also returns this
     * value.
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Reads the static tel, so it returns the last value set through any instance or directly.
     */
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

    public String getHerbalFlag(){
        return herbalFlag;
    }

    public String getBoilFlag() {
        return boilFlag;
    }

    public String getDoctorFlag() {
        return doctorFlag;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getAddress() {
        return address;
    }

    public String getCommunity() {
        return community;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * type is per object, so unlike tel each ShopInfo keeps its own.
     */
    public void setType(String type) {
        this.type = type;
    }
}
