/*
 * Adds no fields or methods to ResultBase; it is a distinct type with its own fixed
 * serialVersionUID.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultShake extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2100451780052942576L;
}
