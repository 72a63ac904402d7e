/*
 * Plain serializable record of one video's details: path and thumbnail strings; a mime type,
 * resolution and bitrate kept as strings; a long size; and int time, width, height and
 * orientation. It holds no logic, and each getter returns what its setter last stored, so numbers
 * read 0 and strings null until set. It is a separate type from
 * ResultVideoDislikeListInfo.Info.VideoInfo, which shares its simple name.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    private static final long serialVersionUID = -4218339411240582008L;

    private String path;
    private String thumbnails;
    private String mimeType;
    /**
     * resolution is a string held apart from the int width and height. Nothing here keeps them in
     * step, so each must be set on its own.
     */
    private String resolution;
    private String bitrate;
    private long size;
    private int time;
    private int width;
    private int height;
    private int orientation;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
