/*
 * Reply type that adds no fields or methods to ResultBase.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultUnread extends ResultBase implements Serializable {

    private static final long serialVersionUID = -439632928456259767L;
}
