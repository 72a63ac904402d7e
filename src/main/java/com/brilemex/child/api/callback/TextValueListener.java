/*
 * Callback contract that reports only whether a text value is now present.
 */
package com.brilemex.child.api.callback;

public interface TextValueListener
{
	
	public void onTextValueChanged(boolean hasValue);
}
