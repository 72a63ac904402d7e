/*
 * Returns a single album as data. The Album type is also reused by ResultAlbums and
 * ResultAlbumImage, so its fields shape those replies too.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 相册
 */
public class ResultAlbumSingle extends ResultBase implements Serializable {

	private static final long serialVersionUID = -2485702451373518598L;
	private Album data;

	public Album getData() {
		return data;
	}

	public void setData(Album data) {
		this.data = data;
	}

	public static class Album implements Serializable {

		private static final long serialVersionUID = 2486859878764002494L;
		private int album_id;
		private int class_id;
		private String title;
		private String album_desc;
		/**
		 * A raw string; nothing here loads or checks it.
		 */
		private String thumb;
		/**
		 * A count supplied by the reply, not computed from any image list here.
		 */
		private int image_count;
		/**
		 * Kept as one unparsed string; any splitting is left to callers.
		 */
		private String multi_album_ids;

		public int getAlbum_id() {
			return album_id;
		}

		public void setAlbum_id(int album_id) {
			this.album_id = album_id;
		}

		public int getClass_id() {
			return class_id;
		}

		public void setClass_id(int class_id) {
			this.class_id = class_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAlbum_desc() {
			return album_desc;
		}

		public void setAlbum_desc(String album_desc) {
			this.album_desc = album_desc;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public int getImage_count() {
			return image_count;
		}

		public void setImage_count(int image_count) {
			this.image_count = image_count;
		}

		public String getMulti_album_ids() {
			return multi_album_ids;
		}

		public void setMulti_album_ids(String multi_album_ids) {
			this.multi_album_ids = multi_album_ids;
		}
	}
}
