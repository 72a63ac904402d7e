/*
 * Turns a JSONArray of banner objects into full-size image pages. Each page reads "image" for the
 * picture and an optional "url" for its target, and shows a loading placeholder when the picture
 * is missing. Every tap reports a counter to the server. Only a non-empty url also logs an
 * analytics event and opens the link through AccurateAndHomepageDialogAdvHelper. The infinite-loop
 * flag is only stored and returned here; getCount ignores it.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.autoscroll.RecyclingPagerAdapter;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumAdViewPagerAdapter extends RecyclingPagerAdapter {

	private final String TAG = "childedu.ForumAdViewPagerAdapter";

	private Context mContext;
	private JSONArray array;

	private boolean isInfiniteLoop;
	
	public ForumAdViewPagerAdapter(Context context, JSONArray images) {
		this.mContext = context;
		this.array = images;
		this.isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// One page per array element, with no wraparound.
		return array.length();
	}


	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		String picUrl = null;
		String url = null;

		// If "image" is missing, getString throws before optString runs, so both picUrl and url
		// stay null. The page then shows the placeholder and opens nothing on tap.
		try {
			JSONObject json = array.getJSONObject(position);
			picUrl = json.getString("image");
			url = json.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView imageView = (ImageView) convertView;
		// Reuses the recycled view when there is one; otherwise it creates a full-size ImageView
		// stretched with FIT_XY.
		if (imageView == null) {  
			imageView = new ImageView(mContext); 
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));  
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }  
		
		if(Util.isNullOrNil(picUrl)){
			imageView.setImageResource(R.drawable.iv_loading);
		}else{
			Utilities.imageLoader.displayImage(picUrl, imageView, Utilities.getOptions());
		}

        // url is reassigned above, so it is not effectively final; this final copy lets the click
        // listener capture it.
        final String adUrl = url;
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//				上报数据
            ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(10007, 1, 0);
                ApplicationHolder.getInstance().getIApp().reportToServer(0);
            // The report above runs on every tap, even without a url; only a non-empty url goes on
            // to the event and the navigation.
            if (!Util.isNullOrNil(adUrl)) {
                PluginUtil.mobclickAgentEvent(mContext, "click_homePageBanner");
				if (!Util.isNullOrNil(adUrl)) {
                    AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mContext, adUrl);
                }
            }
            }
        });

		return imageView;
	}

	/**
	 * Nothing is restored, which matches saveState returning null.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) { 

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	public boolean isInfiniteLoop() { 
		return isInfiniteLoop;
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public ForumAdViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) { 
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
