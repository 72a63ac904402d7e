package com.brilemex.child.helper;

public interface ButtonListener {}
