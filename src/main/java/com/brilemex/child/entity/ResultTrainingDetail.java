/*
 * Reply type that carries only what ResultBase already holds.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingDetail extends ResultBase implements Serializable {

    private static final long serialVersionUID = -3405033211858345369L;
}
