package com.brilemex.child.helper;

public class PluginUtil {}
