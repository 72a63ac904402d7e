/*
 * Returns a page of class members. page and is_continue sit on the reply, while data holds the
 * class's id, name and invite code, three member sums given by the reply and two member lists.
 * Each ClassMember carries a u_type role code, and isParent and isTeacher turn it into two
 * booleans.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级成员
 */
public class ResultClassMember extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4092837544803041201L;
	private int page;
	private int is_continue;
	private Data data;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getIs_continue() {
		return is_continue;
	}

	public void setIs_continue(int is_continue) {
		this.is_continue = is_continue;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 3890409195010119783L;
		private int class_id;
		private String class_name;
		private int invite_code;
		/**
		 * The sums are taken as sent. They are not recounted from memberList or parents_list and
		 * may differ from those lists' sizes.
		 */
		private int classMemberSum;
		private int teacherMemberSum;
		private int parentMemberSum;
		/**
		 * memberList and parents_list are separate lists of the same type, and nothing here links
		 * an entry in one to the other.
		 */
		private List<ClassMember> memberList;
		private List<ClassMember> parents_list;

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

		public int getClassMemberSum() {
			return classMemberSum;
		}

		public void setClassMemberSum(int classMemberSum) {
			this.classMemberSum = classMemberSum;
		}

		public int getTeacherMemberSum() {
			return teacherMemberSum;
		}

		public void setTeacherMemberSum(int teacherMemberSum) {
			this.teacherMemberSum = teacherMemberSum;
		}

		public int getParentMemberSum() {
			return parentMemberSum;
		}

		public void setParentMemberSum(int parentMemberSum) {
			this.parentMemberSum = parentMemberSum;
		}

		public List<ClassMember> getMemberList() {
			return memberList;
		}

		public void setMemberList(List<ClassMember> memberList) {
			this.memberList = memberList;
		}

		public List<ClassMember> getParents_list() {
			return parents_list;
		}

		public void setParents_list(List<ClassMember> parents_list) {
			this.parents_list = parents_list;
		}

		public static class ClassMember implements Serializable {

			private static final long serialVersionUID = 3964863539270244863L;
			private int member_id;
			private String member_name;
			private String avatar;
			/**
			 * A raw string with no formatting applied here.
			 */
			private String mobile;
			private int u_type;// 1家长，2老师，3园长

			public int getMember_id() {
				return member_id;
			}

			public void setMember_id(int member_id) {
				this.member_id = member_id;
			}

			public String getMember_name() {
				return member_name;
			}

			public void setMember_name(String member_name) {
				this.member_name = member_name;
			}

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			public String getMobile() {
				return mobile;
			}

			public void setMobile(String mobile) {
				this.mobile = mobile;
			}

			public int getU_type() {
				return u_type;
			}

			public void setU_type(int u_type) {
				this.u_type = u_type;
			}


			/**
			 * True only for u_type 1; any other value, including 0 when the field is absent, gives
			 * false.
			 */
			public boolean isParent() {
				return u_type == 1;
			}

			/**
			 * Codes 2 and 3 both count as teacher. A u_type of 0 or any unknown code makes both
			 * this and isParent return false.
			 */
			public boolean isTeacher() {
				return u_type == 2 || u_type == 3;
			}
		}
	}
}
