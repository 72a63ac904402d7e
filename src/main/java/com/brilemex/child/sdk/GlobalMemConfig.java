package com.brilemex.child.sdk;

public class GlobalMemConfig {}
