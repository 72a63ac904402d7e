/*
 * Is the media show page for stories, passing type 2 to MediaShowFragment.
 */
package com.brilemex.child.activity;

import com.brilemex.child.entity.ResultShowTab;

import java.util.ArrayList;

/**
 * 故事秀: the media show page of the stories (type 2).
 */
public class StoryShowFragment extends MediaShowFragment {

	private static final String TAG = "childedu.StoryShowFragment";

	private static final int TYPE_STORY = 2;

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public StoryShowFragment() {
		super();
	}

	public StoryShowFragment(ResultShowTab.TabMediaShow tabItem, ArrayList<ResultShowTab.TabMediaShow> lists,
			boolean isSelfPublish, int position) {
		super(TYPE_STORY, tabItem, lists, isSelfPublish, position);
	}
}
