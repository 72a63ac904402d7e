/*
 * Serializable result that carries message categories for a class view. It holds two lists of the
 * nested ClassMsg type, data and control, along with an unread value kept as text. Each ClassMsg
 * entry has a count, a type id and name, an image, a text, a link and two int flags about unread
 * state.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultClassMsg extends ResultBase implements Serializable{
	private static final long serialVersionUID = 1324772357384680898L;

	/**
	 * Not initialized, so it stays null until setControl is called.
	 */
	private List<ClassMsg> control;
	private String unread;
	
	/**
	 * Starts as an empty list, so getData returns a non-null list until setData is handed null.
	 */
	private List<ClassMsg> data =new ArrayList<ClassMsg>();
	
	public List<ClassMsg> getControl() {
		return control;
	}

	public void setControl(List<ClassMsg> control) {
		this.control = control;
	}

	public List<ClassMsg> getData() {
		return data;
	}

	public void setData(List<ClassMsg> data) {
		this.data = data;
	}

	/**
	 * Static accessor for the serialization id; it has no instance state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	/**
	 * Serializable on its own, so entries can be stored or passed apart from the outer result.
	 */
	public static class ClassMsg implements Serializable{

		private static final long serialVersionUID = 2840197894212257002L;
		private int num;//短信数量
		private int type_id;//类型ID
		private String type_name;//消息类型
		private String img_url;//图片
		/**
		 * Kept as ints rather than booleans, so callers compare these two flags with numbers.
		 */
		private int is_show_unread;//是否显示未读标识
		private String msg;// 消息内容
		private int has_unread;// 未读标志
		private String link;// 链接

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public int getIs_show_unread() {
			return is_show_unread;
		}

		public void setIs_show_unread(int is_show_unread) {
			this.is_show_unread = is_show_unread;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getHas_unread() {
			return has_unread;
		}

		public void setHas_unread(int has_unread) {
			this.has_unread = has_unread;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}
		
	}
}
