/*
 * Adds no state to ResultBase; only the type name differs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainingList extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2780853106015269508L;
}
