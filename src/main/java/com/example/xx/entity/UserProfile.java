package com.example.xx.entity;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String id;
    private String img;
    private String tel;
    private String address;
    private String nickname; //昵称
    private String gender;// 性别
    private String thumb;
    private String room; // 房间号
    private String bed; // 床位号

    /**
     * All arguments are positional Strings, so swapping two, such as tel and address, compiles
     * without complaint. There are no setters, so values stay fixed after construction.
     */
    public UserProfile(String id, String img, String tel, String address, String nickname, String gender, String thumb, String room, String bed) {
        this.id = id;
        this.img = img;
        this.tel = tel;
        this.address = address;
        this.nickname = nickname;
        this.gender = gender;
        this.thumb = thumb;
        this.room = room;
        this.bed = bed;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getBed() {
        return bed;
    }

    public String getRoom() {
        return room;
    }

    public String getImg() {
        return img;
    }

    public String getNickname() {
        return nickname;
    }
}
