package com.alrovo.example.videoedit;

import java.io.Serializable;

/**
 * One picture of the video strip: the file of the picture and the time in the video (ms).
 */
public class VideoEditInfo implements Serializable {

    private static final long serialVersionUID = 3285497718416316223L;

    public String path;
    public long time;
}
