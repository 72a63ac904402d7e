/*
 * Adds no fields or methods to ResultBase; it is a distinct type with its own fixed
 * serialVersionUID.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultShare extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4510000594681859727L;
}
