package com.zennotra.kindergarten.util;

/**
 * A single no-argument action. Implementers put the work in operate.
 */
public interface ICallBack {
    public void operate();
}
