/*
 * Binds homework entries into list rows and drives the voice playback, picture viewing, correcting
 * and deleting started from those rows. getView fills a recycled row from one entry: avatar, name
 * and time, up to three pictures, a plain voice clip, a clip mixed with background music, text,
 * and the teacher's rating and comment. It shows either the teacher's header with a correct button
 * or the parent's header with a delete link. Every tappable view carries its row position and
 * related views as tags, so onClick finds the entry by view id and tag. Playback state is shared
 * by all rows: one voice player, one background-music player, the playing row and type, its icon,
 * animation and a one-second timer. reset() restores the previous row before a new clip is
 * prepared on a worker thread, and the host should call releasePlayerAndTimer when the list goes
 * away.
 */
package com.zennotra.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultHomeworkInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.HomeworkCorrectActivity;
import com.zennotra.kindergarten.HomeworkListActivity;
import com.zennotra.kindergarten.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for homework entries that is also the click handler for the voice, correct and
 * delete views of every row, so rows need no listener objects of their own.
 */
public class HomeworkListAdapter extends OneDataSourceAdapter<ResultHomeworkInfo.HomeworkInfo> implements View.OnClickListener {

    private static final String TAG = "childedu.HomeworkListAdapter";

    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView portraitIv;
        TextView nameTv;
        TextView timeTv;

        LinearLayout imagesLl;
        /**
         * Holds the three fixed picture slots in layout order; slot i shows the i-th URL of the
         * entry.
         */
        List<ImageView> imageViews;

        LinearLayout soundLl;
        LinearLayout canSoundLl;
        ImageView soundIv;
        TextView soundTimeTipTv;
        TextView soundTimeTv;

        LinearLayout otherSoundLl;
        ImageView otherSoundIv;
        TextView otherSoundTimeTv;

        TextView contentTv;

        Button correctBtn;

        LinearLayout bottomLl;
        ImageView judgeIv;
        TextView judgeTv;

