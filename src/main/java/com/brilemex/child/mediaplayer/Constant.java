/*
 * Collects the string identifiers and int codes that the media player code shares, so that the
 * code sending an action and the code matching it refer to one field and agree on one exact value.
 * Every ACTION_ value starts with childedu.action., and strings match only when each character
 * does, so a field's value, not its name, is what has to stay stable. The class holds only static
 * final fields and no methods; three play mode codes and one intent key sit beside the actions.
 */
package com.brilemex.child.mediaplayer;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that uses it;
 * after a value changes, those classes must be rebuilt or they keep the old one.
 */
public class Constant {
    /*播放或暂停*/
    public static final String ACTION_PLAY = "childedu.action.PLAY";
    /*恢复播放*/
    public static final String ACTION_CONTINUE_PLAY = "childedu.action.CONTINUE_PLAY";
    /*上一首*/
    public static final String ACTION_PREVIOUS = "childedu.action.PREVIOUS";
    /*下一首*/
    public static final String ACTION_NEXT = "childedu.action.NEXT";
    /*停止播放*/
    public static final String ACTION_STOP = "childedu.action.STOP";
    /*暂停*/
    public static final String ACTION_PAUSE = "childedu.action.PAUSE";
    /*服务停止*/
    public static final String ACTION_SERVICESTOPED = "childedu.action.SERVICESTOPED";
    /*切换播放模式:列表循环、随机循环、单曲播放*/
    public static final String ACTION_SET_PLAYMODE = "childedu.action.PALY_MODE";
    /*缓冲*/
    public static final String ACTION_BUFFERING_UPDATE = "childedu.action.BUFFERING_UPDATE";

    public static final String ACTION_SEEK = "childedu.action.SEEK";

    public static final String ACTION_MAYBE_YOU_LIKE_MEDIA = "childedu.action.ACTION_MAYBE_YOU_LIKE_MEDIA";

    /**
     * ACTION_UPDATE, ACTION_UPDATE_ALL, ACTION_UPDATE_TIME and the other UPDATE actions all hold
     * different values, so a receiver for one does not see the others.
     */
    public static final String ACTION_UPDATE = "childedu.action.UPDATE";

    /*next按键相应page*/
    public static final String ACTION_NEXT_CLICK = "childedu.action.NEXT_CLICK";

    /*previous按键相应page*/
    public static final String ACTION_PREVIOUS_CLICK = "childedu.action.PREVIOUS_CLICK";

    public static final String ACTION_AUTO_NEXT = "childedu.action.AUTO_NEXT";

    /*随机播放*/
    public static final String ACTION_RANDOM_NEXT = "childedu.action.RANDOM_NEXT";

    /**
     * The INDEX actions have values of their own, separate from ACTION_PLAY, ACTION_PAUSE and
     * ACTION_STOP, so matching one set never matches the other.
     */
    public static final String ACTION_INDEX_START = "childedu.action.INDEX_START";
    public static final String ACTION_INDEX_PLAY = "childedu.action.INDEX_PLAY";
    public static final String ACTION_INDEX_PAUSE = "childedu.action.INDEX_PAUSE";
    public static final String ACTION_INDEX_STOP = "childedu.action.INDEX_STOP";

    public static final String ACTION_UPDATE_ALL = "childedu.action.UPDATE_ALL";
    public static final String ACTION_UPDATE_TIME = "childedu.action.UPDATE_TIME";


    public static final String ACTION_LISTCHANGED = "childedu.action.LISTCHANGED";

    public static final String ACTION_SET_AD_STATE = "childedu.action.ACTION_SET_AD_STATE";

    public static final String ACTION_NET_PLAY = "childedu.action.NET_PLAY";

    public static final String ACTION_PLAY_NEW = "childedu.action.PLAY_NEW";

    public static final String ACTION_PLAY_SAME_SONG = "childedu.action.PLAY_SAME_SONG";

    public static final String ACTION_PLAY_INIT = "childedu.action.PLAY_INIT";


    /**
     * KEEP_PAUSE and KEEP_STOP differ in value from ACTION_PAUSE and ACTION_STOP; code must use
     * the exact constant it expects to receive.
     */
    public static final String ACTION_KEEP_PAUSE = "childedu.action.KEEP_PAUSE";
    public static final String ACTION_KEEP_STOP = "childedu.action.KEEP_STOP";


