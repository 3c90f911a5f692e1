package com.example.xx.entity;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String id;
    private String img;
    private String tel;
    private String hotline;
    private String nickname; //昵称
    private String gender;// 性别
    private String age;
    private String birthday; // 生日
    private String region; // 居住地

    /**
     * All arguments are positional Strings, so swapping two, such as tel and hotline, compiles
     * without complaint. There are no setters, so values stay fixed after construction.
     */
    public UserProfile(String id, String img, String tel, String hotline, String nickname, String gender, String age, String birthday, String region) {
        this.id = id;
        this.img = img;
        this.tel = tel;
        this.hotline = hotline;
        this.nickname = nickname;
        this.gender = gender;
        this.age = age;
        this.birthday = birthday;
        this.region = region;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getImg() {
        return img;
    }

    public String getNickname() {
        return nickname;
    }
}
