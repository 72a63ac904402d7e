/*
 * Stores a list of Data records, each naming a media item by id, name, thumbnail and path_md5.
 * Unlike the other result classes here, it does not extend ResultBase, so it carries no inherited
 * fields.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已下载的媒体（缓存中的列表）
 */
public class ResultDownloadMediaInfo implements Serializable {

	private static final long serialVersionUID = 5819917160872196304L;
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -8080768670655110493L;
		private int media_id;
		private String name;
		private int is_audio;
		private String thumb_img;
		private String path_md5;

		public int getMedia_id() {
			return media_id;
		}

		public void setMedia_id(int media_id) {
			this.media_id = media_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getIs_audio() {
			return is_audio;
		}

		public void setIs_audio(int is_audio) {
			this.is_audio = is_audio;
		}

		public String getThumb_img() {
			return thumb_img;
		}

		public void setThumb_img(String thumb_img) {
			this.thumb_img = thumb_img;
		}

		public String getPath_md5() {
			return path_md5;
		}

		public void setPath_md5(String path_md5) {
			this.path_md5 = path_md5;
		}


		/**
		 * True only when is_audio is exactly 1; 0 or any other number, such as 2, reads as false,
		 * so anything that is not 1 counts as non-audio.
		 */
		public boolean isAudio() {
			return is_audio == 1;
		}
	}
}
