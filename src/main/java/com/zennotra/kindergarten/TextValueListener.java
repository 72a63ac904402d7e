package com.zennotra.kindergarten;

/**
 * Callback that reports whether a text field currently has a value.
 */
public interface TextValueListener
{
	
	public void onTextValueChanged(boolean hasValue);
}
