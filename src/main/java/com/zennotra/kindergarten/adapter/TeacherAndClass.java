/*
 * Serializable bean for a teacher's row: id, name, avatar, role and class. isManager derives the
 * manager flag from role_id alone.
 */
package com.zennotra.kindergarten.adapter;

import java.io.Serializable;

/**
 * 老师和所带班级：园长管理和选择老师列表的一行。role_id 1 是首席，2 是园长（管理者），
 * 4 是普通老师。
 */
public class TeacherAndClass implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized objects readable across builds, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 3364211870493715541L;

	private int teacher_id;
	private String name;
	private String avatar;
	/**
	 * Only this value is read by isManager; every role other than 2 counts as not a manager.
	 */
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

	/** 园长（管理者）：role_id 为 2。 */
	public boolean isManager() {
		return role_id == 2;
	}
}
