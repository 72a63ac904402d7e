/*
 * Models the AI teacher reply: data (AIInfo) carries a status, text fields, a weather int, a menu
 * of FunctionInfo entries and a data list of ResInfo media items. The lists are declared as
 * ArrayList rather than List, so their setters accept only ArrayList instances. Every nested type
 * is Serializable, so the whole tree can be serialized together.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * AI老师
 */
public class ResultAITeacherInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = 6864785388109151480L;
	private AIInfo data;

	public AIInfo getData() {
		return data;
	}

	public void setData(AIInfo data) {
		this.data = data;
	}

	public static class AIInfo implements Serializable {

		private static final long serialVersionUID = -2985746709365779607L;
		private int status;
		private String msg;
		private String idiom;
		private String ai;
		private String voice_link;
		/**
		 * An int code with no meaning defined here; it reads 0 when absent.
		 */
		private int weather;
		private ArrayList<FunctionInfo> menu;
		/**
		 * Shares the name data with the outer field: AIInfo.getData() returns the media items,
		 * while ResultAITeacherInfo.getData() returns this AIInfo.
		 */
		private ArrayList<ResInfo> data;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getIdiom() {
			return idiom;
		}

		public void setIdiom(String idiom) {
			this.idiom = idiom;
		}

		public String getAi() {
			return ai;
		}

		public void setAi(String ai) {
			this.ai = ai;
		}

		public String getVoice_link() {
			return voice_link;
		}

		public void setVoice_link(String voice_link) {
			this.voice_link = voice_link;
		}

		public int getWeather() {
			return weather;
		}

		public void setWeather(int weather) {
			this.weather = weather;
		}

		public ArrayList<FunctionInfo> getMenu() {
			return menu;
		}

		public void setMenu(ArrayList<FunctionInfo> menu) {
			this.menu = menu;
		}

		public ArrayList<ResInfo> getData() {
			return data;
		}

		public void setData(ArrayList<ResInfo> data) {
			this.data = data;
		}

		public static class FunctionInfo implements Serializable {

			private static final long serialVersionUID = -580938935256128634L;
			private String type_id;
			private String title;
			private String link;
			/**
			 * An int flag that is not interpreted here; it reads 0 when absent.
			 */
			private int vip_pay;

			public String getType_id() {
				return type_id;
			}

			public void setType_id(String type_id) {
				this.type_id = type_id;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public int getVip_pay() {
				return vip_pay;
			}

			public void setVip_pay(int vip_pay) {
				this.vip_pay = vip_pay;
			}
		}

		public static class ResInfo implements Serializable {

			private static final long serialVersionUID = 4021124951738586263L;
			/**
			 * media_id and is_audio are public as well as having accessors, so code can write them
			 * directly without the setters.
			 */
			public int media_id;
			public int is_audio;// 0视频，1音频
			private String name;
			private String thumb_img;
			private String path;

			public int getMedia_id() {
				return media_id;
			}

			public void setMedia_id(int media_id) {
				this.media_id = media_id;
			}

			/**
			 * Returns the raw code. Values other than the two noted on the field are passed
			 * through unchecked.
			 */
			public int getIs_audio() {
				return is_audio;
			}

			public void setIs_audio(int is_audio) {
				this.is_audio = is_audio;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getThumb_img() {
				return thumb_img;
			}

			public void setThumb_img(String thumb_img) {
				this.thumb_img = thumb_img;
			}

			public String getPath() {
				return path;
			}

			public void setPath(String path) {
				this.path = path;
			}
		}
	}
}
