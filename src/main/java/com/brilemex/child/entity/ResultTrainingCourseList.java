/*
 * A bare ResultBase subtype with no extra fields or methods.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingCourseList extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2110567541352839518L;
}
