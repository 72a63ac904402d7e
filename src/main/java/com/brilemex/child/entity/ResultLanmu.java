/*
 * Adds no fields beyond ResultBase apart from its serialVersionUID.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultLanmu extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1482888439408721055L;
}
