/*
 * Lists the classes in a reply. Each SchoolClass has an id, a name, an invite code, a manage-group
 * flag, kid and teacher counts, a creator id and a num.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级列表
 */
public class ResultClass extends ResultBase implements Serializable {

	private static final long serialVersionUID = -6808938326148141806L;
	private List<SchoolClass> data;

	public List<SchoolClass> getData() {
		return data;
	}

	public void setData(List<SchoolClass> data) {
		this.data = data;
	}

	public static class SchoolClass implements Serializable {

		private static final long serialVersionUID = -4359093211601102131L;
		private int class_id;
		private String class_name;
		private int invite_code;
		private int is_manage_group;// 是否是管理组，1：是
		/**
		 * Counts are taken as the reply gives them and are not summed or checked here.
		 */
		private int kids_count;
		private int teacher_count;
		/**
		 * An int id that reads 0 when absent.
		 */
		private int create_by;
		/**
		 * An int that is not interpreted anywhere in this class.
		 */
		private int num;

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

		/**
		 * Returns the raw flag. The field note gives only 1 as a manage group, so test for 1
		 * rather than for nonzero.
		 */
		public int getIs_manage_group() {
			return is_manage_group;
		}

		public void setIs_manage_group(int is_manage_group) {
			this.is_manage_group = is_manage_group;
		}

		public int getKids_count() {
			return kids_count;
		}

		public void setKids_count(int kids_count) {
			this.kids_count = kids_count;
		}

		public int getTeacher_count() {
			return teacher_count;
		}

		public void setTeacher_count(int teacher_count) {
			this.teacher_count = teacher_count;
		}

		public int getCreate_by() {
			return create_by;
		}

		public void setCreate_by(int create_by) {
			this.create_by = create_by;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}
	}
}
