/*
 * Returns a page of class notices or homework: page and is_continue for paging, and a list of
 * ClassNoticeData. Each entry combines sender details, text, |-separated images, a jump link,
 * unread users as comma-separated strings, a main and a background voice clip with their lengths,
 * a background-music int and an optional homework block. need_submit_homework marks whether
 * homework must be handed in, and isNeedSubimtHomework is the one derived check on it.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级通知、作业
 */
public class ResultClassNotice extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4263420718665196105L;
	private int page;
	private int is_continue;
	private List<ClassNoticeData> data;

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

	public List<ClassNoticeData> getData() {
		return data;
	}

	public void setData(List<ClassNoticeData> data) {
		this.data = data;
	}

	public static class ClassNoticeData implements Serializable {

		private static final long serialVersionUID = -770460405096526419L;
		private int msg_id;
		/**
		 * show_type and is_latest are raw ints whose meaning is not decided here.
		 */
		private int show_type;
		private int is_latest;
		/**
		 * sender is the numeric id, while sender_name and nick_name are separate strings, so a
		 * display may need either one.
		 */
		private int sender;
		private String sender_name;
		private String nick_name;
		private String avatar;
		private String class_name;
		/**
		 * A long, so large timestamps fit; this class does not fix the unit.
		 */
		private long send_time;
		private String title;
		private String content;
		private String image_url;// 以|分隔
		private String jump_url;
		private String jump_url_desc;
		/**
		 * A reported count that is not derived from unread_user, so with unread_user "3,7" it may
		 * still say something other than 2.
		 */
		private int unread_count;
		private String unread_user;// 逗号分隔
		/**
		 * Parallel to unread_user, but nothing here checks that both split into the same number of
		 * entries.
		 */
		private String unread_user_nick;// 逗号分隔
		/**
		 * The voice fields form two pairs, voice_link with voice_length and voice_link_bg with
		 * voice_length_bg; the lengths are ints that read 0 when absent.
		 */
		private String voice_link;
		private int voice_length;
		private String voice_link_bg;
		private int voice_length_bg;
		/**
		 * An int flag, not a link like voice_link_bg, and its meaning is not defined here.
		 */
		private int bg_music;
		private int need_submit_homework;// 1需要提交作业
		/**
		 * Reuses ResultHomeworkInfo.HomeworkInfo. It is null when the reply has no homework block,
		 * whatever need_submit_homework says.
		 */
		private ResultHomeworkInfo.HomeworkInfo homework;

		public int getMsg_id() {
			return msg_id;
		}

		public void setMsg_id(int msg_id) {
			this.msg_id = msg_id;
		}

		public int getShow_type() {
			return show_type;
		}

		public void setShow_type(int show_type) {
			this.show_type = show_type;
		}

		public int getIs_latest() {
			return is_latest;
		}

		public void setIs_latest(int is_latest) {
			this.is_latest = is_latest;
		}

		public int getSender() {
			return sender;
		}

		public void setSender(int sender) {
			this.sender = sender;
		}

		public String getSender_name() {
			return sender_name;
		}

		public void setSender_name(String sender_name) {
			this.sender_name = sender_name;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getClass_name() {
			return class_name;
		}

		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}

		public long getSend_time() {
			return send_time;
		}

		public void setSend_time(long send_time) {
			this.send_time = send_time;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getJump_url() {
			return jump_url;
		}

		public void setJump_url(String jump_url) {
			this.jump_url = jump_url;
		}

		public String getJump_url_desc() {
			return jump_url_desc;
		}

		public void setJump_url_desc(String jump_url_desc) {
			this.jump_url_desc = jump_url_desc;
		}

		public int getUnread_count() {
			return unread_count;
		}

		public void setUnread_count(int unread_count) {
			this.unread_count = unread_count;
		}

		public String getUnread_user() {
			return unread_user;
		}

		public void setUnread_user(String unread_user) {
			this.unread_user = unread_user;
		}

		public String getUnread_user_nick() {
			return unread_user_nick;
		}

		public void setUnread_user_nick(String unread_user_nick) {
			this.unread_user_nick = unread_user_nick;
		}

		public String getVoice_link() {
			return voice_link;
		}

		public void setVoice_link(String voice_link) {
			this.voice_link = voice_link;
		}

		public int getVoice_length() {
			return voice_length;
		}

		public void setVoice_length(int voice_length) {
			this.voice_length = voice_length;
		}

		public String getVoice_link_bg() {
			return voice_link_bg;
		}

		public void setVoice_link_bg(String voice_link_bg) {
			this.voice_link_bg = voice_link_bg;
		}

		public int getVoice_length_bg() {
			return voice_length_bg;
		}

		public void setVoice_length_bg(int voice_length_bg) {
			this.voice_length_bg = voice_length_bg;
		}

		public int getBg_music() {
			return bg_music;
		}

		public void setBg_music(int bg_music) {
			this.bg_music = bg_music;
		}

		public int getNeed_submit_homework() {
			return need_submit_homework;
		}

		public void setNeed_submit_homework(int need_submit_homework) {
			this.need_submit_homework = need_submit_homework;
		}

		public ResultHomeworkInfo.HomeworkInfo getHomework() {
			return homework;
		}

		public void setHomework(ResultHomeworkInfo.HomeworkInfo homework) {
			this.homework = homework;
		}


		/**
		 * True only when the flag is exactly 1; a 0 from an omitted field, or any other value,
		 * gives false.
		 */
		public boolean isNeedSubimtHomework() {
			return need_submit_homework == 1;
		}
	}
}
