package com.brilemex.child;

public class AppConfig {}
