package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 考勤照片
 */
public class ResultAttendancePhotos extends ResultBase implements Serializable {

	private static final long serialVersionUID = -8961288338050970858L;
}
