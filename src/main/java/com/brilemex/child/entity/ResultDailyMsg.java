/*
 * Models a paged daily-message response: the outer object carries page and is_continue beside a
 * single DailyContentMsg, which splits messages into three separate lists (history, latest and
 * system), all of the same ClassContentMsg type. Each ClassContentMsg can in turn carry ExtData
 * entries, each with its own title, image and jump link. Every level is a static nested class, so
 * each one serializes without a reference to an enclosing instance.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 每日消息
 */
public class ResultDailyMsg extends ResultBase implements Serializable {

	private static final long serialVersionUID = -1546755455397744133L;
	private int page;
	private int is_continue;
	/**
	 * Unlike the data list in ResultClockPunch, data here is one object; the actual lists live one
	 * level down.
	 */
	private DailyContentMsg data;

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

	public DailyContentMsg getData() {
		return data;
	}

	public void setData(DailyContentMsg data) {
		this.data = data;
	}

	public static class DailyContentMsg implements Serializable {

		private static final long serialVersionUID = -3671013538625707760L;
		/**
		 * The three lists are independent fields; nothing here merges or deduplicates them, so the
		 * same msg_id could appear in more than one, and any of them stays null until its setter
		 * runs.
		 */
		private List<ClassContentMsg> history_msg_list;
		private List<ClassContentMsg> last_msg_list;
		private List<ClassContentMsg> sys_msg_list;

		public List<ClassContentMsg> getHistory_msg_list() {
			return history_msg_list;
		}

		public void setHistory_msg_list(List<ClassContentMsg> history_msg_list) {
			this.history_msg_list = history_msg_list;
		}

		public List<ClassContentMsg> getLast_msg_list() {
			return last_msg_list;
		}

		public void setLast_msg_list(List<ClassContentMsg> last_msg_list) {
			this.last_msg_list = last_msg_list;
		}

		public List<ClassContentMsg> getSys_msg_list() {
			return sys_msg_list;
		}

		public void setSys_msg_list(List<ClassContentMsg> sys_msg_list) {
			this.sys_msg_list = sys_msg_list;
		}

		public static class ClassContentMsg implements Serializable {

			private static final long serialVersionUID = -4584357008420405520L;
			private int msg_id;
			private int story_id;
			/**
			 * is_audio and is_favorite are int flags with no boolean helper here, unlike isAudio
			 * in ResultDownloadMediaInfo, so callers compare the numbers themselves.
			 */
			private int is_audio;
			private int is_favorite;
			private int sum;
			/**
			 * send_time is a long with no unit stated in this class; it is stored and returned
			 * unchanged.
			 */
			private long send_time;
			private String title;
			private String content;
			private String image_url;
			private String jump_url;
			/**
			 * Extra attachments for one message; each ExtData has its own jump_url, kept separate
			 * from the message-level jump_url above.
			 */
			private List<ExtData> ext_data;

			public int getMsg_id() {
				return msg_id;
			}

			public void setMsg_id(int msg_id) {
				this.msg_id = msg_id;
			}

			public int getStory_id() {
				return story_id;
			}

			public void setStory_id(int story_id) {
				this.story_id = story_id;
			}

			public int getIs_audio() {
				return is_audio;
			}

			public void setIs_audio(int is_audio) {
				this.is_audio = is_audio;
			}

			public int getIs_favorite() {
				return is_favorite;
			}

			public void setIs_favorite(int is_favorite) {
				this.is_favorite = is_favorite;
			}

			public int getSum() {
				return sum;
			}

			public void setSum(int sum) {
				this.sum = sum;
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

			public List<ExtData> getExt_data() {
				return ext_data;
			}

			public void setExt_data(List<ExtData> ext_data) {
				this.ext_data = ext_data;
			}

			public static class ExtData implements Serializable {

				private static final long serialVersionUID = -7446246736633194290L;
				private String title;
				private String image;
				private String jump_url;

				public String getTitle() {
					return title;
				}

				public void setTitle(String title) {
					this.title = title;
				}

				public String getImage() {
					return image;
				}

				public void setImage(String image) {
					this.image = image;
				}

				public String getJump_url() {
					return jump_url;
				}

				public void setJump_url(String jump_url) {
					this.jump_url = jump_url;
				}
			}
		}
	}
}
