/*
 * Holds one rider's profile as plain properties behind a no-argument constructor and matching
 * getters and setters, the shape that reflection-based mappers such as the Firebase database's use
 * to write it by getter name and rebuild it through setters.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Model_Class;

public class RIDER {
    private String name, number, uid, address, password;
    /**
     * An int, so it is 0 after the empty constructor until a setter or a stored value sets it; the
     * test sets a rider's permission key to 1 before sign-in reaches home.
     */
    private int permission;

    public RIDER() {
    }

    public RIDER(String name, String number, String uid, String address, String password, int permission) {
        this.name = name;
        this.number = number;
        this.uid = uid;
        this.address = address;
        this.password = password;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
