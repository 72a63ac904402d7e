package com.zennotra.kindergarten.adapter;

/**
 * 列表选择
 *
 */
public interface IOnListItemChoose {
	/**
	 * 列表选择
	 * @param position 位置
	 * @param flag 是否选中
	 * @param text 列表的item TextView显示文字
	 */
	public abstract void onChoose(int position, boolean flag, String text);
}
