/*
 * Holds app update details: a numeric code, a note, an update mode, a version string and a url,
 * each set and read through accessors.
 */
package com.example.xx.entity;

// APP的版本信息
public class VersionInfo {
    /**
     * code is a primitive int, so getCode returns 0 rather than null before setCode runs.
     */
    private int code;
    private  String note;
    private  String updateMode;
    private String version;
    private String url;

    public void setNote(String note) {
        this.note = note;
    }

    public void setUpdateMode(String updateMode) {
        this.updateMode = updateMode;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateMode() {
        return updateMode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
