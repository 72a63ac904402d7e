/*
 * A ResultBase with nothing added, kept as a distinct type.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingPhotoList extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1059460620777822556L;
}
