package com.brilemex.child.sdk;

public class MD5 {}
