/*
 * Returns one page of album images. page and is_continue sit on the reply itself, and data pairs
 * the album's own details, reused from ResultAlbumSingle.Album, with the image list. Each
 * AlbumImage reuses ResultSchoolShareMsg's like and comment types, so changes to those types
 * change this model too. All the types are Serializable, so a whole page can be serialized at
 * once.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 相册中的图片
 */
public class ResultAlbumImage extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4315826173613122069L;
	private int page;
	/**
	 * An int paging flag that reads 0 when absent.
	 */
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

		private static final long serialVersionUID = -3526998222770786511L;
		private ResultAlbumSingle.Album album_info;
		private List<AlbumImage> image_info;

		public ResultAlbumSingle.Album getAlbum_info() {
			return album_info;
		}

		public void setAlbum_info(ResultAlbumSingle.Album album_info) {
			this.album_info = album_info;
		}

		public List<AlbumImage> getImage_info() {
			return image_info;
		}

		public void setImage_info(List<AlbumImage> image_info) {
			this.image_info = image_info;
		}
	}

	public static class AlbumImage implements Serializable {

		private static final long serialVersionUID = -5091120558516649031L;
		private int img_id;
		private int album_id;
		private int user_id;
		private String img_desc;
		private String images;// 多张图片以|分隔
		/**
		 * Also one string, and nothing here checks its entry count against images or image_count.
		 */
		private String thumb_urls;
		/**
		 * A separate count that is not derived from images, so it can disagree with the number of
		 * |-separated parts: images "a|b" gives two parts whatever image_count says.
		 */
		private int image_count;
		/**
		 * Held as a long, unlike the int ids here, so larger values fit.
		 */
		private long add_time;
		/**
		 * A single PraiseItem rather than a list, despite its name, while comment_list is a real
		 * List.
		 */
		private ResultSchoolShareMsg.PraiseItem like_list;
		private List<ResultSchoolShareMsg.CommentItem> comment_list;

		public int getImg_id() {
			return img_id;
		}

		public void setImg_id(int img_id) {
			this.img_id = img_id;
		}

		public int getAlbum_id() {
			return album_id;
		}

		public void setAlbum_id(int album_id) {
			this.album_id = album_id;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getImg_desc() {
			return img_desc;
		}

		public void setImg_desc(String img_desc) {
			this.img_desc = img_desc;
		}

		public String getImages() {
			return images;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public String getThumb_urls() {
			return thumb_urls;
		}

		public void setThumb_urls(String thumb_urls) {
			this.thumb_urls = thumb_urls;
		}

		public int getImage_count() {
			return image_count;
		}

		public void setImage_count(int image_count) {
			this.image_count = image_count;
		}

		public long getAdd_time() {
			return add_time;
		}

		public void setAdd_time(long add_time) {
			this.add_time = add_time;
		}

		public ResultSchoolShareMsg.PraiseItem getLike_list() {
			return like_list;
		}

		public void setLike_list(ResultSchoolShareMsg.PraiseItem like_list) {
			this.like_list = like_list;
		}

		public List<ResultSchoolShareMsg.CommentItem> getComment_list() {
			return comment_list;
		}

		public void setComment_list(List<ResultSchoolShareMsg.CommentItem> comment_list) {
			this.comment_list = comment_list;
		}
	}
}