        RelativeLayout teacherTopRl;
        RelativeLayout parentTopRl;
        TextView parentTimeTv;
        TextView parentDeleteTv;
    }

    /**
     * Ticks once a second while a clip plays and counts mCurrentTime up towards mTotalTime. Both
     * values are whole seconds.
     */
    private Timer mPlayVoiceTimer;
    private int mTotalTime;
    private int mCurrentTime;

    /**
     * The time label and icon of the row now playing. reset() and the completion listener use them
     * to put that row back to its idle look.
     */
    private TextView mRecordTimeTv;
    private ImageView mRecordIv;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Background-music type of the last mixed clip that was started, as read from the entry's
     * bg_music field.
     */
    private int mBgMusicType;
    /**
     * Row index of the clip now playing, or -1 when nothing plays. Together with mRecordType it
     * lets a second tap on the same control stop playback.
     */
    private int mCurrentPosition = -1;
    private int mRecordType = 0;     // 1表示普通语音，2表示带背景音乐的语音

    /**
     * Chosen at construction. True shows the parent layout (delete link, no correct button), false
     * the teacher layout.
     */
    private boolean mIsParent;

    /**
     * Set while a clip is being prepared on the worker. It blocks new sound taps until prepare
     * finishes or fails.
     */
    boolean isPreparing = false;

    /**
     * Shared by every row for the voice clip; only one clip can play at a time.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Loops background music under a mixed clip. playLocalBgMusic replaces it with a new instance
     * on each start.
     */
    private MediaPlayer mBgMusicPlayer;

    private Context mContext;
    /**
     * Cache entry to drop after a successful delete; null or empty skips the drop.
     */
    private String mCacheKey;

    /**
     * The context must be an Activity, because getView and the correct button cast it to one.
     */
    public HomeworkListAdapter(Context context, boolean isParent, String cacheKey) {
        mContext = context;
        mIsParent = isParent;
        mCacheKey = cacheKey;
        mMediaPlayer = new MediaPlayer();
        mBgMusicPlayer = new MediaPlayer();
        // When a voice clip ends, clears the playing row and stops its animation. It puts back the
        // idle icon for the clip type and stops the looping background music, which would
        // otherwise keep going. The timer is not cancelled here; it stops on its own once the
        // count reaches mTotalTime.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCurrentPosition = -1;
                if (mAnimationDrawable != null && mAnimationDrawable.isRunning())
                    mAnimationDrawable.stop();
                if (mRecordIv != null) {
                    if (mRecordType == 2)
                        mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
                    else
                        mRecordIv.setImageResource(R.drawable.ic_record_icon);
                }

                if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
                    mBgMusicPlayer.stop();
                }
            }
        });
    }

    /**
     * Count and items come straight from the data source list, so changes to that list show only
     * after notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across deletes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds every view of the row on each call, because a recycled row still shows the last
     * entry's state. A null entry leaves the row as it was, apart from the role headers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates with no parent, so the root's layout params from XML are not applied
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homework_list_teacher, null);
            viewHolder.portraitIv = (ImageView) convertView.findViewById(R.id.homework_list_teacher_portrait_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_time_tv);

            viewHolder.imagesLl = (LinearLayout) convertView.findViewById(R.id.homework_list_teacher_images_ll);
            viewHolder.imageViews = new ArrayList<ImageView>();
            viewHolder.imageViews.add((ImageView) convertView.findViewById(R.id.homework_list_teacher_image_iv_1));
            viewHolder.imageViews.add((ImageView) convertView.findViewById(R.id.homework_list_teacher_image_iv_2));
            viewHolder.imageViews.add((ImageView) convertView.findViewById(R.id.homework_list_teacher_image_iv_3));

            viewHolder.soundLl = (LinearLayout) convertView.findViewById(R.id.homework_list_teacher_sound_ll);
            viewHolder.canSoundLl = (LinearLayout) convertView.findViewById(R.id.homework_list_teacher_can_sound_ll);
            viewHolder.soundIv = (ImageView) convertView.findViewById(R.id.homework_list_teacher_sound_iv);
            viewHolder.soundTimeTipTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_sound_time_tip_tv);
            viewHolder.soundTimeTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_sound_time_tv);

            viewHolder.otherSoundLl = (LinearLayout) convertView.findViewById(R.id.homework_list_teacher_other_sound_ll);
            viewHolder.otherSoundIv = (ImageView) convertView.findViewById(R.id.homework_list_teacher_other_sound_iv);
            viewHolder.otherSoundTimeTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_other_sound_time_tv);

            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_content_tv);
            viewHolder.correctBtn = (Button) convertView.findViewById(R.id.homework_list_teacher_correct_btn);

            viewHolder.bottomLl = (LinearLayout) convertView.findViewById(R.id.homework_list_teacher_bottom_ll);
            viewHolder.judgeIv = (ImageView) convertView.findViewById(R.id.homework_list_teacher_judge_iv);
            viewHolder.judgeTv = (TextView) convertView.findViewById(R.id.homework_list_teacher_judge_tv);

            viewHolder.teacherTopRl = (RelativeLayout) convertView.findViewById(R.id.homework_list_teacher_top_rl);
            viewHolder.parentTopRl = (RelativeLayout) convertView.findViewById(R.id.homework_list_parent_top_rl);
            viewHolder.parentTimeTv = (TextView) convertView.findViewById(R.id.homework_list_parent_time_tv);
            viewHolder.parentDeleteTv = (TextView) convertView.findViewById(R.id.homework_list_parent_delete_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultHomeworkInfo.HomeworkInfo info = getDataSource().get(position);

        // Role decides which header is shown and whether the correct button appears. Both headers
        // still get their time text below.
        if (mIsParent) {
            viewHolder.teacherTopRl.setVisibility(View.GONE);
            viewHolder.parentTopRl.setVisibility(View.VISIBLE);
            viewHolder.correctBtn.setVisibility(View.GONE);
        } else {
            viewHolder.teacherTopRl.setVisibility(View.VISIBLE);
            viewHolder.parentTopRl.setVisibility(View.GONE);
            viewHolder.correctBtn.setVisibility(View.VISIBLE);
        }

        if (info != null) {
            // An empty avatar URL is passed on as null, so the loader replaces any avatar left
            // from a recycled row.
            if (!Util.isNullOrNil(info.getAvatar())) {
                ImageLoader.getInstance().displayImage(info.getAvatar(), viewHolder.portraitIv, Utilities.getAvatarOptions(true));
            } else {
                ImageLoader.getInstance().displayImage(null, viewHolder.portraitIv, Utilities.getAvatarOptions(true));
            }

            viewHolder.nameTv.setText(Util.nullAsNil(info.getNick_name()));
            viewHolder.timeTv.setText(Utilities.showDateInfo(info.getPublish_time()));

            viewHolder.parentTimeTv.setText(Utilities.showDateInfo(info.getPublish_time()));

            if (!Util.isNullOrNil(info.getImage_url())) {
                // URLs are joined by '|'. With "a|b", slots 1 and 2 load a and b and slot 3 is
                // cleared. Trailing empty parts are dropped by split, so "a||" fills only the
                // first slot.
                String[] imageUrls = info.getImage_url().split("\\|");
                if (imageUrls != null && imageUrls.length != 0) {
                    viewHolder.imagesLl.setVisibility(View.VISIBLE);
                    for (int i = 0; i < viewHolder.imageViews.size(); ++i) {
                        if (i < imageUrls.length && !Util.isNullOrNil(imageUrls[i])) {
                            ImageLoader.getInstance().displayImage(imageUrls[i], viewHolder.imageViews.get(i), Utilities.getOptions());
                        } else {
                            // Clears slots without a URL, so a recycled row does not keep a
                            // previous item's picture or its tap.
                            viewHolder.imageViews.get(i).setImageDrawable(null);
                            viewHolder.imageViews.get(i).setTag(null);
                            viewHolder.imageViews.get(i).setOnClickListener(null);
                        }
                    }
                } else {
                    viewHolder.imagesLl.setVisibility(View.GONE);
                }
            } else {
                viewHolder.imagesLl.setVisibility(View.GONE);
            }

            if (!Util.isNullOrNil(info.getVoice_link())) {
                viewHolder.soundLl.setVisibility(View.VISIBLE);
                viewHolder.soundTimeTv.setText(StrTime.gettim(info.getVoice_length()));

                // Voice length arrives in milliseconds and is turned into whole seconds for the
                // bar width.
                int voiceLength = info.getVoice_length();
                voiceLength /= 1000;
                DisplayMetrics metric = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
                float density = metric.density;
                int width = 0;
                // The bar grows 2 dp per second and is capped at 180 dp from 90 s on. For 30000
                // ms: 30 s gives 60 dp, and at density 2.0 that is 120.5, truncated to 120 px.
                if (voiceLength <= 90) {
                    width = voiceLength * 2;
                } else {
                    width = 180;
                }
                width = (int) (width * density + 0.5);
                // Keeps the bar's current height and changes only its width.
                LinearLayout.LayoutParams dimens = new LinearLayout.LayoutParams(width, viewHolder.soundTimeTipTv.getLayoutParams().height);
                viewHolder.soundTimeTipTv.setLayoutParams(dimens);

                // The plain clip is tapped on its whole container. The default tag holds the row,
                // tag_item the time label, tag_item_1 the icon to animate, and tag_type is 1.
                viewHolder.canSoundLl.setTag(position);
                viewHolder.canSoundLl.setTag(R.id.tag_item, viewHolder.soundTimeTv);
                viewHolder.canSoundLl.setTag(R.id.tag_item_1, viewHolder.soundIv);
                viewHolder.canSoundLl.setTag(R.id.tag_type, 1);
                viewHolder.canSoundLl.setOnClickListener(this);
            } else {
                viewHolder.soundLl.setVisibility(View.GONE);
            }

            if (!Util.isNullOrNil(info.getVoice_link_bg())) {
                viewHolder.otherSoundLl.setVisibility(View.VISIBLE);
                viewHolder.otherSoundTimeTv.setText(StrTime.gettim(info.getVoice_length_bg()));

                // The mixed clip is tapped on its icon, which is also the view animated. So only
                // the row, the time label and type 2 are stored.
                viewHolder.otherSoundIv.setTag(position);
                viewHolder.otherSoundIv.setTag(R.id.tag_item, viewHolder.otherSoundTimeTv);
                viewHolder.otherSoundIv.setTag(R.id.tag_type, 2);
                viewHolder.otherSoundIv.setOnClickListener(this);
            } else {
                viewHolder.otherSoundLl.setVisibility(View.GONE);
            }

            if (!Util.isNullOrNil(info.getContent())) {
                viewHolder.contentTv.setText(info.getContent());
                viewHolder.contentTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentTv.setVisibility(View.GONE);
            }

            // The judgement strip is hidden only when there is neither a comment nor a rating. A
            // rating with no comment still shows the strip with empty text.
            if (Util.isNullOrNil(info.getTeacher_comments()) && info.getTeacher_rating() == 0) {
                viewHolder.bottomLl.setVisibility(View.GONE);
                viewHolder.correctBtn.setEnabled(true);
            } else {
                viewHolder.bottomLl.setVisibility(View.VISIBLE);
                viewHolder.judgeTv.setText(Util.nullAsNil(info.getTeacher_comments()));
            }

            // Ratings 1 to 3 show praise images and 4 to 6 show star images; 0 hides the icon.
            int rating = info.getTeacher_rating();
            if (rating == 0) {
                viewHolder.judgeIv.setVisibility(View.GONE);
            } else {
                viewHolder.judgeIv.setVisibility(View.VISIBLE);
                if (rating == 1) {
                    viewHolder.judgeIv.setImageResource(R.drawable.ic_praise_1);
                } else if (rating == 2) {
                    viewHolder.judgeIv.setImageResource(R.drawable.ic_praise_2);
                } else if (rating == 3) {
                    viewHolder.judgeIv.setImageResource(R.drawable.ic_praise_3);
                } else if (rating == 4) {
                    viewHolder.judgeIv.setImageResource(R.drawable.ic_star_1);
                } else if (rating == 5) {
                    viewHolder.judgeIv.setImageResource(R.drawable.ic_star_2);
                } else if (rating == 6) {
                    viewHolder.judgeIv.setImageResource(R.drawable.ic_star_3);
                }
            }

            // Wires picture taps only for the leading slots that hold a drawable, and stops at the
            // first empty slot. Each slot tag stores the entry and the slot index the viewer
            // should open at.
            for (int i = 0; i < viewHolder.imageViews.size(); ++i) {
                if (viewHolder.imageViews.get(i).getDrawable() == null) {
                    break;
                }
                viewHolder.imageViews.get(i).setTag(info);
                viewHolder.imageViews.get(i).setTag(R.id.tag_position, i);
                viewHolder.imageViews.get(i).setOnClickListener(mImageViewClickListener);
            }

            // Both buttons carry the row position, so onClick can look up the entry without
            // holding a reference to the row.
            viewHolder.correctBtn.setTag(position);
            viewHolder.correctBtn.setOnClickListener(this);

            viewHolder.parentDeleteTv.setTag(position);
            viewHolder.parentDeleteTv.setOnClickListener(this);
        }

        return convertView;
    }

    /**
     * Only one prepare runs at a time; a call while isPreparing is set is dropped. On the worker,
     * the shared player is reset, which also stops any clip still playing. It then gets the new
     * URL and is prepared synchronously, so the network wait stays off the main thread, and then
     * starts.
     */
    private void playRemoteVoiceInWorker(final String link, final int bgMusicType) {
        if (!isPreparing) {
            isPreparing = true;
            MyHandlerThread.postToWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.setDataSource(link);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        isPreparing = false;

                        mCurrentTime = 0;
                        // Fires at once and then every second. Each tick posts an increment to the
                        // main thread while mCurrentTime is at most mTotalTime - 1. With
                        // mTotalTime 3 the label counts 1, 2, 3 and the next tick cancels the
                        // timer.
                        mPlayVoiceTimer = new Timer();
                        mPlayVoiceTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (mCurrentTime <= mTotalTime - 1) {
                                    MyHandlerThread.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCurrentTime += 1;
                                            mRecordTimeTv.setText(StrTime.gettim(mCurrentTime * 1000));
                                        }
                                    });
                                } else {
                                    mPlayVoiceTimer.cancel();
                                    mPlayVoiceTimer = null;
                                }
                            }
                        }, 0, 1000);

                        // Background music starts only after the voice has started, and from the
                        // worker thread. Type 0 just stops any music still playing.
                        playLocalBgMusic(bgMusicType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyHandlerThread.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                isPreparing = false;
                                reset();
                                mCurrentPosition = -1;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Type 0 stops the current music and keeps the player. Other types go through getBgMusicResId
     * to pick the raw resource.
     */
    private void playLocalBgMusic(int bgMusicType) {
        if (bgMusicType == 0) {
            if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
                mBgMusicPlayer.stop();
            }
        } else {
            if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
                mBgMusicPlayer.stop();
            }
            // A new player is created for each start, the previous one released. It loops at a
            // fifth of full volume until completion, a toggle tap or release stops it.
            if (mBgMusicPlayer != null) {
                mBgMusicPlayer.release();
            }
            mBgMusicPlayer = MediaPlayer.create(mContext, getBgMusicResId(bgMusicType));
            mBgMusicPlayer.setLooping(true);
            mBgMusicPlayer.setVolume(0.2f, 0.2f);
            mBgMusicPlayer.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the row and type that are already playing stops playback. Any other tap restores
        // the previous row and starts this one. A tap while a clip is still preparing does
        // nothing, so no other row is animated.
        if (isPreparing && (v.getId() == R.id.homework_list_teacher_can_sound_ll
                || v.getId() == R.id.homework_list_teacher_other_sound_iv)) {
            return;
        }
        // Plain voice control. reset() must run before mRecordIv and mRecordTimeTv are replaced,
        // so the previous row is restored through its own views.
        if (v.getId() == R.id.homework_list_teacher_can_sound_ll) {
            reset();
            mRecordIv = (ImageView) v.getTag(R.id.tag_item_1);
            int position = (Integer) v.getTag();
            ResultHomeworkInfo.HomeworkInfo info = getDataSource().get(position);
            int recordType = (Integer) v.getTag(R.id.tag_type);
            mRecordTimeTv = (TextView) v.getTag(R.id.tag_item);
            if (info != null && !Util.isNullOrNil(info.getVoice_link()) && mMediaPlayer != null
                    && mRecordTimeTv != null && mRecordIv != null) {
                // Total time is stored in whole seconds, the unit the timer counts in and reset()
                // turns back into milliseconds.
                mTotalTime = info.getVoice_length() / 1000;

                // The animation is put in place before the toggle check. The stop branch then
                // overwrites it with the static icon.
                mRecordIv.setImageResource(R.drawable.broadcast_animation);
                mAnimationDrawable = (AnimationDrawable) mRecordIv.getDrawable();

                try {
                    // Second tap on the clip already playing in this row and type: stops voice and
                    // music and ends here, leaving mCurrentPosition unchanged.
                    if (mMediaPlayer.isPlaying() && position == mCurrentPosition && mRecordType == recordType) {
                        mMediaPlayer.stop();
                        if (mBgMusicPlayer.isPlaying()) {
                            mBgMusicPlayer.stop();
                        }
                        mRecordIv.setImageResource(R.drawable.ic_record_icon);
                        return;
                    }

                    mAnimationDrawable.start();
                    // Type 0 keeps background music off for the plain clip.
                    playRemoteVoiceInWorker(info.getVoice_link(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored even while a prepare is still pending. A tap on the same control before
                // playback starts will not count as a stop.
                mCurrentPosition = position;
                mRecordType = recordType;
            }
        } else if (v.getId() == R.id.homework_list_teacher_other_sound_iv) {
            reset();
            mRecordIv = (ImageView) v;
            int position = (Integer) v.getTag();
            ResultHomeworkInfo.HomeworkInfo info = getDataSource().get(position);
            int recordType = (Integer) v.getTag(R.id.tag_type);
            mRecordTimeTv = (TextView) v.getTag(R.id.tag_item);
            if (info != null && !Util.isNullOrNil(info.getVoice_link_bg()) && mMediaPlayer != null
                    && mRecordTimeTv != null && mRecordIv != null) {
                mBgMusicType = info.getBg_music();
                mTotalTime = info.getVoice_length_bg() / 1000;

                mRecordIv.setImageResource(R.drawable.record_animation);
                mAnimationDrawable = (AnimationDrawable) mRecordIv.getDrawable();

                try {
                    if (mMediaPlayer.isPlaying() && position == mCurrentPosition && mRecordType == recordType) {
                        mMediaPlayer.stop();
                        if (mBgMusicPlayer.isPlaying()) {
                            mBgMusicPlayer.stop();
                        }
                        // The idle icon for a mixed clip is the last frame of the record animation
                        // rather than the plain record icon.
                        mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
                        return;
                    }

                    mAnimationDrawable.start();
                    playRemoteVoiceInWorker(info.getVoice_link_bg(), mBgMusicType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCurrentPosition = position;
                mRecordType = recordType;
            }
        } else if (v.getId() == R.id.homework_list_teacher_correct_btn) {
            // Opens the correcting screen for a single entry, prefilled with its current rating
            // and comment when there is one.
            int position = (Integer) v.getTag();
            ResultHomeworkInfo.HomeworkInfo info = getDataSource().get(position);
            if (info != null) {
                // The result returns to the hosting Activity with REQUEST_CODE_CORRECT_HOMEWORK. The
                // "position" extra carries the row index.
                Intent intent = new Intent(mContext, HomeworkCorrectActivity.class);
                intent.putExtra("is_correct_all", false);
                intent.putExtra("item", info);
                intent.putExtra("position", position);
                intent.putExtra("rating", info.getTeacher_rating());
                if (!Util.isNullOrNil(info.getTeacher_comments())) {
                    intent.putExtra("comments", info.getTeacher_comments());
                }
                ((Activity) mContext).startActivityForResult(intent, HomeworkListActivity.REQUEST_CODE_CORRECT_HOMEWORK);
            }
        } else if (v.getId() == R.id.homework_list_parent_delete_tv) {
            // Asks for confirmation first; the entry is captured now, so the lambda deletes this
            // entry even if rows move meanwhile.
            final int position = (Integer) v.getTag();
            final ResultHomeworkInfo.HomeworkInfo info = getDataSource().get(position);
            if (info != null) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Stops the animation and timer before the request. The row may
                                // vanish, and its views would otherwise keep updating.
                                reset();
                                API.deleteHomeworkInfo(Utilities.getUtypeInSchool(mContext), info.getId(), new CallBack<ResultBase>() {
                                    @Override
                                    public void success(ResultBase t) {
                                        Log.i(TAG, "deleteHomeworkInfo success");
                                        // Removes the item captured when the dialog opened.
                                        // Later rows shift down by one.
                                        getDataSource().remove(info);
                                        notifyDataSetChanged();
                                        // Drops the cached entry under mCacheKey, so a later load
                                        // does not bring back the deleted entry.
                                        if (!Util.isNullOrNil(mCacheKey)) {
                                            ApplicationHolder.getInstance().getACache().remove(mCacheKey);
                                        }
                                        Utilities.showShortToast(mContext, mContext.getString(R.string.delete_success));
                                    }

                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        // Shows a cancelable loading indicator for the request;
                                        // end() dismisses it after either success or failure.
                                        showCancelableLoadingProgress(mContext, mContext.getString(R.string.delete));
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.i(TAG, "deleteHomeworkInfo failure, %s", e.getErrorMessage());
                                        Utilities.showShortToast(mContext, String.format(mContext.getString(R.string.delete_failure), e.getErrorMessage()));
                                    }

                                    @Override
                                    public void end() {
                                        dismissLoadingProgress(mContext);
                                    }
                                });
                            }
                        });

                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                CustomDialog dialog = builder.create();
                // Touches outside the dialog do not close it; only the two buttons do.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Puts the last playing row back to idle: stops the animation, shows the idle icon for
     * mRecordType and shows the full length again. It also cancels the timer. The players keep
     * running; the next prepare or an explicit stop halts them.
     */
    private void reset() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }

        if (mRecordIv != null) {
            if (mRecordType == 2)
                mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
            else
                mRecordIv.setImageResource(R.drawable.ic_record_icon);
        }

        // A total of 0 leaves the label alone, so a zero or missing length is not written over the
        // label.
        if (mRecordTimeTv != null && mTotalTime != 0) {
            mRecordTimeTv.setText(StrTime.gettim(mTotalTime * 1000));
        }

        if (mPlayVoiceTimer != null) {
            mPlayVoiceTimer.cancel();
            mPlayVoiceTimer = null;
        }
    }

    /**
     * Types 1 to 8 map to the raw tracks bg1 to bg8. 0 and any other value give 0.
     */
    private int getBgMusicResId(int bgMusicType) {
        int resId = 0;
        if (bgMusicType == 0) {
            resId = 0;
        } else if (bgMusicType == 1) {
            resId = R.raw.bg1;
        } else if (bgMusicType == 2) {
            resId = R.raw.bg2;
        } else if (bgMusicType == 3) {
            resId = R.raw.bg3;
        } else if (bgMusicType == 4) {
            resId = R.raw.bg4;
        } else if (bgMusicType == 5) {
            resId = R.raw.bg5;
        } else if (bgMusicType == 6) {
            resId = R.raw.bg6;
        } else if (bgMusicType == 7) {
            resId = R.raw.bg7;
        } else if (bgMusicType == 8) {
            resId = R.raw.bg8;
        }
        return resId;
    }

    /**
     * For the host's teardown. It stops and releases both players and cancels the timer and
     * animation. Afterwards mMediaPlayer is null, and the null check in onClick makes later sound
     * taps do nothing.
     */
    public void releasePlayerAndTimer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mBgMusicPlayer != null) {
            if (mBgMusicPlayer.isPlaying()) {
                mBgMusicPlayer.stop();
            }
            mBgMusicPlayer.release();
            mBgMusicPlayer = null;
        }

        if (mPlayVoiceTimer != null) {
            mPlayVoiceTimer.cancel();
            mPlayVoiceTimer = null;
        }

        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Opens the picture viewer at the tapped slot. It rebuilds the entry's full URL list as a JSON
     * array of objects holding attachment and an empty summary. For "a|b" tapped on slot 2,
     * pic_urls holds both objects and position is 1.
     */
    private View.OnClickListener mImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultHomeworkInfo.HomeworkInfo data = (ResultHomeworkInfo.HomeworkInfo) v.getTag();
            int imagePosition = (Integer) v.getTag(R.id.tag_position);

            if (!Util.isNullOrNil(data.getImage_url())) {
                String[] imageUrls = data.getImage_url().split("\\|");
                // Both checks guard the empty case; an entry whose URL text splits to nothing
                // opens no viewer.
                if (imageUrls == null || imageUrls.length == 0)
                    return;
                JSONArray imageArr = new JSONArray();
                for (int i = 0; i < imageUrls.length; ++i) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("attachment", imageUrls[i]);
                        obj.put("summary", "");
                        imageArr.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The URL array goes as a string extra, and the viewer gets the start index
                // separately under "position".
                Intent i = new Intent(mContext, PicViewPagerActivity.class);
                i.putExtra("pic_urls", imageArr.toString());
                i.putExtra("position", imagePosition);
                mContext.startActivity(i);
            }
        }
    };
}
