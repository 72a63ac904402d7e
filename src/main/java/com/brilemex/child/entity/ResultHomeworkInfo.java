/*
 * Returns a list of HomeworkInfo records. Each record joins one submission's sender, text, images,
 * two voice tracks, and the teacher's comments and rating. Images arrive as one delimited string
 * rather than a list, and the voice tracks come as link and length pairs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 家长提交的作业
 */
public class ResultHomeworkInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = 182662379566876882L;
	private List<HomeworkInfo> data;

	public List<HomeworkInfo> getData() {
		return data;
	}

	public void setData(List<HomeworkInfo> data) {
		this.data = data;
	}

	public static class HomeworkInfo implements Serializable {

		private static final long serialVersionUID = -6374498594498361236L;
		private int id;
		/**
		 * Held apart from id, and nothing here ties one to the other.
		 */
		private int msg_id;
		private String nick_name;
		private String avatar;
		/**
		 * A long, so values past the int range fit; this code does not fix the unit.
		 */
		private long publish_time;
		private String content;
		/**
		 * To split this with String.split, the bar needs escaping as "\\|", because a bare | is
		 * regex alternation; "a.jpg|b.jpg" then yields two names.
		 */
		private String image_url;// 以|分隔
		/**
		 * voice_link pairs with voice_length, and voice_link_bg pairs with voice_length_bg; update
		 * each pair together so that a length never describes the other link.
		 */
		private String voice_link;
		private int voice_length;
		private String voice_link_bg;
		private int voice_length_bg;
		/**
		 * Held as an int rather than a link, and nothing here ties its value to voice_link_bg.
		 */
		private int bg_music;
		private String teacher_comments;
		/**
		 * teacher_comments and teacher_rating stay null and 0 until set, so a rating of 0 cannot
		 * be told apart from a missing one.
		 */
		private int teacher_rating;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getMsg_id() {
			return msg_id;
		}

		public void setMsg_id(int msg_id) {
			this.msg_id = msg_id;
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

		public long getPublish_time() {
			return publish_time;
		}

		public void setPublish_time(long publish_time) {
			this.publish_time = publish_time;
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

		public String getTeacher_comments() {
			return teacher_comments;
		}

		public void setTeacher_comments(String teacher_comments) {
			this.teacher_comments = teacher_comments;
		}

		public int getTeacher_rating() {
			return teacher_rating;
		}

		public void setTeacher_rating(int teacher_rating) {
			this.teacher_rating = teacher_rating;
		}
	}
}
