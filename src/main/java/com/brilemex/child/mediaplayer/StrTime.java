package com.brilemex.child.mediaplayer;

public class StrTime {}
