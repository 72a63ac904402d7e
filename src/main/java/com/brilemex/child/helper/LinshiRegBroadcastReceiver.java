package com.brilemex.child.helper;

public class LinshiRegBroadcastReceiver extends android.content.BroadcastReceiver { public void onReceive(android.content.Context c, android.content.Intent i){} }
