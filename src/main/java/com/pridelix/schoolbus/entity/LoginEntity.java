/*
 * Plain mutable bean for one saved login; every field has a getter and a setter with no checks, so
 * any value, null included, is stored as given.
 */
package com.pridelix.schoolbus.entity;

/**
 * One saved login of the userinfo table.
 */
public class LoginEntity {
    private String phone;
    private String server;
    private String password;
    private String countryCode;
    /**
     * auto and remember are kept as int rather than boolean, and the shown code places no range on
     * either.
     */
    private int auto;
    private int remember;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public int getRemember() {
        return remember;
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }
}
