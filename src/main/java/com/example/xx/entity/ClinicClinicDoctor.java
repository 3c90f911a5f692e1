/*
 * Describes one clinic doctor as a Bmob cloud record: a photo file, name, specialty, certificate
 * number and telephone, each stored and returned through plain getters and setters. Because the
 * class extends BmobObject, the SDK matches these private fields by name, so renaming one changes
 * which stored column it reads and writes.
 */
package com.example.xx.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 诊所医生的信息表
 */
public class ClinicClinicDoctor extends BmobObject {
    //医生的图片头像
    private BmobFile docImage;
    // 医生姓名
    private String name;
    // 医生擅长的方面
    private String goodAt;
    // 医生的资格证号
    private String certified;
    // 电话
    private String telephone;

    public String getCertified() {
        return certified;
    }

    public BmobFile getDocImage() {
        return docImage;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setCertified(String certified) {
        this.certified = certified;
    }

    public void setDocImage(BmobFile docImage) {
        this.docImage = docImage;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
