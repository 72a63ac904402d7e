package com.zennotra.kindergarten.adapter;

import java.io.Serializable;

/**
 * One teacher of the school with the class that the teacher leads, as the manager list builds it
 * from the teacher list (ResultTeacherAndClassListInfo) and hands it to the teacher chooser.
 * role_id 1 is the chief, 2 a garden manager; any other role is a plain teacher.
 */
public class TeacherAndClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private int teacher_id;
    private String name;
    private String avatar;
    private int role_id;
    private int class_id;
    private String class_name;

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    /** a garden manager (role_id 2), as the manager list files role 2 under 园长 */
    public boolean isManager() {
        return role_id == 2;
    }
}
