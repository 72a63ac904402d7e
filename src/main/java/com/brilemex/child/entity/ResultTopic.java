/*
 * Reply type that adds no fields or behavior to ResultBase.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTopic extends ResultBase implements Serializable {

    private static final long serialVersionUID = 1024819539518106380L;
}
