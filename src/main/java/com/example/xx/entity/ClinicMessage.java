/*
 * Describes one clinic as a Bmob cloud record: a picture file, name, description, department list,
 * address and phone, held in fields that the SDK matches by name, so stotreName and ccontent must
 * keep those spellings. Every accessor only stores or returns its field, and nothing is validated
 * or derived.
 */
package com.example.xx.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import java.util.List;

/**
 * 诊所的相关信息表
 * 诊所图片 Bmob文件类
 * 诊所名称 string类型
 * 诊所描述 string类型
 * 诊所科室 string列表
 * 诊所地址 string类型
 * 诊所的电话 String类型
 */
public class ClinicMessage extends BmobObject{
    //诊所图片
    private BmobFile image;
    //诊所名称
    private String stotreName;
    //诊所描述
    private String ccontent;
    // 诊所所属科室
    private List<String>  departments;
    // 诊所的地址
    private String storeAddress;
    // 诊所的电话
    private String tele;

    // 获取诊所的描述
    public String getCcontent() {
        return ccontent;
    }

    // 获取诊所的科目
    public List<String>getDepartments(){
        return departments;
    }

    // 获取诊所的图片
    public BmobFile getImage() {
        return image;
    }

    // 获取诊所的地址
    public String getStoreAddress() {
        return storeAddress;
    }

    // 获取诊所的名称
    public String getStotreName() {
        return stotreName;
    }

    // 获取诊所的电话
    public String getTele() {
        return tele;
    }

    public void setCcontent(String ccontent) {
        this.ccontent = ccontent;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and getDepartments returns that same
     * list, so a change made through either reference shows in this record; passing null leaves
     * the field null.
     */
    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public void setImage(BmobFile image) {
        this.image = image;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setStotreName(String stotreName) {
        this.stotreName = stotreName;
    }

    public void setTele(String tele) {
        this.tele = tele;
    }
}
