/*
 * Names this reply separately while adding nothing to ResultBase.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingCourseDetail extends ResultBase implements Serializable {

    private static final long serialVersionUID = 4112636752790605283L;
}
