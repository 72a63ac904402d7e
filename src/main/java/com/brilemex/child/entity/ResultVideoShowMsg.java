/*
 * Serializable paged result of video-show messages. page holds the current page number and
 * is_continue says whether another page follows. Each VideoShowMsg entry extends the school share
 * message with video length, a voice recording and optional background-audio fields.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultVideoShowMsg extends ResultBase implements Serializable{

	private static final long serialVersionUID = -8307429258891039228L;
	private String msg;
	private int page;//当前分页
	/**
	 * An int flag rather than a boolean, so callers compare it with numbers to decide whether to
	 * ask for the next page.
	 */
	private int is_continue;//是否继续分页
	private List<VideoShowMsg> data;
	
	
	
	/**
	 * Static accessor for the serialization id.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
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
	public List<VideoShowMsg> getData() {
		return data;
	}
	public void setData(List<VideoShowMsg> data) {
		this.data = data;
	}


	public static class VideoShowMsg extends ResultSchoolShareMsg.SchoolShareMessage implements Serializable{

		private static final long serialVersionUID = -6280403570716919475L;
		/**
		 * A long that holds 1 or 0 for whether background audio or video is present. 0 is also the
		 * default when nothing sets it.
		 */
		private long sign;// 1 或0(是否有背景音视频)
		private long media_duration;// 视频时长
		private String voice_link;// 录音链接
		/**
		 * The two voice lengths are stored as int, but their getters return long and their setters
		 * take int, so reads widen and writes stay within int range.
		 */
		private int voice_length;// 录音时长
		
		private String voice_link_bg;// 背景音链接
		private int voice_length_bg;// 背景音时长
		
		public long getSign() {
			return sign;
		}
		public void setSign(long sign) {
			this.sign = sign;
		}
		public long getMedia_duration() {
			return media_duration;
		}
		public void setMedia_duration(long media_duration) {
			this.media_duration = media_duration;
		}
		public String getVoice_link() {
			return voice_link;
		}
		public void setVoice_link(String voice_link) {
			this.voice_link = voice_link;
		}
		/**
		 * Widens the int field. For example, a stored 42 comes back as 42L.
		 */
		public long getVoice_length() {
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
		public long getVoice_length_bg() {
			return voice_length_bg;
		}
		public void setVoice_length_bg(int voice_length_bg) {
			this.voice_length_bg = voice_length_bg;
		}
		
	}

}
