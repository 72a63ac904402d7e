package com.brilemex.child.helper;

public interface UnreadHandler {}
