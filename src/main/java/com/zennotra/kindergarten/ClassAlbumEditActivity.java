/*
 * Edits an existing album's title and description. Both fields are prefilled from intent extras,
 * and the album id comes from the intent too. Save requires both fields to be non-empty and then
 * calls API.updateAlbum. On a success with data it returns the typed values as the activity result
 * and closes half a second later.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

public class ClassAlbumEditActivity extends NewBaseActivity
{
    private final String TAG = "childedu.AlbumEditActivity";
    private EditText mAlbumNameEt;
    private EditText mAlbumDescriptionEt;
    private Context mContext;
    /**
     * Defaults to 0 when the extra is missing, and is sent to the server unchanged.
     */
    private int mAlbumId;
    private String mAlbumTitle, mAlbumDesc;
    
    @Override
    protected int getContainerLayout()
    {
        return R.layout.activity_class_album_edit;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAlbumNameEt = (EditText)findViewById(R.id.album_edit_album_name);
        mAlbumDescriptionEt = (EditText)findViewById(R.id.album_edit_album_description);
        mAlbumId = getIntent().getIntExtra("key_album_id", 0);
        mAlbumTitle = getIntent().getStringExtra("key_album_title");
        mAlbumDesc = getIntent().getStringExtra("key_album_desc");
        // Missing extras show as empty fields rather than failing.
        mAlbumNameEt.setText(Util.nullAsNil(mAlbumTitle));
        mAlbumDescriptionEt.setText(Util.nullAsNil(mAlbumDesc));
        
        setHeaderTitle(R.string.edit_album);
        setHeaderRightButton(R.string.save, 0, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The name is checked before the description, so focus goes to the first empty
                // field.
                if (Util.isNullOrNil(mAlbumNameEt.getText().toString()))
                {
                    Utilities.showShortToast(mContext, R.string.class_album_input_title);
                    Utilities.requestFocus(mAlbumNameEt);
                }
                else if(Util.isNullOrNil(mAlbumDescriptionEt.getText().toString())){
                    Utilities.showShortToast(mContext,R.string.calss_album_input_description);
                    Utilities.requestFocus(mAlbumDescriptionEt);
                }
                else
                {
                   // The progress indicator is shown here instead of in prepare, which does
                   // nothing; end dismisses it whether the call succeeded or failed.
                   showCancelableLoadingProgress();
                    API.updateAlbum(Utilities.getUtypeInSchool(mContext), mAlbumId, mAlbumNameEt.getText().toString(), 
                                    mAlbumDescriptionEt.getText().toString(), new CallBack<ResultAlbumSingle>()
                                    {
                                        
                                        @Override
                                        public void prepare(String url, AjaxParams params) { }
                                        
                                        @Override
                                        public void success(ResultAlbumSingle t)
                                        {
                                            Log.i(TAG, "update Album success");
                                            // A success callback with no album body only shows an
                                            // error toast; no result is set and the screen stays
                                            // open.
                                            if(null == t || null == t.getData()){
                                                Utilities.showShortToast(mContext, R.string.return_data_exception);
                                                return;
                                            }
                                            
                                            Utilities.showShortToast(mContext, R.string.modify_success);
                                            Intent intent = new Intent();
                                            // The result carries the text from the fields, not
                                            // values read back from the server response.
                                            intent.putExtra("key_album_title", mAlbumNameEt.getText().toString());
                                            intent.putExtra("key_album_desc", mAlbumDescriptionEt.getText().toString());
                                            setResult(RESULT_OK, intent);
                                            // finish is posted to the main thread 500 ms later
                                            // rather than called directly. The result is already
                                            // set by then, so the caller still receives it when
                                            // the screen closes.
                                            MyHandlerThread.postToMainThreadDelayed(new Runnable()
                                            {
                                                
                                                @Override
                                                public void run()
                                                {
                                                    finish();
                                                }
                                            }, 500L);
                                        }
                                        
                                        @Override
                                        public void failure(int retCode, AppException e)
                                        {
                                            Log.i(TAG, "update Album fail" + e.getErrorMessage());
                                            // On failure the server's message is shown and the
                                            // screen stays open with the typed text intact.
                                            Utilities.showShortToast(mContext, e.getErrorMessage());
                                        }
                                        
                                        @Override
                                        public void end()
                                        {
                                            dismissLoadingProgress();
                                        }
                                    }); 
                }
            }
        });
    }
}
