/*
 * Models the picture-book dubbing home response: the outer object carries page and is_continue,
 * and its DrawBooksData pairs a banner, described by Type with an image and a link, with a list of
 * DrawBooks entries. Each DrawBooks entry bundles book, dubbing, author and counter fields into
 * one flat record. ResultDrawBooks reuses DrawBooks for its plain list, so this nested class is
 * shared by two responses.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本配音
 */
public class ResultDrawBooksIndex extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4158899888267536562L;
	private int page;
	private int is_continue;
	/**
	 * A single object rather than a list: the items sit in DrawBooksData.list beside the banner,
	 * so callers read getData().getList() after checking data for null.
	 */
	private DrawBooksData data;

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

	public DrawBooksData getData() {
		return data;
	}

	public void setData(DrawBooksData data) {
		this.data = data;
	}

	public static class DrawBooksData implements Serializable {

		private static final long serialVersionUID = 2299772502400794624L;
		/**
		 * Holds the banner for this page; it is null until set, and nothing here ties it to the
		 * entries in list.
		 */
		private Type picbook_info;
		private List<DrawBooks> list;

		public Type getPicbook_info() {
			return picbook_info;
		}

		public void setPicbook_info(Type picbook_info) {
			this.picbook_info = picbook_info;
		}

		public List<DrawBooks> getList() {
			return list;
		}

		public void setList(List<DrawBooks> list) {
			this.list = list;
		}

		public static class Type implements Serializable {

			private static final long serialVersionUID = -9089359232964196225L;
			private String banner_img;
			private String banner_link;

			public String getBanner_img() {
				return banner_img;
			}

			public void setBanner_img(String banner_img) {
				this.banner_img = banner_img;
			}

			public String getBanner_link() {
				return banner_link;
			}

			public void setBanner_link(String banner_link) {
				this.banner_link = banner_link;
			}
		}

		/**
		 * Shared by this class and ResultDrawBooks, so a change to its fields alters both
		 * responses. Because serialVersionUID is fixed, instances serialized before a field is
		 * renamed still load, but the renamed field comes back as null or 0.
		 */
		public static class DrawBooks implements Serializable {

			private static final long serialVersionUID = 1304581551632775434L;
			private int msg_id;
			/**
			 * dubbing_id and original_dubbing_id are separate ints that both default to 0 when
			 * never set; nothing here decides which one identifies the item.
			 */
			private int dubbing_id;
			private int original_dubbing_id;
			private String user_id;
			private String book_name;
			private String book_cover;
			private String title;
			private String content;
			private String short_desc;
			private String image_url;
			private String page_text;
			private String avatar;
			private String child_name;
			/**
			 * width and height are stored as given with no check that they are positive, so an int
			 * ratio such as width / height throws ArithmeticException when height is 0.
			 */
			private int width;
			private int height;
			/**
			 * Each counter is a plain int set on its own; no code here keeps the counters
			 * consistent with one another or with is_praised.
			 */
			private int play_count;
			private int comment_count;
			private int dub_comment_count;
			private int dubbing_count;
			private int zan_count;
			/**
			 * is_praised and is_video_dubbing are int flags with no boolean helper, unlike isVip
			 * or isAudio elsewhere in this package, so callers compare the values directly.
			 */
			private int is_praised;
			private int is_video_dubbing;

			public int getMsg_id() {
				return msg_id;
			}

			public void setMsg_id(int msg_id) {
				this.msg_id = msg_id;
			}

			public int getDubbing_id() {
				return dubbing_id;
			}

			public void setDubbing_id(int dubbing_id) {
				this.dubbing_id = dubbing_id;
			}

			public int getOriginal_dubbing_id() {
				return original_dubbing_id;
			}

			public void setOriginal_dubbing_id(int original_dubbing_id) {
				this.original_dubbing_id = original_dubbing_id;
			}

			public String getUser_id() {
				return user_id;
			}

			public void setUser_id(String user_id) {
				this.user_id = user_id;
			}

			public String getBook_name() {
				return book_name;
			}

			public void setBook_name(String book_name) {
				this.book_name = book_name;
			}

			public String getBook_cover() {
				return book_cover;
			}

			public void setBook_cover(String book_cover) {
				this.book_cover = book_cover;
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

			public String getShort_desc() {
				return short_desc;
			}

			public void setShort_desc(String short_desc) {
				this.short_desc = short_desc;
			}

			public String getImage_url() {
				return image_url;
			}

			public void setImage_url(String image_url) {
				this.image_url = image_url;
			}

			public String getPage_text() {
				return page_text;
			}

			public void setPage_text(String page_text) {
				this.page_text = page_text;
			}

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			public String getChild_name() {
				return child_name;
			}

			public void setChild_name(String child_name) {
				this.child_name = child_name;
			}

			public int getWidth() {
				return width;
			}

			public void setWidth(int width) {
				this.width = width;
			}

			public int getHeight() {
				return height;
			}

			public void setHeight(int height) {
				this.height = height;
			}

			public int getPlay_count() {
				return play_count;
			}

			public void setPlay_count(int play_count) {
				this.play_count = play_count;
			}

			public int getComment_count() {
				return comment_count;
			}

			public void setComment_count(int comment_count) {
				this.comment_count = comment_count;
			}

			public int getDub_comment_count() {
				return dub_comment_count;
			}

			public void setDub_comment_count(int dub_comment_count) {
				this.dub_comment_count = dub_comment_count;
			}

			public int getDubbing_count() {
				return dubbing_count;
			}

			public void setDubbing_count(int dubbing_count) {
				this.dubbing_count = dubbing_count;
			}

			public int getZan_count() {
				return zan_count;
			}

			public void setZan_count(int zan_count) {
				this.zan_count = zan_count;
			}

			public int getIs_praised() {
				return is_praised;
			}

			public void setIs_praised(int is_praised) {
				this.is_praised = is_praised;
			}

			public int getIs_video_dubbing() {
				return is_video_dubbing;
			}

			public void setIs_video_dubbing(int is_video_dubbing) {
				this.is_video_dubbing = is_video_dubbing;
			}
		}
	}
}
