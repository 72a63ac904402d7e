package com.brilemex.child.helper;

public interface RedDotListener {}
