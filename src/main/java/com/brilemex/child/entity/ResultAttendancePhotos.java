package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤照片
 */
public class ResultAttendancePhotos extends ResultBase implements Serializable {

	private static final long serialVersionUID = -8961288338050970858L;

	/** The addresses of the member's attendance photos, in slot order (up to six). */
	private List<String> data;

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
