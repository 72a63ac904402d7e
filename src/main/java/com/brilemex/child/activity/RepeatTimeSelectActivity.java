/*
 * Lets the user choose which weekdays a reminder repeats on, or that it fires only once, from an
 * eight-row checklist. The selection lives in one map keyed "1" to "8", where rows 0 to 6 are the
 * weekdays and key "8" is the once row, with 0 for unchecked and 1 for checked. The activity and
 * its adapter hold the same map instance, so a write through either is seen by both. onCreate
 * reads the intent, seeds the map, optionally loads an edit string and then binds the list. Row
 * clicks toggle keys and keep the weekdays and the once row exclusive, and leaving by Done or back
 * returns the checked keys.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RepeatTimeSelectActivity extends NewBaseActivity {

    private ListView mListView;
    /**
     * Row labels in display order, seven weekdays then the once row; the row at index i is keyed
     * String.valueOf(i + 1) in the selection map.
     */
    private final String[] texts = {
            "周一",
            "周二",
            "周三",
            "周四",
            "周五",
            "周六",
            "周日",
            "只提醒一次"
    };

    /**
     * Every key from "1" to texts.length must be present, because getView, getSelectResult and
     * getSpecialPositionMapValue unbox map.get into an int, and a missing key would throw
     * NullPointerException.
     */
    Map<String, Integer> selectionMap = new HashMap<String, Integer>();
    private MyAdapter myAdapter;
    private boolean isEdit = false; // 是否为修改状态
    /**
     * Comma-separated keys read from the "ai_edit_info" extra; they are applied only when isEdit
     * is true.
     */
    private String repeatTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the map is seeded, since initEditMap reads both isEdit and repeatTime.
        getIntentValue();

        setHeaderTitle("重复");
        // Done and the header back button both go through onBackPressed, so every way out returns
        // the selection as a result.
        setHeaderRightButton("完成", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftBtnOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);

        // Seeds keys "1" to "8" with only "8" checked, so a new reminder defaults to once; for
        // example i = 3 stores ("3", 0) and i = 8 stores ("8", 1).
        for (int i = 1; i <= texts.length; i++) {
            if(i != texts.length){
                selectionMap.put(String.valueOf(i), 0);
            }else{
                selectionMap.put(String.valueOf(i), 1);
            }
        }

        // When editing, the saved selection is written over the default seed.
        if(isEdit){
            initEditMap();
        }

        myAdapter = new MyAdapter(this, texts, selectionMap);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                // Rows 0 to 6 are weekdays: tapping row 2 flips key "3" between 0 and 1, and the
                // once key is cleared on every weekday tap. If the last checked weekday is
                // unchecked, no key is set and the result becomes an empty list.
                if(pos < 7){
                    int selectPos = pos + 1;
                    int selectState = myAdapter.getSpecialPositionMapValue(selectPos);
                    if(selectState == 0){
                        myAdapter.setMap(String.valueOf(selectPos), 1);
                    }else if (selectState == 1){
                        myAdapter.setMap(String.valueOf(selectPos), 0);
                    }
                    // 重复和只提示一次冲突，但不提示
                    myAdapter.setMap("8", 0);
                }else{
                    // The once row flips key "8" and then clears keys "1" to "7"; writing to
                    // selectionMap directly works because the adapter holds this same map.
                    int selectPos = pos + 1;
                    int selectState = myAdapter.getSpecialPositionMapValue(selectPos);
                    if(selectState == 0){
                        myAdapter.setMap(String.valueOf(selectPos), 1);
                    }else if (selectState == 1){
                        myAdapter.setMap(String.valueOf(selectPos), 0);
                    }
                    for(int i = 1; i < texts.length; i++){
                        selectionMap.put(String.valueOf(i), 0);
                    }
                }
                // Redraws the check icons from the updated map.
                myAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_repeat_time_select;
    }

    private void getIntentValue() {
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        repeatTime = getIntent().getStringExtra("ai_edit_info");
    }


    /**
     * Applies the saved string on top of the seed. A lone "8" checks once; a lone "9" checks all
     * seven weekdays and clears once; any other lone key, such as "3", checks that key and clears
     * once. Several keys, such as "1,3,5", check each one and clear once. Tokens are used as keys
     * unchanged, so a key outside 1 to 8 is stored but never read back.
     */
    private void initEditMap(){
        if(!Util.isNullOrNil(repeatTime)){
            String[] times = repeatTime.split(",");
            if(times != null && times.length == 1){
                if(times[0].equals("8")){
                    selectionMap.put(times[0], 1);
                }else if(times[0].equals("9")){
                    for(int i = 1; i < texts.length; i++){
                        selectionMap.put(String.valueOf(i), 1);
                    }
                    selectionMap.put(String.valueOf(texts.length), 0);
                }else {
                    selectionMap.put(times[0], 1);
                    selectionMap.put(String.valueOf(texts.length), 0);
                }

            }else if(times.length > 1){
                for(int i = 0; i < times.length; i++){
                    selectionMap.put(times[i], 1);
                }
                selectionMap.put(String.valueOf(texts.length), 0);
            }
        }
    }

    // 得到选择的结果
    private ArrayList<Integer> getSelectResult() {
        // Walks keys 1 to texts.length in order and collects those set to 1 as integers. For
        // example, Monday and Wednesday checked gives [1, 3], all weekdays gives [1 to 7], and the
        // once row alone gives [8]. With no adapter the list is empty.
        ArrayList<Integer> selectPosList = new ArrayList<Integer>();
        if(myAdapter != null && myAdapter.getMap() != null){
            Map<String, Integer> map = myAdapter.getMap();
            for(int i = 1; i <= texts.length; i++){
                String key = String.valueOf(i);
                int state = map.get(key);
                if(state == 1){
                    selectPosList.add(i);
                }
            }
        }

        return selectPosList;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The list is stored as a Serializable ArrayList under "repeat_result". The result code 0
        // equals Activity.RESULT_CANCELED, so a caller has to read the extra rather than rely on
        // the code.
        intent.putExtra("repeat_result", getSelectResult());
        setResult(0, intent);
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers whatever result has been set by then.
        super.onBackPressed();
    }

    /**
     * Binds the labels and the selection map to rows; the map is the activity's own instance,
     * stored by reference.
     */
    public class MyAdapter extends BaseAdapter {

        private String[] strings;
        private Context context;
        Map<String, Integer> selectionMap;

        public MyAdapter(Context context, String[] str, Map<String, Integer> map) {
            this.context = context;
            strings = str;
            selectionMap = map;
        }

        @Override
        public int getCount() {
            return strings != null ? strings.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return strings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in; its child views are
                // cached in a holder kept as the view's tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.repeat_time_activity_adapter_item, null);
                holder = new MyViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_iv);
                holder.itemText = (TextView) convertView.findViewById(R.id.item_tv);
                holder.tipLayout = (LinearLayout) convertView.findViewById(R.id.tip_ll);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }

            if (strings != null && position < strings.length) {
                holder.itemText.setText(strings[position]);
            }
            if(selectionMap != null){
                // Turns the zero-based row into its map key, so row 7 becomes key "8". A state
                // other than 0 or 1 leaves the icon as it was.
                position++;
                String key = String.valueOf(position);
                int state = selectionMap.get(key);
                if(state == 1){
                    holder.checkIcon.setImageResource(R.drawable.ic_ai_time_selected);
                }else if(state == 0){
                    holder.checkIcon.setImageResource(R.drawable.ic_ai_time_unselect);
                }
            }
            // After the increment, position equals strings.length only for the last row, which
            // alone shows the tip layout. Visibility is set in both branches because recycled
            // views keep their earlier state.
            if(position == strings.length){
                holder.tipLayout.setVisibility(View.VISIBLE);
            }else{
                holder.tipLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

        public class MyViewHolder {
            RelativeLayout itemLayout;
            ImageView checkIcon;
            TextView itemText;
            LinearLayout tipLayout;
        }

        public Map<String, Integer> getMap(){
            return selectionMap != null ? selectionMap : null;
        }

        /**
         * Writes into the shared map, so the activity sees the change at once; nothing is redrawn
         * until notifyDataSetChanged is called.
         */
        public void setMap(String position, int state){
            if(selectionMap != null){
                selectionMap.put(position, state);
            }
        }
        /**
         * Returns the stored state for a one-based key, or -1 when there is no map. The click
         * handler toggles only on 0 or 1, so -1 changes nothing.
         */
        public int getSpecialPositionMapValue(int position){
            int result = -1;
            if(selectionMap != null){
                result = selectionMap.get(String.valueOf(position));
            }
            return result;
        }

    }
}
