/*
 * Holds one ImageSoundData in data, made of a DubbingInfo carrying only add_time and a list of
 * ImageAndSound entries. Each entry keeps an image and its dubbing link in one object, so the two
 * cannot fall out of step the way two parallel lists could.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本每页的图片和配音
 */
public class ResultImageSoundData extends ResultBase implements Serializable {

	private static final long serialVersionUID = -151723197207688963L;
	private ImageSoundData data;

	public ImageSoundData getData() {
		return data;
	}

	public void setData(ImageSoundData data) {
		this.data = data;
	}

	public static class ImageSoundData implements Serializable {

		private static final long serialVersionUID = 1635879819564197178L;
		private DubbingInfo dubbing_info;
		/**
		 * The entries stay in the order they were given, since nothing here sorts or numbers them.
		 */
		private List<ImageAndSound> list;

		public DubbingInfo getDubbing_info() {
			return dubbing_info;
		}

		public void setDubbing_info(DubbingInfo dubbing_info) {
			this.dubbing_info = dubbing_info;
		}

		public List<ImageAndSound> getList() {
			return list;
		}

		public void setList(List<ImageAndSound> list) {
			this.list = list;
		}

		public static class DubbingInfo implements Serializable {

			private static final long serialVersionUID = 8646804160328842556L;
			/**
			 * A long whose unit this code does not fix, so compare it only with values from the
			 * same source.
			 */
			private long add_time;

			public long getAdd_time() {
				return add_time;
			}

			public void setAdd_time(long add_time) {
				this.add_time = add_time;
			}
		}

		public static class ImageAndSound implements Serializable {

			private static final long serialVersionUID = 3153336179477618147L;
			private String image_url;
			private String dubbing_link;

			public String getImage_url() {
				return image_url;
			}

			public void setImage_url(String image_url) {
				this.image_url = image_url;
			}

			public String getDubbing_link() {
				return dubbing_link;
			}

			public void setDubbing_link(String dubbing_link) {
				this.dubbing_link = dubbing_link;
			}
		}
	}
}