    public static final String ACTION_NETWORK_CHANGE = "childedu.action.NETWORK_CHANGE";

    public static final String ACTION_JUMR = "childedu.action.JUMP";
    public static final String ACTION_JUMR_OTHER = "childedu.action.JUMP_OTHER";


    public static final String ACTION_STAR_THREAD = "childedu.action.STAR_THREA";

    public static final String ACTION_FIND = "childedu.action.FIND";
    public static final String ACTION_MEDIA_END_LOAD = "childedu.action.END_LOAD";

    public static final String ACTION_UPDATE_MSG = "childedu.action.ACTON_UPDATE_MSG";

    /*关闭对话框*/
    public static final String ACTION_DISS_DIALOG = "childedu.action.DISSDIALOG";

    /**
     * The three play modes listed above ACTION_SET_PLAYMODE use the codes 0, 1 and 2; because they
     * are plain ints, nothing in the type keeps a mode inside that range.
     */
    public static final int PLAY_MODE_AUTO_NEXT = 0;
    public static final int PLAY_MODE_RANDOM_NEXT = 1;
    public static final int PLAY_MODE_PLAY_ONCE = 2;

    public static final String ACTION_LRC = "childedu.action.lrc";
    public static final String ACTION_UPDATE_LRC = "childedu.action.UPDATE_LRC";
    /**
     * A key name rather than an action: it has no childedu.action. prefix and is not one of the
     * ACTION_ values.
     */
    public static final String INTENT_KEY_IS_MEDIA_PLAYER_PAGE = "is_media_player_page";


    /*音频配音相关*/
    public static final String ACTION_DUBBING_UPDATE = "childedu.action.ACTION_DUBBING_UPDATE";
    public static final String ACTION_AUDIO_RECORD_ERROR = "childedu.action.ACTION_AUDIO_RECORD_ERROR";


    /**
     * Audio and video each get their own amount-due action, so one listener does not cover both.
     */
    public static final String ACTION_AUDIO_PLAY_AMOUNT_DUE = "childedu.action.AUDIO_PLAY_AMOUNT_DUE";
    public static final String ACTION_VIDEO_PLAY_AMOUNT_DUE = "childedu.action.VIDEO_PLAY_AMOUNT_DUE";

    public static final String ACTION_AUDIO_SLEEP_MODE_SETTING = "childedu.action.AUDIO_SLEEP_MODE_SETTING";

    public static final String ACTION_DOWNLOAD_FILE_NOT_EXIST = "childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST";

    /**
     * Download progress runs through the start, update and finish values, while the link error and
     * network error below are separate actions.
     */
    public static final String ACTION_DOWNLOAD_START = "childedu.action.ACTION_DOWNLOAD_START";

    public static final String ACTION_DOWNLOAD_UPDATE = "childedu.action.ACTION_DOWNLOAD_UPDATE";

    public static final String ACTION_DOWNLOAD_FINISH = "childedu.action.ACTION_DOWNLOAD_FINISH";

    public static final String ACTION_DOWNLOAD_LINK_ERROR = "childedu.action.ACTION_LINK_ERROR";

    public static final String ACTION_DOWNLOAD_NETWORK_ERROR = "childedu.action.ACTION_NETWORK_ERROR";

    public static final String ACTION_RESET_AD = "childedu.action.RESET_AD";

    /**
     * Video upload has three distinct values: initiate, success and fail.
     */
    public static final String ACTION_UPLOAD_VIDEO_INITIATE = "childedu.action.ACTION_UPLOAD_VIDEO_INITIATE";

    public static final String ACTION_UPLOAD_VIDEO_SUCCESS = "childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS";

    public static final String ACTION_UPLOAD_VIDEO_FAIL = "childedu.action.ACTION_UPLOAD_VIDEO_FAIL";

    /*解锁多媒体*/
    public static final String ACTION_UNLOCK_MEDIA = "childedu.action.ACTION_UNLOCK_MEDIA";
    public static final String ACTION_UPDATE_MEDIA_SHOW = "childedu.action.ACION_UPDATE_MEDIA_SHOW";

    /*VIP或多媒体购买状态更新*/
    public static final String ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE = "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE";

}
