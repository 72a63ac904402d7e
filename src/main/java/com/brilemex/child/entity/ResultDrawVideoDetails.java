/*
 * Describes a video-dubbing detail response as one Data object. Data holds the item's text, media
 * links, scores and counters, plus three lists: detail with DrawVideoTimes segments, finish_list
 * with DrawVideoFinishCount entries and hot_list with DrawVideoHotList entries. The three element
 * types are static nested classes of the outer response rather than of Data, so they are named as
 * ResultDrawVideoDetails.DrawVideoTimes and so on. Most counters and ids are Strings, while
 * add_time and collection_exist are numeric, so callers parse before doing arithmetic.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 视频配音详情
 */
public class ResultDrawVideoDetails extends ResultBase implements Serializable {

	private static final long serialVersionUID = 2680268916754667346L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -2096058662464338464L;
		/**
		 * msg_id is a String here, although DrawBooks in ResultDrawBooksIndex holds msg_id as an
		 * int, so linking the two needs a conversion.
		 */
		private String msg_id;
		private String title;
		private String content;
		private String cover;
		private String video_link;
		private String dev_pid;
		/**
		 * Kept as one raw string with no parsing here, so the caller must split a value like
		 * "80,95,70" into its three scores; calling split on a null score throws
		 * NullPointerException.
		 */
		private String score;// 逗号分隔的每段得分
		private String level;
		private String name;
		private String avatar;
		private long add_time;
		/**
		 * The counts are Strings, so summing them needs Integer.parseInt or similar, which throws
		 * NumberFormatException for null or non-numeric text; comparing them as Strings puts "9"
		 * after "10".
		 */
		private String play_count;
		private String praise_count;
		private String comment_count;
		/**
		 * is_praised is a String here but collection_exist is an int, so the two flags need
		 * different checks.
		 */
		private String is_praised;
		private int collection_exist;
		private String finish_count;
		private String uploader;
		private String editors;
		private String copyright;
		/**
		 * Each list stays null until its setter runs; the getters return the stored list itself,
		 * so edits made through them change this object.
		 */
		private List<DrawVideoTimes> detail;
		private List<DrawVideoFinishCount> finish_list;
		private List<DrawVideoHotList> hot_list;

		public String getMsg_id() {
			return msg_id;
		}

		public void setMsg_id(String msg_id) {
			this.msg_id = msg_id;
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

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getVideo_link() {
			return video_link;
		}

		public void setVideo_link(String video_link) {
			this.video_link = video_link;
		}

		public String getDev_pid() {
			return dev_pid;
		}

		public void setDev_pid(String dev_pid) {
			this.dev_pid = dev_pid;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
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

		public long getAdd_time() {
			return add_time;
		}

		public void setAdd_time(long add_time) {
			this.add_time = add_time;
		}

		public String getPlay_count() {
			return play_count;
		}

		public void setPlay_count(String play_count) {
			this.play_count = play_count;
		}

		public String getPraise_count() {
			return praise_count;
		}

		public void setPraise_count(String praise_count) {
			this.praise_count = praise_count;
		}

		public String getComment_count() {
			return comment_count;
		}

		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}

		public String getIs_praised() {
			return is_praised;
		}

		public void setIs_praised(String is_praised) {
			this.is_praised = is_praised;
		}

		public int getCollection_exist() {
			return collection_exist;
		}

		public void setCollection_exist(int collection_exist) {
			this.collection_exist = collection_exist;
		}

		public String getFinish_count() {
			return finish_count;
		}

		public void setFinish_count(String finish_count) {
			this.finish_count = finish_count;
		}

		public String getUploader() {
			return uploader;
		}

		public void setUploader(String uploader) {
			this.uploader = uploader;
		}

		public String getEditors() {
			return editors;
		}

		public void setEditors(String editors) {
			this.editors = editors;
		}

		public String getCopyright() {
			return copyright;
		}

		public void setCopyright(String copyright) {
			this.copyright = copyright;
		}

		public List<DrawVideoTimes> getDetail() {
			return detail;
		}

		public void setDetail(List<DrawVideoTimes> detail) {
			this.detail = detail;
		}

		public List<DrawVideoFinishCount> getFinish_list() {
			return finish_list;
		}

		public void setFinish_list(List<DrawVideoFinishCount> finish_list) {
			this.finish_list = finish_list;
		}

		public List<DrawVideoHotList> getHot_list() {
			return hot_list;
		}

		public void setHot_list(List<DrawVideoHotList> hot_list) {
			this.hot_list = hot_list;
		}
	}

	public static class DrawVideoTimes implements Serializable {

		/**
		 * Changing this value makes instances serialized earlier fail to deserialize with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = -1228097191855265478L;
		/**
		 * start and end are ints with no unit stated here and no check that start is not after
		 * end.
		 */
		private int start;
		private int end;
		private String text;
		/**
		 * Each segment carries its own text and voice link, separate from the video_link for the
		 * whole video in Data.
		 */
		private String voice_link;

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getVoice_link() {
			return voice_link;
		}

		public void setVoice_link(String voice_link) {
			this.voice_link = voice_link;
		}
	}

	public static class DrawVideoFinishCount implements Serializable {

		private static final long serialVersionUID = -6982035817313486973L;
		/**
		 * dubbing_id is a String here, while DubbingComment and DrawBooks hold dubbing_id as an
		 * int.
		 */
		private String dubbing_id;
		private String user_id;
		private String name;
		private String avatar;

		public String getDubbing_id() {
			return dubbing_id;
		}

		public void setDubbing_id(String dubbing_id) {
			this.dubbing_id = dubbing_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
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
	}

	public static class DrawVideoHotList implements Serializable {

		private static final long serialVersionUID = -7431042932155868793L;
		private String dubbing_id;
		private String name;
		private String avatar;
		/**
		 * praise_count is a String and add_time is a long, so ordering this list by praise needs a
		 * numeric parse first, while add_time sorts directly as a number.
		 */
		private String praise_count;
		private long add_time;

		public String getDubbing_id() {
			return dubbing_id;
		}

		public void setDubbing_id(String dubbing_id) {
			this.dubbing_id = dubbing_id;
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

		public String getPraise_count() {
			return praise_count;
		}

		public void setPraise_count(String praise_count) {
			this.praise_count = praise_count;
		}

		public long getAdd_time() {
			return add_time;
		}

		public void setAdd_time(long add_time) {
			this.add_time = add_time;
		}
	}
}
