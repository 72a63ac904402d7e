/*
 * Reply type with no fields beyond those of ResultBase.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingCommentList extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3307770096669709328L;
}
