/*
 * Mutable pair of an error code and its description, both kept as strings; the no-argument
 * constructor leaves both null until the setters run, and toString prints them for logs.
 */
package com.evrania.sdk.entity;

/**
 * Description : 错误码和错误描述
 */
public class R2Error {

    private String code;
    private String desc;

    public R2Error() {
    }

    public R2Error(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "R2Error{code=" + code + ", desc=" + desc + "}";
    }
}
