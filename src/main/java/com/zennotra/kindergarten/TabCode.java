package com.zennotra.kindergarten;

public class TabCode implements java.io.Serializable {}
