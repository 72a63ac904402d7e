package com.brilemex.child.util;

public class LogUtil {}
