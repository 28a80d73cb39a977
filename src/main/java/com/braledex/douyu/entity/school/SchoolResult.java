/*
 * Holds a single school name as text behind a plain getter and setter.
 */
package com.braledex.douyu.entity.school;

/**
 * One school.
 */
public class SchoolResult {
    private String schoolname;

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }
}
