/*
 * Creates a new album from a name, an optional description and a target class. When the intent
 * sets is_master_add_album, a spinner of classes is shown, headed by an "all classes" entry whose
 * code is 0. The chosen code goes into mSelectedClassId. Save sends API.addAlbum. On success a
 * master creating for all classes just finishes with RESULT_OK. In every other case
 * ClassAlbumUploadActivity opens for the new album, and when it returns with data this screen
 * finishes, passing back the album with its uploaded image count.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassAlbumAddActivity extends NewBaseActivity implements View.OnClickListener {
    private final String TAG = "childedu.AlbumAddActivity";
    /**
     * Request code for the upload screen; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CODE_ADD_ALBUM = 100;
    private Context mContext;
    /**
     * Set only in the branch that opens the upload screen, which is the only path that leads to
     * onActivityResult using it.
     */
    private ResultAlbumSingle.Album mAlbum;
    private EditText mAlbumNameEt;
    private EditText mAlbumDescEt;
    /**
     * Read from the intent, default 0, and passed unchanged to the server.
     */
    private int mAlbumType;
    
    private LinearLayout mSelectClassLL;
    private Spinner mSpinner;
    private TextView mSelectedClassTv;
    private ImageView mTriangleIconIv;
    private boolean mIsMasterAddAlbum;
    private List<String> mClassNameList;
    /**
     * Kept in the same order as mClassNameList, so a spinner position indexes both lists.
     */
    private List<TabCode> mClassList;
    /**
     * Code of the class the album is created for; 0 means all classes and stays 0 unless a master
     * picks a class.
     */
    private int mSelectedClassId;
    
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_album_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 0 stands for all classes
        mSelectedClassId = 0;
        
        setHeaderTitle(R.string.new_build_album);
        setHeaderRightButton(R.string.save, 0, this);
        mAlbumNameEt = (EditText)findViewById(R.id.album_edit_album_name);
        mAlbumDescEt = (EditText)findViewById(R.id.album_edit_album_description);
        
        mSpinner = (Spinner)findViewById(R.id.add_album_classes_sp);
        
        mAlbumType = getIntent().getIntExtra("key_album_type", 0);
        // Without this flag the class selector stays hidden and the album is always sent with
        // class id 0.
        mIsMasterAddAlbum = getIntent().getBooleanExtra("is_master_add_album", false);
        if(mIsMasterAddAlbum){
            findViewById(R.id.add_album_select_class_ll).setVisibility(View.VISIBLE);
            @SuppressWarnings("unchecked")
            List<TabCode> classList = (List<TabCode>)getIntent().getSerializableExtra("key_class_list");
            // Putting the all-classes entry first makes spinner position 0 map to code 0, matching
            // the default selection.
            TabCode allClass = new TabCode(0, getResources().getString(R.string.all_class));
            mClassList = new ArrayList<TabCode>();
            mClassList.add(allClass);
            for(int i = 0; i < classList.size(); i ++){
                mClassList.add(classList.get(i));
            }
            
            mClassNameList = new ArrayList<String>();
            for(int i = 0; i < mClassList.size(); i ++){
                mClassNameList.add(Util.nullAsNil(mClassList.get(i).getName()));
            }
            
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mClassNameList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Valid because the names were built from mClassList in the same order.
                    mSelectedClassId = mClassList.get(position).getCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_right_btn: {
                // Only the name is required here; an empty description is sent as is.
                if(Util.isNullOrNil(mAlbumNameEt.getText().toString())){
                    Utilities.showShortToast(mContext, R.string.class_album_input_title);
                    Utilities.requestFocus(mAlbumNameEt);
                }else {
                    API.addAlbum(Utilities.getUtypeInSchool(mContext), mAlbumType, mSelectedClassId, mAlbumNameEt.getText().toString(),
                                mAlbumDescEt.getText().toString(), new CallBack<ResultAlbumSingle>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        showCancelableLoadingProgress();
                                    }

                                    @Override
                                    public void success(ResultAlbumSingle t) {
                                        // A success callback with no album body shows an error
                                        // toast and leaves the screen open.
                                        if(null == t || null == t.getData()){
                                            Utilities.showShortToast(mContext, R.string.return_data_exception);
                                            return;
                                        }
                                        
                                        Utilities.showShortToast(mContext, R.string.create_album_success);
                                        // Example: a master with "all classes" (code 0) selected
                                        // finishes straight away. Picking a class with a non-zero
                                        // code, or creating as a non-master, goes on to the upload
                                        // screen.
                                        if(mIsMasterAddAlbum && mSelectedClassId == 0){
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }else{
                                            Intent intent = new Intent(mContext, ClassAlbumUploadActivity.class);
                                            mAlbum = t.getData();
                                            // Hands the upload screen the album's ids, title,
                                            // cover and class, substituting empty strings for
                                            // missing text values.
                                            intent.putExtra("key_album_id", mAlbum.getAlbum_id());
                                            intent.putExtra("multi_album_ids", Util.nullAsNil(mAlbum.getMulti_album_ids()));
                                            intent.putExtra("key_album_title", Util.nullAsNil(mAlbum.getTitle()));
                                            intent.putExtra("key_album_cover", Util.nullAsNil(mAlbum.getThumb()));
                                            intent.putExtra("class_id", mAlbum.getClass_id());
                                            intent.putExtra("is_master_add_album", mIsMasterAddAlbum);
                                            ((Activity)mContext).startActivityForResult(intent, REQUEST_CODE_ADD_ALBUM);
                                        }
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Utilities.showShortToast(mContext, e.getErrorMessage());
                                    }
                                    
                                    @Override
                                    public void end() {
                                        dismissLoadingProgress();
                                    }
                                });
                }
                break;
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no intent, or for another request, leave this screen open; the result code
        // itself is not checked.
        if (null == data || requestCode != REQUEST_CODE_ADD_ALBUM) {
            return;
        }
        Intent intent = new Intent();
        // The upload screen reports its count under "count"; 0 is used when absent.
        int uploaded = data.getIntExtra("count", 0);
        if (null != data) {
            mAlbum.setImage_count(uploaded);
            intent.putExtra("key_album", mAlbum);
        }
        // Returns the created album with its image count to whoever opened this screen, then
        // closes.
        setResult(RESULT_OK, intent);
        finish();
    }

}
