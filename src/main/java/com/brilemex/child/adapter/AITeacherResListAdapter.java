/*
 * Lists the AI teacher's media resources as thumbnail and name rows, with one row for each entry
 * in the data list. Data arrives through addData, which replaces the list and redraws everything,
 * and until then the list is empty. Tapping a row passes the resource path, an audio flag and the
 * thumbnail to the AI teacher play screen via newPlay. play builds a one-item playlist for the
 * shared media player instead and starts the general player screen on it.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.AITeacherVideoPlayActivity;
import com.brilemex.child.entity.ResultAITeacherInfo;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AITeacherResListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<ResultAITeacherInfo.AIInfo.ResInfo> data;
    private Context mContext;

    public AITeacherResListAdapter(Context context){
        this.mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.aiteacher_res_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // Guards against binding before addData has supplied a list.
        if (data!=null&&position<data.size()){

            Log.i("mdzz","imagePath :"+data.get(position).getThumb_img());

            // The shared list display options from Utilities control how the thumbnail is loaded
            // and shown.
            ImageLoader.getInstance().displayImage(data.get(position).getThumb_img(),((ViewHolder)holder).itemIv, Utilities.getAppDataListOptions());

            ((ViewHolder)holder).itemTv.setText(data.get(position).getName());

            // The position is captured when the row is bound, and the row reads the entry at that
            // index in the current list only when it is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only flag values 0 (video) and 1 (audio) start playback, and any other value
                    // makes the tap do nothing.
                    if (data.get(position).getIs_audio() == 0) {
                            String videoLink = data.get(position).getPath();
                            newPlay(videoLink, 0,data.get(position).getThumb_img());
                    } else if (data.get(position).getIs_audio() == 1) {
                            String videoLink = data.get(position).getPath();
                            newPlay(videoLink, 1,data.get(position).getThumb_img());
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so nothing is bound before data arrives.
        if (data!=null){
            Log.i("mdzz" ,"data size: "+data.size());
            return data.size();
        }else {
            return 0;
        }

    }

    /**
     * Swaps in the new list wholesale instead of appending, then redraws every row.
     */
    public void addData(ArrayList<ResultAITeacherInfo.AIInfo.ResInfo> data){
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends  RecyclerView.ViewHolder{

        public ImageView itemIv;
        public TextView itemTv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemIv = itemView.findViewById(R.id.item_iv);

            itemTv = itemView.findViewById(R.id.item_tv);
        }
    }

    /**
     * Passes the playback inputs as extras: the media path, the audio flag as 0 or 1, and the
     * thumbnail link.
     */
    private void newPlay(String url, int isAudio,String imgPath){
        Intent intent =new Intent(mContext, AITeacherVideoPlayActivity.class);
        intent.putExtra("video_link",url);
        intent.putExtra("isAudio",isAudio);
        intent.putExtra("image_link",imgPath);
        mContext.startActivity(intent);
    }

    /**
     * Wraps a single resource in a list entry, with favourite set to 0 and null name and thumbnail
     * turned into empty text, for the shared player's playlist.
     */
    private  void  play(ResultAITeacherInfo.AIInfo.ResInfo resInfo){
        ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();


        ResultSchoolLinksType.Data tag = new  ResultSchoolLinksType.Data();
        tag.setIs_favorite(0);
        tag.setMedia_id(resInfo.media_id);
        tag.setName(Util.nullAsNil(resInfo.getName()));
        tag.setIs_audio(resInfo.is_audio);
        tag.setThumb_img(Util.nullAsNil(resInfo.getThumb_img()));
        mediaList.add(tag);

        // With a one-item playlist the only valid start index is 0, and the same value is passed
        // to the player in the intent.
        int playPos = 0;
        MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mediaList, playPos);
        Intent it = new Intent(mContext, MediaPlayerActivity.class);
        it.putExtra("key_is_play_pos", playPos);
        it.putExtra("key_is_play_new", true);
        it.putExtra("school_links_type_ids", 0);
        it.putExtra("is_from_learn_resource", false);
        mContext.startActivity(it);

    }

}
