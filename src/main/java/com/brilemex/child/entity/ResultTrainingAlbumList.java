/*
 * A ResultBase with no extra fields, kept as its own type.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingAlbumList extends ResultBase implements Serializable {

    private static final long serialVersionUID = 417385580584794608L;
}
