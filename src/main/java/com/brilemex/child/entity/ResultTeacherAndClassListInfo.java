/*
 * Models the teachers and classes returned together, plus a third class type for a class with its
 * assigned teacher. ResultTeacherAndClassListInfo wraps one TeacherAndClassListInfo, which holds a
 * teacher_list and a class_list. TeacherInfo and ClassInfo share class_id and teacher_id fields,
 * but no code links them. TeacherAdminClassInfo repeats the ClassInfo fields, adds teacher name
 * and avatar, and is not referenced by the wrapper here.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultTeacherAndClassListInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 615943874742554200L;

    private TeacherAndClassListInfo data;

    public TeacherAndClassListInfo getData() {
        return data;
    }

    public void setData(TeacherAndClassListInfo data) {
        this.data = data;
    }

    /**
     * The two lists are independent and may be null. Matching a teacher to a class means comparing
     * class_id values by hand, and several teachers can carry the same class_id because nothing
     * enforces uniqueness.
     */
    public static class TeacherAndClassListInfo implements Serializable {

        private static final long serialVersionUID = -252097249181130942L;

        private List<TeacherInfo> teacher_list;
        private List<ClassInfo> class_list;

        public List<TeacherInfo> getTeacher_list() {
            return teacher_list;
        }

        public void setTeacher_list(List<TeacherInfo> teacher_list) {
            this.teacher_list = teacher_list;
        }

        public List<ClassInfo> getClass_list() {
            return class_list;
        }

        public void setClass_list(List<ClassInfo> class_list) {
            this.class_list = class_list;
        }
    }

    /**
     * role_id is a bare int with no constants here. class_id reads 0 when unset, so a teacher
     * without a class and a class with id 0 would compare equal.
     */
    public static class TeacherInfo implements Serializable {

        private static final long serialVersionUID = -547903318593445623L;

        private int teacher_id;
        private String name;
        private String avatar;
        private int role_id;
        private int class_id;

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

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }
    }

    /**
     * invite_code is an int, so it cannot keep leading zeros and reads 0 when missing.
     * is_manage_group is a raw int flag with no helper.
     */
    public static class ClassInfo implements Serializable {

        private static final long serialVersionUID = 2415146827025233772L;

        private int class_id;
        private String class_name;
        private int invite_code;
        private int teacher_id;
        private int is_manage_group;

        public int getClass_id() {
            return class_id;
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

        public int getInvite_code() {
            return invite_code;
        }

        public void setInvite_code(int invite_code) {
            this.invite_code = invite_code;
        }

        public int getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
        }

        public int getIs_manage_group() {
            return is_manage_group;
        }

        public void setIs_manage_group(int is_manage_group) {
            this.is_manage_group = is_manage_group;
        }
    }

    /**
     * Carries the same five fields as ClassInfo plus teacher_name and teacher_avatar, but does not
     * extend it, so a change to one class must be copied to the other by hand.
     */
    public static class TeacherAdminClassInfo implements Serializable {

        private static final long serialVersionUID = -4006054282148886772L;

        private int class_id;
        private String class_name;
        private int invite_code;
        private int teacher_id;
        /**
         * teacher_name and teacher_avatar are Strings that may be null even when isClassAdmin
         * returns true, since nothing ties them to teacher_id.
         */
        private String teacher_name;
        private String teacher_avatar;
        private int is_manage_group;

        /** 班级已设置管理员（teacher_id 不为 0） */
        public boolean isClassAdmin() {
            // Relies on 0 as the value for no teacher, which is also the default of an unset int.
            // A teacher_id of 0 gives false, 17 gives true, and a negative id such as -1 also
            // gives true.
            return teacher_id != 0;
        }

        public int getClass_id() {
            return class_id;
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

        public int getInvite_code() {
            return invite_code;
        }

        public void setInvite_code(int invite_code) {
            this.invite_code = invite_code;
        }

        public int getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getTeacher_avatar() {
            return teacher_avatar;
        }

        public void setTeacher_avatar(String teacher_avatar) {
            this.teacher_avatar = teacher_avatar;
        }

        public int getIs_manage_group() {
            return is_manage_group;
        }

        public void setIs_manage_group(int is_manage_group) {
            this.is_manage_group = is_manage_group;
        }
    }
}
