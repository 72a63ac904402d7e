package com.brilemex.child;

public class ConstantInfo {}
