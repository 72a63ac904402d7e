package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import net.tsz.afinal.http.AjaxParams;

/**
 * Every method here builds form params starting with uid, token, ver and u_type, then hands them
 * to sendRequest. Any exception before that hand-off is only printed and logged, so the caller's
 * callback gets neither success nor failure.
 */
public class ChildEduAPI<T> extends BaseAPI<T>{

    /**
     * Deletes one dubbing by its id. As with every method here, failures before the send are only
     * logged.
     */
    public void deleteDrawBooksDubbingMsg(int uType,int dubbingId,CallBack<T> callback){
        
        // This is read before the try, but its fields are first read inside it, so a null result
        // fails there, is caught and logged, and the callback never hears back. The same holds in
        // every method of this class.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            // dubbing_id is sent as decimal text, and DelDubbing removes that dubbing on 00420.
            params.put("dubbing_id", "" + dubbingId);
            // The 00420 endpoint takes named string actions under "op": DelDubbing,
            // PicBookComment, GetPicBookComment, GiftGiving and GetGiftsInfo.
            params.put("op", "DelDubbing");
         
            String url = ConstantCode.ShopAPI + "?api=00420";
            // Only the URL with its api code is logged. The params, including uid and token, are
            // not written to the log.
            Log.i("childedu.ChildEduAPI","deleteDrawBooksDubbingMsg url = %s",url);
            
            sendRequest(url,params,callback);  
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in deleteDrawBooksDubbingMsg %s",e.getMessage());
        }
    }

    public void getMedicineOrMailbox(int uType, int mMsgType, int op,int dataPage, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            // The page number goes as decimal text, so a dataPage of 3 is sent as "3". No range
            // check is made here.
            params.put("page", ""+dataPage);
            params.put("op", "" + op);
            
            // On 00423 the op value selects the action. The other methods use 2 for posting or
            // replying, 3 for delete, 4 for detail, 5 for clear and 6 for the addressee list. Here
            // the caller's int is sent as given, so a value of 4 would hit the same action as the
            // detail call.
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","getMedicineOrMailbox url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getMedicineOrMailbox %s",e.getMessage());
        }
    }

    /**
     * Posts a message with optional images to 00423 under op 2. sendToType and time are sent as
     * decimal text.
     */
    public void uploaMedicineOrMailInfo(int uType, int mMsgType, int sendToType,
            LinkedList<File> images, String content,long time,CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("content", content);
            params.put("send_type", "" + sendToType);
            // The long time is sent as its decimal text under ext_info, so 1500000000000 becomes
            // "1500000000000".
            params.put("ext_info", ""+time);
            
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {                   
                    // A file that cannot be opened throws here, so the whole request is dropped
                    // and only logged; nothing is sent and the callback is never called. Part
                    // names follow list order from zero, so three files become image0, image1 and
                    // image2. A null or empty list sends no image parts.
                    params.put("image" + i, new FileInputStream(images.get(i)), images.get(i).getName(), "image/jpg");
                }   
            }
            
            // op is set after the image parts. It is the same value 2 that reply and teacher
            // mailbox posts use on 00423.
            params.put("op", "2");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","uploaMedicineOrMailInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploaMedicineOrMailInfo %s",e.getMessage());
        }
    }

    public void getMedicineOrMailboxDetailInfo(int uType,int id, int dataPage, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + id);
            params.put("page", ""+dataPage);
            // op 4 with msg_id asks 00423 for the detail of one message. page pages through that
            // detail.
            params.put("op", "4");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","getMedicineOrMailboxDetailInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getMedicineOrMailboxDetailInfo %s",e.getMessage());
        }
    }

    /**
     * A reply is a post with op 2 tied to an existing msg_id.
     */
    public void replyMedicineOrMailbox(int uType, int msgType, int id,String replyContent, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + id);
            params.put("msg_type", "" + msgType);
            // Replies always send send_type 3, whatever the caller passes. The posting methods
            // instead take send_type as an argument.
            params.put("send_type", "3");      
            params.put("content",replyContent);
            params.put("op", "2");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","replyMedicineOrMailbox url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in replyMedicineOrMailbox %s",e.getMessage());
        }
    }

    public void getActivitiesOrBulletin(int uType, int mMsgType,
            int dataPage, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("page", "" + dataPage);
            // The 00424 endpoint takes its action under the key "opt", not "op", with string
            // values: get_msg_list, send and delete in this class. Using "op" here would not match
            // the other 00424 calls.
            params.put("opt", "get_msg_list");
            
            String url = ConstantCode.ShopAPI + "?api=00424";
            Log.i("childedu.ChildEduAPI","getActivitiesOrBulletin url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getActivitiesOrBulletin %s",e.getMessage());
        }
    }

    /**
     * Posts a message with a title on 00424. Only school-public posts carry a link.
     */
    public void uploadActivitiesOrBulletin(int uType, int mMsgType,
            String title, String content,boolean isFromSchoolPublic,String link,LinkedList<File> images, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("title", title);
            params.put("content", content);
            // jump_url is sent only for school-public posts. Otherwise the link argument is
            // dropped and the key is left out entirely.
            if(isFromSchoolPublic)
                params.put("jump_url", link);
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {                   
                    params.put("image" + i, new FileInputStream(images.get(i)), images.get(i).getName(), "image/jpg");
                }   
            }
            
            // "send" under "opt" posts on 00424. The image parts go in the same form as the title
            // and content.
            params.put("opt", "send");
            
            String url = ConstantCode.ShopAPI + "?api=00424";
            Log.i("childedu.ChildEduAPI","uploadActivitiesOrBulletin url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploadActivitiesOrBulletin %s",e.getMessage());
        }
    }

    public void deleteMedicineOrMailbox(int uType, int msgId,
            CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + msgId);  
            // op 3 with msg_id deletes one message on 00423.
            params.put("op", "3");
           
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","deleteMedicineOrMailbox url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in deleteMedicineOrMailbox %s",e.getMessage());
        }
    }

    public void deleteActivitiesOrBulletin(int uType, int msgId,
            CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + msgId);
            // "delete" under "opt" is the 00424 counterpart of op 3 on 00423.
            params.put("opt", "delete");
            String url = ConstantCode.ShopAPI + "?api=00424";
            Log.i("childedu.ChildEduAPI","deleteActivitiesOrBulletin url = %s",url);
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in deleteActivitiesOrBulletin %s",e.getMessage());
        }
        
    }

    /*
     * 获取信息通告的显示信息
     * */
    public void getDisplayMsg(int uType, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            // op 1 is the read side of 00425; changeDisplayInfo writes with op 2.
            params.put("op", "1");
            String url = ConstantCode.ShopAPI + "?api=00425";
            Log.i("childedu.ChildEduAPI","getDisplayMsg url = %s",url);
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getDisplayMsg %s",e.getMessage());
        }
        
    }
    
    /*
     * 修改信息通告共享信息
     * */
    public void changeDisplayInfo(int uType, boolean isBulletinChecked,
            boolean isMedicineChecked, boolean isRecipeChecked,
            boolean isActivitiesChecked, boolean isMailboxChecked,
            CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            
            // All five flags are always sent, as "1" or "0", so each call states the full
            // visibility set rather than a change to it.
            if(isBulletinChecked)
                params.put("is_bulletin_show", "1");
            else
                params.put("is_bulletin_show", "0");
                
            if(isMedicineChecked)
                params.put("is_medicine_show", "1");
            else
                params.put("is_medicine_show", "0");
                
            if(isRecipeChecked)
                params.put("is_recipe_show", "1");
            else
                params.put("is_recipe_show", "0");
                
            if(isActivitiesChecked)
                params.put("is_activities_show", "1");
            else
                params.put("is_activities_show", "0");
                
            if(isMailboxChecked)
                params.put("is_mailbox_show", "1");
            else
                params.put("is_mailbox_show", "0");
                
            // On 00425, op 2 writes these flags; getDisplayMsg reads them with op 1.
            params.put("op", "2");
            String url = ConstantCode.ShopAPI + "?api=00425";
            Log.i("childedu.ChildEduAPI","changeDisplayInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in changeDisplayInfo %s",e.getMessage());
        }
        
    }

    public void clearMailboxInfo(int uType,CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            // op 5 on 00423 carries no msg_id, so it acts on the user's mailbox as a whole rather
            // than on one message.
            params.put("op", "5");
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","clearMailboxInfo url = %s",url);
            
            sendRequest(url, params,callBack);
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in clearMailboxInfo %s",e.getMessage());
        }
    }

    /**
     * Posts a comment with optional images on a dubbing.
     */
    public void uploadDrawBooksComment(int uType,int dubbingId,String comment,
            LinkedList<File> images, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("dubbing_id", ""+dubbingId);
            params.put("content", comment);
            
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {                   
                    // Each File is passed as it is, unlike the other upload methods, which open a
                    // FileInputStream themselves and send each part with its file name and the
                    // image/jpg type.
                    params.put("image" + i, images.get(i));
                }   
            }
            
            // PicBookComment posts the comment, and GetPicBookComment reads the comments back by
            // dubbing_id and page.
            params.put("op", "PicBookComment");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","uploadDrawBooksComment url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploadDrawBooksComment %s",e.getMessage());
        }
    }

    public void getDrawBooksDubbingInfoData(int uType, int dubbingId,
           int dataPage, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("dubbing_id", ""+dubbingId);
            params.put("page", ""+dataPage);
            
            // GetPicBookComment is paged by the page key, sent as decimal text.
            params.put("op", "GetPicBookComment");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","getDrawBooksDubbingInfoData url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getDrawBooksDubbingInfoData %s",e.getMessage());
        }
    }

    /**
     * Asks OpenAPI to unlock a media item by share.
     */
    public void unlockMediaResource(int uType, int mediaId,
            CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("media_id", ""+mediaId);
            // unlock_by_share is the action sent for this media_id.
            params.put("opt", "unlock_by_share");
            // This is the only call here that goes to OpenAPI instead of ShopAPI. Like 00424, it
            // takes its action under "opt".
            String url = ConstantCode.OpenAPI + "?api=00231";
            Log.i("childedu.ChildEduAPI","unlockMediaResource url = %s",url);
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in unlockMediaResource %s",e.getMessage());
        }
    }

    public void getAddresseeListInfo(int uType, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);       
            // op 6 on 00423 fetches the addressee list, with no message or page key.
            params.put("op", "6");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","getAddresseeListInfo url = %s",url);
            
            sendRequest(url, params,callBack);
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getAddresseeListInfo %s",e.getMessage());
        }
    }

    /**
     * Posts a mailbox message to chosen receivers under op 2. sendType and msgType come from the
     * caller rather than being fixed.
     */
    public void uploadTeacherMailboxInfo(int uType, String content,
            LinkedList<File> micPhotos,String checkedUserIds,int sendType,int msgType, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("content", content);
            params.put("msg_type", ""+msgType);
            params.put("send_type", sendType + "");      
            // The receiver ids go as one string, in whatever form the caller built. No splitting
            // or checking is done here.
            params.put("receiver_user_id", checkedUserIds);
           
            if (micPhotos != null) {
                for (int i = 0; i < micPhotos.size(); i++) {                   
                    // As in the other uploads, each image opens its own stream, and a missing file
                    // cancels the whole send.
                    params.put("image" + i, new FileInputStream(micPhotos.get(i)), micPhotos.get(i).getName(), "image/jpg");
                }   
            }
            
            params.put("op", "2");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","uploadTeacherMailboxInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploadTeacherMailboxInfo %s",e.getMessage());
        }
    }

    public void sendGiftInMediaShow(int uType, int msgId, int giftCode,
            int isDubbing,CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", ""+msgId);
            params.put("gift_code", giftCode+"");
            // isDubbing is an int passed through as its decimal text. Any value is sent without
            // checking.
            params.put("is_dubbing", isDubbing+"");
            
            // GiftGiving sends giftCode as decimal text. No check against known codes is made
            // here.
            params.put("op", "GiftGiving");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","sendGiftInMediaShow url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in sendGiftInMediaShow %s",e.getMessage());
        }
    }

    public void getGiftInfoInMediaShow(int uType, int msgId,int isDubbing, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", ""+msgId);
            // isDubbing must match the value used when sending gifts for the same msgId, since
            // both calls key on msg_id and is_dubbing.
            params.put("is_dubbing", isDubbing + "");
            
            params.put("op", "GetGiftsInfo");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","getGiftInfoInMediaShow url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getGiftInfoInMediaShow %s",e.getMessage());
        }
    }

}
