/*
 * Holds one online consultation: a question, a trustee id, body, spirit, diet and nursing-level
 * descriptions, a creation time, and arrays of photo and thumbnail strings. The constructor sets
 * every field, and no setters exist. Only content, createTime, imgs and thumbs have getters, so
 * the other fields are read only by toString.
 */
package com.example.xx.entity;

import java.util.Arrays;

// 在线咨询实体类
public class OnlineConsultation {
    private String content; // 简介问题
    private String  trusteeId;// 受托人的id
    private String bodyState; // 身体状况
    private String  spiritState; // 精神状况
    private String  eatType ;// 饮食搭配
    private String nursingLevel; // 护理等级
    private String createTime;// 创建时间
    private String[] imgs;// 照片
    private String[] thumbs; // 缩略图

    /**
     * imgs and thumbs keep the passed arrays, so the caller's later edits to them show here.
     */
    public OnlineConsultation(String content, String trusteeId, String bodyState, String spiritState, String eatType, String nursingLevel, String createTime, String[] imgs, String[] thumbs) {
        this.content = content;
        this.trusteeId = trusteeId;
        this.bodyState = bodyState;
        this.spiritState = spiritState;
        this.eatType = eatType;
        this.nursingLevel = nursingLevel;
        this.createTime = createTime;
        this.imgs = imgs;
        this.thumbs = thumbs;
    }

    public String getContent() {
        return content;
    }

    public String[] getThumbs() {
        return thumbs;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String[] getImgs() {
        return imgs;
    }

    @Override
    public String toString() {
        // Arrays.toString writes null for an absent array and bracketed elements otherwise.
        return "ZaiXian [content=" + content + ", bytrusteeid=" + trusteeId + ", bodystate=" + bodyState
                + ", spiritstate=" + spiritState + ", eattype=" + eatType + ", NursingLevel=" + nursingLevel
                + ", createtime=" + createTime + ", imgs=" + Arrays.toString(imgs) + ", thumbs=" + Arrays.toString(thumbs)
                + "]";
    }

}
