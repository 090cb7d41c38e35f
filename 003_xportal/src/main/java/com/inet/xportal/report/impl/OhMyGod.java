package com.inet.xportal.report.impl;

import java.util.Date;

/**
 * Sample bean returned by MyDynamic for names other than the employee sample.
 */
public class OhMyGod {
    private String name;
    private Date mytime;
    private int age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getMytime() {
        return mytime;
    }

    public void setMytime(Date mytime) {
        this.mytime = mytime;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
