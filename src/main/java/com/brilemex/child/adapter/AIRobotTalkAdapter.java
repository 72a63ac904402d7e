/*
 * Shows robot talk entries from the data source as rows. A row shows a question title, or the
 * recording layout when the title is empty. It also shows one play button, an optional date, and
 * delete and edit actions. The play button is playRobotImage when the entry has content and
 * playRecordImage when it has a link; the link wins when both are present. Taps go to
 * ItemClickListener. Playback calls pass the GifImageView of the tapped button, with isRecord
 * false for content and true for a recorded link.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import pl.droidsonroids.gif.GifImageView;

public class AIRobotTalkAdapter extends OneDataSourceAdapter<ResultAIRobotTalkList.Info.ListInfo> {

	private Context mContext;
	/**
	 * May be null; every click handler checks it before calling.
	 */
	private ItemClickListener listener;

	public interface ItemClickListener {
		void deleteItem(int id, int position);

		void edit(ResultAIRobotTalkList.Info.ListInfo info);

		void playContent(String content, GifImageView imageview, boolean isRecord);

		void playRecordVoice(String url, GifImageView imageview,
				boolean isRecord);
	}

	public AIRobotTalkAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ai_robot_talk_item, null);
			viewHolder = new ViewHolder();
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.date_tv);
			viewHolder.deleteText = (TextView) convertView
					.findViewById(R.id.delete_tv);
			viewHolder.playRecordImage = (GifImageView) convertView
					.findViewById(R.id.play_record_iv);
			viewHolder.playRecordText = (TextView) convertView
					.findViewById(R.id.play_record_tv);
			viewHolder.playRecordLayout = (LinearLayout) convertView
					.findViewById(R.id.play_recored_ll);
			viewHolder.problemText = (TextView) convertView
					.findViewById(R.id.problem_tv);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.time_tv);
			viewHolder.robotImage = (ImageView) convertView
					.findViewById(R.id.robot_iv);
			viewHolder.playRobotImage = (GifImageView) convertView
					.findViewById(R.id.play_robot_iv);
			viewHolder.robotPlayText = (TextView) convertView
					.findViewById(R.id.robot_play_tv);
			viewHolder.editText = (TextView) convertView
					.findViewById(R.id.edit_tv);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ResultAIRobotTalkList.Info.ListInfo info = getDataSource().get(position);

		// Non-empty fields set visibility and text here. An empty field resets the state that a
		// recycled row view may still carry.
		if (!Util.isNullOrNil(info.getTitle())) {
			// A present title shows the prefixed question and hides the recording layout; an empty
			// title reverses both.
			viewHolder.problemText.setText("问题：" + info.getTitle());
			viewHolder.problemText.setVisibility(View.VISIBLE);
			viewHolder.playRecordLayout.setVisibility(View.GONE);
		} else {
			viewHolder.problemText.setVisibility(View.GONE);
			viewHolder.playRecordLayout.setVisibility(View.VISIBLE);
		}

		// Both buttons are hidden first, so an entry with neither content nor link shows no play
		// button. The link check comes last and overrides content: with both set, only
		// playRecordImage stays visible.
		viewHolder.playRecordImage.setVisibility(View.GONE);
		viewHolder.playRobotImage.setVisibility(View.GONE);
		if (!Util.isNullOrNil(info.getContent())) {
			viewHolder.playRecordImage.setVisibility(View.GONE);
			viewHolder.playRobotImage.setVisibility(View.VISIBLE);
		}

		if (!Util.isNullOrNil(info.getLink())) {
			viewHolder.playRobotImage.setVisibility(View.GONE);
			viewHolder.playRecordImage.setVisibility(View.VISIBLE);
		}

		// The date row is shown only for entries that carry a date.
		if (!Util.isNullOrNil(info.getDate())) {
			viewHolder.dateText.setVisibility(View.VISIBLE);
			viewHolder.dateText.setText(info.getDate());
		} else {
			viewHolder.dateText.setVisibility(View.GONE);
		}

		viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.deleteItem(info.getId(), position);
				}
			}
		});

		// A final copy of the holder, because the anonymous listeners below can only capture final
		// or effectively final locals and viewHolder is assigned on two branches.
		final ViewHolder holder = viewHolder;

		viewHolder.playRobotImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Content is checked again at tap time. The listener is attached whether or not
				// the button is visible, and it reads the entry captured for this bind.
				if (listener != null && !Util.isNullOrNil(info.getContent())) {
					listener.playContent(info.getContent(),
							holder.playRobotImage, false);
				}
			}
		});

		viewHolder.playRecordImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null && !Util.isNullOrNil(info.getLink())) {
					// Passes the link with isRecord true, which is how the callback tells a
					// recorded voice from content playback.
					listener.playRecordVoice(info.getLink(),
							holder.playRecordImage, true);
				}
			}
		});

		viewHolder.editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The whole entry is passed, not an id or position, so the callee works on the
					// same object the data source holds.
					listener.edit(info);
				}
			}
		});

		return convertView;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		TextView dateText;
		TextView deleteText;
		GifImageView playRecordImage;
		TextView playRecordText;
		LinearLayout playRecordLayout;
		TextView problemText;
		TextView timeText;
		ImageView robotImage;
		GifImageView playRobotImage;
		TextView robotPlayText;
		TextView editText;
	}
}
