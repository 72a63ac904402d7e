/*
 * Adds nothing to ResultBase; it only names this reply's type.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultTrainArea extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3745107658099086120L;
}
