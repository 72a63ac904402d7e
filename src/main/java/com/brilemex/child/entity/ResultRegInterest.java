/*
 * Holds a plain ArrayList of strings as its data, with ResultBase supplying the rest. The list is
 * stored and returned by reference.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultRegInterest extends ResultBase implements Serializable {

    private static final long serialVersionUID = 55771748245387185L;

    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }
}
