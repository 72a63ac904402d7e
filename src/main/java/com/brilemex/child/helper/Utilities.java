package com.brilemex.child.helper;

public class Utilities {}
