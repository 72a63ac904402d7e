/*
 * Static request facade for the app's server calls: forum, points and shop, verification codes,
 * training listings, the media library, class and kindergarten management, homework, media shows,
 * picture-book dubbing and the AI assistant. Most methods build a fresh ChildEduAPI typed to the
 * result they expect and forward their arguments to one method of it. Some fill in fixed operation
 * codes or action strings, reorder arguments, or pick between two request methods from a flag or
 * the app mode. Results come back only through the CallBack passed in, since every method returns
 * void. Nothing is stored between calls.
 */
package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.BaiDuDubbingScore;
import com.brilemex.child.entity.PraiseSingle;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.entity.ResultAITeacherInfo;
import com.brilemex.child.entity.ResultAITeacherSkinInfo;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.entity.ResultAddressList;
import com.brilemex.child.entity.ResultAddressee;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultAlbums;
import com.brilemex.child.entity.ResultAllThreadClass;
import com.brilemex.child.entity.ResultAttendancePhotos;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.entity.ResultClassMsg;
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.entity.ResultClockPunch;
import com.brilemex.child.entity.ResultCreditList;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultDisplayMsg;
import com.brilemex.child.entity.ResultDownloadInfo;
import com.brilemex.child.entity.ResultDrawBooks;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultExchange;
import com.brilemex.child.entity.ResultFirstScreenAd;
import com.brilemex.child.entity.ResultForum;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.entity.ResultGoods;
import com.brilemex.child.entity.ResultGoodsDetail;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.entity.ResultHealthyData;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultHomePagerFunctionCtrl;
import com.brilemex.child.entity.ResultHomeworkInfo;
import com.brilemex.child.entity.ResultHotForum;
import com.brilemex.child.entity.ResultImage;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.entity.ResultInviteFriendInfo;
import com.brilemex.child.entity.ResultKindergarten;
import com.brilemex.child.entity.ResultKindergartenHomePagerFunctionItemInfo;
import com.brilemex.child.entity.ResultKindergartenInfo;
import com.brilemex.child.entity.ResultLanmu;
import com.brilemex.child.entity.ResultLearnResourceData;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultMediaCommentInATypeId;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultMediaShoeSchoolInfo;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultMedicineOrMailbox;
import com.brilemex.child.entity.ResultMsgInfo;
import com.brilemex.child.entity.ResultNewGoodsList;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.entity.ResultRecommendMediaComment;
import com.brilemex.child.entity.ResultRegInterest;
import com.brilemex.child.entity.ResultRegisterInfo;
import com.brilemex.child.entity.ResultRet;
import com.brilemex.child.entity.ResultSchoolInfo;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.entity.ResultSchoolRegLogin;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.entity.ResultShake;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.entity.ResultTaskList;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.entity.ResultThreadClassThreads;
import com.brilemex.child.entity.ResultTopic;
import com.brilemex.child.entity.ResultTrainArea;
import com.brilemex.child.entity.ResultTrainingAlbumList;
import com.brilemex.child.entity.ResultTrainingCommentList;
import com.brilemex.child.entity.ResultTrainingCourseDetail;
import com.brilemex.child.entity.ResultTrainingCourseList;
import com.brilemex.child.entity.ResultTrainingDetail;
import com.brilemex.child.entity.ResultTrainingList;
import com.brilemex.child.entity.ResultTrainingPhotoList;
import com.brilemex.child.entity.ResultUnread;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.entity.ResultVideoDislikeInfo;
import com.brilemex.child.entity.ResultVideoDislikeListInfo;
import com.brilemex.child.entity.ResultVideoItem;
import com.brilemex.child.entity.ResultVideoMaskUpLoad;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.entity.UserFlags;
import com.brilemex.child.entity.WaterMaskInfo;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.TrainFilterView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The unchecked suppression covers the raw ChildEduAPI uses further down and the generic
 * addComment, where the compiler cannot check that a callback's type matches the instance's type
 * argument. The class keeps no fields, so each method works only from its arguments plus, for the
 * two video uploads, the application context.
 */
@SuppressWarnings("unchecked")
public class API {

    /*论坛接口*/
    public static void getForumPageData(String fid, String forumType, int page, CallBack<ResultHotForum> callBack) {
        // A new ChildEduAPI per call means no request state is shared between concurrent callers.
        // The type argument matches the callback, so the response is handed over as
        // ResultHotForum.
        ChildEduAPI<ResultHotForum> c = new ChildEduAPI<ResultHotForum>();
        c.getForumPageData(fid, forumType, page, callBack);
    }

    public static void getLanmuData(String fid, String forumType, int page, CallBack<ResultLanmu> callBack) {
        // Sends the same request as getForumPageData with identical fid, forumType and page. Only
        // the type argument and callback differ, so the caller receives a ResultLanmu built from
        // that request.
        ChildEduAPI<ResultLanmu> c = new ChildEduAPI<ResultLanmu>();
        c.getForumPageData(fid, forumType, page, callBack);
    }

    public static void getForum(CallBack<ResultForum> callBack) {
        // Takes no query arguments besides the callback; the forum list is fetched as a whole.
        ChildEduAPI<ResultForum> c = new ChildEduAPI<ResultForum>();
        c.getForum(callBack);
    }

    public static void getMyPulishTopic(int page, CallBack<ResultTopic> callBack) {
        // Page is forwarded unchanged; any paging base, zero or one, is whatever ChildEduAPI and
        // the server expect.
        ChildEduAPI<ResultTopic> c = new ChildEduAPI<ResultTopic>();
        c.getMyPulishTopic(page, callBack);
    }

    public static void getMyFollowTopic(int page, CallBack<ResultHotForum> callBack) {
        // Followed topics come back as ResultHotForum, the same type as the forum page data, not
        // ResultTopic.
        ChildEduAPI<ResultHotForum> c = new ChildEduAPI<ResultHotForum>();
        c.getMyFollowTopic(page, callBack);
    }

    public static void getAllTopic(int page, CallBack<ResultTopic> callBack) {
        // Same paging contract as getMyPulishTopic, and both return ResultTopic.
        ChildEduAPI<ResultTopic> c = new ChildEduAPI<ResultTopic>();
        c.getAllTopic(page, callBack);
    }

    /*积分任务接口*/
    public static void getTaskList(CallBack<ResultTaskList> callBack) {
        // The task list needs no arguments beyond the callback.
        ChildEduAPI<ResultTaskList> c = new ChildEduAPI<ResultTaskList>();
        c.getTaskList(callBack);
    }

    public static void getTaskDetail(int taskId, CallBack<ResultTaskList> callBack) {
        // The detail call reuses ResultTaskList, so callers read a single task out of the
        // list-shaped result.
        ChildEduAPI<ResultTaskList> c = new ChildEduAPI<ResultTaskList>();
        c.getTaskDetail(taskId, callBack);
    }

    public static void invitedRequest(CallBack<ResultBase> callBack) {
        // Takes no parameters here, so any identity it needs must come from ChildEduAPI itself.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.invitedRequest(callBack);
    }

    public static void shake(CallBack<ResultShake> callBack) {
        // No arguments; the outcome arrives as ResultShake.
        ChildEduAPI<ResultShake> c = new ChildEduAPI<ResultShake>();
        c.shake(callBack);
    }

    public static void statistics(String username, String uid, String mac, String type, CallBack<ResultShake> callBack) {
        // The four identifying strings keep their order, username, uid, mac, type. All are
        // Strings, so swapping two would still compile.
        ChildEduAPI<ResultShake> c = new ChildEduAPI<ResultShake>();
        c.statistics(username, uid, mac, type, callBack);
    }

    /*商城接口*/
    public static void getGoodsList(int page, int pageSize, CallBack<ResultGoodsList> callBack) {
        // Page and pageSize are passed straight through; the facade does no bounds check, so zero
        // or negative values reach the request as they are.
        ChildEduAPI<ResultGoodsList> c = new ChildEduAPI<ResultGoodsList>();
        c.getGoodsList(page, pageSize, callBack);
    }

    public static void getGoodsDetail(String goodsId, CallBack<ResultGoodsDetail> callBack) {
        // goodsId is a String and is not validated here.
        ChildEduAPI<ResultGoodsDetail> c = new ChildEduAPI<ResultGoodsDetail>();
        c.getGoodsDetail(goodsId, callBack);
    }

    public static void getPointsRecord(int page, int pageSize, CallBack<ResultCreditList> callBack) {
        // Shares its signature and result type ResultCreditList with getExchangeRecord; the two
        // differ only in which ChildEduAPI method runs.
        ChildEduAPI<ResultCreditList> c = new ChildEduAPI<ResultCreditList>();
        c.getPointsRecord(page, pageSize, callBack);
    }

    public static void getExchangeRecord(int page, int pageSize, CallBack<ResultCreditList> callBack) {
        // Paging works as in getPointsRecord.
        ChildEduAPI<ResultCreditList> c = new ChildEduAPI<ResultCreditList>();
        c.getExchangeRecord(page, pageSize, callBack);
    }

    public static void exchange(String sid, int count, String username, String mobile, String address, CallBack<ResultExchange> callBack) {
        // Count is an int, passed through unchecked, so zero or negative quantities are not
        // filtered here.
        ChildEduAPI<ResultExchange> c = new ChildEduAPI<ResultExchange>();
        c.exchange(sid, count, username, mobile, address, callBack);
    }

    public static void addressAdd(String username, String txt_tel, String resideprovince, String residecity, String residedist, String txt_address, CallBack<ResultBase> callBack) {
        // Six String fields are passed positionally: name, phone, province, city, district,
        // street. A swapped pair compiles without warning, so callers must keep this order.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.addressAdd(username, txt_tel, resideprovince, residecity, residedist, txt_address, callBack);
    }

    public static void addressList(CallBack<ResultAddressList> callBack) {
        // Lists the saved addresses; addressDel then takes one of their ids.
        ChildEduAPI<ResultAddressList> c = new ChildEduAPI<ResultAddressList>();
        c.addressList(callBack);
    }

    public static void addressDel(String address_id, CallBack<ResultBase> callBack) {
        // The address id is a String, as addressList presumably returns it.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.addressDel(address_id, callBack);
    }

    /*验证码*/
    public static void phoneCode(String mod, String tel, String code, CallBack<ResultVCode> callBack) {
        // This overload has no new-password argument and passes an empty string in its place. It
        // is typed ResultVCode, so the callback gets the code-request result.
        ChildEduAPI<ResultVCode> c = new ChildEduAPI<ResultVCode>();
        c.phoneCode(mod, tel, code, "", callBack);
    }

    public static void phoneCode(String mod, String tel, String code, String newPwd, CallBack<ResultBase> callBack) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // Four-string overload for flows that also set a new password; the result is a plain
        // ResultBase. Java picks this overload or the one above by argument count.
        c.phoneCode(mod, tel, code, newPwd, callBack);
    }

    public static void submitVCode(String mod, String tel, String vcodeName, String vcode, CallBack<ResultBase> callBack) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();

        // vcodeName and vcode are forwarded alongside mod and tel with no local checks.
        c.submitVCode(mod, tel, vcodeName, vcode, callBack);
    }

    /*培训接口*/
    public static void trainList(double latitude, double longitude, String cityCode, TrainFilterView trainFilter, int start, int per, CallBack<ResultTrainingList> callBack) {
        // Reads the current choice of five filter adapters. Each adapter's selected entry must be
        // non-null, otherwise dereferencing .value throws a NullPointerException.
        ChildEduAPI<ResultTrainingList> c = new ChildEduAPI<ResultTrainingList>();
        String area = trainFilter.areaAdapter.selected.value;
        String distance = trainFilter.distanceAdapter.selected.value;
        String age = trainFilter.ageAdapter.selected.value;
        String type = trainFilter.typeAdapter.selected.value;
        String sort = trainFilter.sortAdapter.selected.value;

        // An area filter overrides the distance filter. For example, if an area is chosen and
        // distance holds some radius, distance is cleared to null so the request carries only the
        // area. With no area chosen, distance goes through.
        if (area != null) {
            distance = null;
        }

        // Location and cityCode are forwarded as given; start and per page the results.
        c.trainList(latitude, longitude, cityCode, area, distance, age, type, sort, start, per, callBack);
    }

    public static void trainDetail(String id, CallBack<ResultTrainingDetail> callBack) {
        // The detail lookup takes only the institution id.
        ChildEduAPI<ResultTrainingDetail> c = new ChildEduAPI<ResultTrainingDetail>();
        c.trainDetail(id, callBack);
    }

    public static void trainComment(String id, int type, int level, String content, CallBack<ResultBase> callBack) {
        // type and level are both ints and adjacent; their order matters, since swapping them
        // compiles silently.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.trainComment(id, type, level, content, callBack);
    }

    public static void trainCommentList(String id, int type, int start, int end, CallBack<ResultTrainingCommentList> callBack) {
        // Uses start and end bounds rather than a page number, unlike the forum calls.
        ChildEduAPI<ResultTrainingCommentList> c = new ChildEduAPI<ResultTrainingCommentList>();
        c.trainCommentList(id, type, start, end, callBack);
    }

    public static void trainCollection(String id, CallBack<ResultBase> callBack) {
        // Collects the item identified by id; the result carries only the base status.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.trainCollection(id, callBack);
    }

    public static void trainCourseList(String id, int start, int end, CallBack<ResultTrainingCourseList> callBack) {
        // Pages the course list with the same start and end style as trainCommentList.
        ChildEduAPI<ResultTrainingCourseList> c = new ChildEduAPI<ResultTrainingCourseList>();
        c.trainCourseList(id, start, end, callBack);
    }

    public static void trainCourseDetail(String jg_id, String cid, CallBack<ResultTrainingCourseDetail> callBack) {
        // jg_id identifies the institution and cid the course; both are needed.
        ChildEduAPI<ResultTrainingCourseDetail> c = new ChildEduAPI<ResultTrainingCourseDetail>();
        c.trainCourseDetail(jg_id, cid, callBack);
    }

    public static void trainReport(String id, int type, String content, CallBack<ResultBase> callBack) {
        // Report content is free text passed through unchanged.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.trainReport(id, type, content, callBack);
    }

    public static void trainAlbumList(String jg_id, String pid, int start, int end, CallBack<ResultTrainingAlbumList> callBack) {
        // Calls trainPhotoList on ChildEduAPI with the same four arguments as the photo variant
        // below. Only the type argument, ResultTrainingAlbumList, differs.
        ChildEduAPI<ResultTrainingAlbumList> c = new ChildEduAPI<ResultTrainingAlbumList>();
        c.trainPhotoList(jg_id, pid, start, end, callBack);
    }

    public static void trainPhotoList(String jg_id, String pid, int start, int end, CallBack<ResultTrainingPhotoList> callBack) {
        // Same ChildEduAPI call as trainAlbumList, typed for ResultTrainingPhotoList.
        ChildEduAPI<ResultTrainingPhotoList> c = new ChildEduAPI<ResultTrainingPhotoList>();
        c.trainPhotoList(jg_id, pid, start, end, callBack);
    }

    public static void trainArea(String cityCode, String cityName, CallBack<ResultTrainArea> callBack) {
        // Both city code and name are sent; neither is derived from the other here.
        ChildEduAPI<ResultTrainArea> c = new ChildEduAPI<ResultTrainArea>();
        c.trainArea(cityCode, cityName, callBack);
    }

    /*媒体库接口*/
    //学校注册登录
    public static void schoolRegLogin(String userId, String username, String password, CallBack<ResultSchoolRegLogin> callBack) {
        // userId, username and password are forwarded as given, with no hashing or trimming in
        // this layer.
        ChildEduAPI<ResultSchoolRegLogin> c = new ChildEduAPI<ResultSchoolRegLogin>();
        c.schoolRegLogin(userId, username, password, callBack);
    }

    //获取信息
    public static void schoolGetMediaInfo(String typeId, CallBack<ResultSchoolMediaInfo> callBack) {
        // typeId is a String here, while schoolGetTypeInfoWithMedias takes an int type id.
        ChildEduAPI<ResultSchoolMediaInfo> c = new ChildEduAPI<ResultSchoolMediaInfo>();
        c.schoolGetMediaInfo(typeId, callBack);
    }

    //获取栏目分类下内容（专辑、课程）//媒体内容的某个子分类列表下所有媒体内容
    public static void schoolGetTypeInfoWithMedias(String mediaType, int typeId, CallBack<ResultSchoolTypeInfoWithMedias> callBack) {
        // Pairs a media type string with a numeric category id.
        ChildEduAPI<ResultSchoolTypeInfoWithMedias> c = new ChildEduAPI<ResultSchoolTypeInfoWithMedias>();
        c.schoolGetTypeInfoWithMedias(mediaType, typeId, callBack);
    }

    //根据ID获取更多相关专辑课程
    public static void schoolGetTypeInfoWithMediasMoreLike(String mediaType, int typeId, CallBack<ResultSchoolTypeInfoWithMedias> callBack) {
        // Same arguments as schoolGetTypeInfoWithMedias, but calls the "more like" request on
        // ChildEduAPI.
        ChildEduAPI<ResultSchoolTypeInfoWithMedias> c = new ChildEduAPI<ResultSchoolTypeInfoWithMedias>();
        c.schoolGetTypeInfoWithMediasMoreLike(mediaType, typeId, callBack);
    }

    //获取栏目分类信息//栏目的所有分类：父类、子类列表
    public static void schoolGetMediaTypes(CallBack<ResultSchoolMediaInfo> callBack) {
        // Returns the category tree in the same ResultSchoolMediaInfo type as schoolGetMediaInfo.
        ChildEduAPI<ResultSchoolMediaInfo> c = new ChildEduAPI<ResultSchoolMediaInfo>();
        c.schoolGetMediaTypes(callBack);
    }

    //获取图文分类下二级分类
    public static void schoolGetLinksSubTypes(int parentTypeId, CallBack<ResultSchoolLinksType> callBack) {
        // parentTypeId selects whose second-level categories are listed.
        ChildEduAPI<ResultSchoolLinksType> c = new ChildEduAPI<ResultSchoolLinksType>();
        c.schoolGetLinksSubTypes(parentTypeId, callBack);
    }

    //获取首页显示部分展示数据
    public static void schoolGetHomePagerShowFunctionItemData(int version, CallBack<ResultSchoolLinksType> callBack) {
        ChildEduAPI<ResultSchoolLinksType> c = new ChildEduAPI<ResultSchoolLinksType>();
        // The facade name says Data but it calls schoolGetHomePagerShowFunctionItemInfo, passing
        // the version number unchanged.
        c.schoolGetHomePagerShowFunctionItemInfo(version, callBack);
    }

    public static void schoolGetKidFragmentLearnResourceTopTab(int version, CallBack<ResultSchoolLinksType> callBack, int display) {
        ChildEduAPI<ResultSchoolLinksType> c = new ChildEduAPI<ResultSchoolLinksType>();
        // The callback comes before display in both this signature and the delegated call, unlike
        // most methods where the callback is last.
        c.schoolGetKidFragmentLearnResourceTopTab(version, callBack, display);
    }

    public static void schoolGetHomePageData(CallBack<ResultHomePageData> callBack) {
        ChildEduAPI<ResultHomePageData> c = new ChildEduAPI<ResultHomePageData>();
        // The string argument selects which page's data is requested; the learn and category
        // wrappers below use the same ChildEduAPI method with different strings.
        c.schoolGetHomePageData(callBack, "get_app_home_page_data");
    }

    public static void schoolGetLearnPageData(CallBack<ResultHomePageData> callBack) {
        ChildEduAPI<ResultHomePageData> c = new ChildEduAPI<ResultHomePageData>();
        // Same request shape as schoolGetHomePageData, with the learn-page action string.
        c.schoolGetHomePageData(callBack, "get_app_learn_page_data");
    }

    public static void schoolGetCategoryPageData(CallBack<ResultHomePageData> callBack) {
        ChildEduAPI<ResultHomePageData> c = new ChildEduAPI<ResultHomePageData>();
        // Same request shape again, with the category-page action string.
        c.schoolGetHomePageData(callBack, "get_app_category_page_data");
    }

    //获取栏目分类信息，根据类型
    public static void schoolGetCategoryPageDataByType(CallBack<ResultHomePageData> callback,
                                                       String position) {
        ChildEduAPI<ResultHomePageData> c = new ChildEduAPI<ResultHomePageData>();
        // The action string is fixed here, and the caller's position is passed after it to pick
        // the category set.
        c.schoolGetCategoryPageDataByType(callback, "get_new_category_page_data", position);
    }

    /*论坛接口*/
    public static void getForumThreadClass(String fid, CallBack<ResultThreadClass> callBack) {
        ChildEduAPI<ResultThreadClass> c = new ChildEduAPI<ResultThreadClass>();
        // "default" selects one forum's thread classes, using the given fid.
        c.getForumThreadClass(fid, callBack, "default");
    }

    public static void getAllForumThreadClass(CallBack<ResultAllThreadClass> callBack) {
        ChildEduAPI<ResultAllThreadClass> c = new ChildEduAPI<ResultAllThreadClass>();
        // Passes an empty fid with "all", so the fid is unused in this mode and the result type
        // becomes ResultAllThreadClass.
        c.getForumThreadClass("", callBack, "all");
    }

    public static void getForumThreadClassThreads(String fid, String typeId, int page, CallBack<ResultThreadClassThreads> callBack) {
        ChildEduAPI<ResultThreadClassThreads> c = new ChildEduAPI<ResultThreadClassThreads>();
        // typeId narrows the forum's threads to one class; page pages the result.
        c.getForumThreadClassThreads(fid, typeId, page, callBack);
    }

    /*教育机构用户接口*/
    public static void checkSellerInfo(int op, String code, String userName, int utype, CallBack<ResultKindergarten> callBack) {
        ChildEduAPI<ResultKindergarten> c = new ChildEduAPI<ResultKindergarten>();
        // A check or lookup only: the binding fields (child name, genders, teacher info, phone,
        // school) are filled with empty strings and zeros, so opSellerInfo gets its full argument
        // list.
        c.opSellerInfo(op, code, userName, utype, "", 0, 0, "", "", "", callBack);
    }

    public static void bindSeller(String code, int utype, String childName, int parentGender, int teacherType, String teacherName, String phone, String schoolName, CallBack<ResultKindergarten> callBack) {
        ChildEduAPI<ResultKindergarten> c = new ChildEduAPI<ResultKindergarten>();
        // Binding uses op code 3 with an empty userName. The binding fields come from the caller
        // in the order childName, parentGender, teacherType, teacherName, phone, schoolName.
        c.opSellerInfo(3, code, "", utype, childName, parentGender, teacherType, teacherName, phone, schoolName, callBack);
    }

    /*班级消息接口*/
    public static void getClassMsg(CallBack<ResultClassMsg> callBack) {
        // Class messages need no arguments beyond the callback.
        ChildEduAPI<ResultClassMsg> c = new ChildEduAPI<ResultClassMsg>();
        c.getClassMsg(callBack);
    }

    public static void kindergartenGetParentHomePagerFunctionInfo(CallBack<ResultClassMsg> callBack) {
        // c is declared raw, so the compiler does not check the callback against ResultClassMsg;
        // the callback's declared type is what the caller relies on.
        ChildEduAPI c = new ChildEduAPI<ResultClassMsg>();
        c.kindergartenGetParentHomePagerFunctionInfo(callBack);
    }

    public static void checkToken(CallBack<ResultRet> callBack) {
        // The token check result is a ResultRet rather than ResultBase.
        ChildEduAPI<ResultRet> c = new ChildEduAPI<ResultRet>();
        c.checkToken(callBack);
    }

    public static void getAlbum(int op, int usertype, boolean isSelfPublish, int albumType, int classId, int page, CallBack<ResultAlbums> callBack) {
        ChildEduAPI<ResultAlbums> c = new ChildEduAPI<ResultAlbums>();
        // The facade order (albumType, classId, page) differs from the call order. The album id
        // slot is filled with 0, and page comes before classId. A listing call therefore names no
        // particular album.
        c.getAlbum(op, usertype, isSelfPublish, albumType, 0, page, classId, callBack);
    }

    public static void getAlbumImages(int usertype, int album_id, int classId, int page, CallBack<ResultAlbumImage> callBack) {
        ChildEduAPI<ResultAlbumImage> c = new ChildEduAPI<ResultAlbumImage>();
        // The image listing reuses getAlbum with op 4, isSelfPublish false and albumType 0,
        // passing album_id into the slot that getAlbum above leaves at 0.
        c.getAlbum(4, usertype, false, 0, album_id, page, classId, callBack);
    }

    public static void addAlbum(int usertype, int albumType, int classId, String albumName, String albumDesc, CallBack<ResultAlbumSingle> callBack) {
        ChildEduAPI<ResultAlbumSingle> c = new ChildEduAPI<ResultAlbumSingle>();
        // Creation uses editAlbum op 2 with album id 0, since the album does not exist yet. Type
        // and class come from the caller.
        c.editAlbum(2, usertype, albumType, 0, classId, albumName, albumDesc, callBack);
    }

    public static void updateAlbum(int usertype, int albumId, String albumName, String albumDesc, CallBack<ResultAlbumSingle> callBack) {
        ChildEduAPI<ResultAlbumSingle> c = new ChildEduAPI<ResultAlbumSingle>();
        // Update uses op 3 with the caller's albumId. Album type and class are sent as 0 because
        // this path does not change them.
        c.editAlbum(3, usertype, 0, albumId, 0, albumName, albumDesc, callBack);
    }

    public static void addImageToAlbum(int classId, int usertype, int album_id, int imageId, String imageDesc, boolean isMasterAddAlbum, String multiAlbumIds, LinkedList<File> images, CallBack<ResultImage> callBack) {
        ChildEduAPI<ResultImage> c = new ChildEduAPI<ResultImage>();
        // Inserts op code 5 after classId and moves imageDesc behind multiAlbumIds. The files list
        // and the multi-album id string travel together, so one upload can target several albums.
        c.addImageToAlbum(classId, 5, usertype, album_id, imageId, isMasterAddAlbum, multiAlbumIds, imageDesc, images, callBack);
    }

    public static void deleteAlbumImage(int usertype, int imageId, int classId, String imageUrls, CallBack<ResultBase> callBack) {
        // imageUrls is a single String, so any multi-image deletion must be encoded by the caller.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteAlbumImage(usertype, imageId, classId, imageUrls, callBack);
    }

    public static void getSchoolShareMsg(int uType, boolean isSelfPublish, int classId, int msgType, int page, CallBack<ResultSchoolShareMsg> callback) {
        // Parameters are forwarded in facade order: uType, isSelfPublish, classId, msgType, page.
        ChildEduAPI<ResultSchoolShareMsg> c = new ChildEduAPI<ResultSchoolShareMsg>();
        c.getSchoolShareMsg(uType, isSelfPublish, classId, msgType, page, callback);
    }

    public static void editSchoolShareMsg(int uType, String msgId, int msgType, String title, String content, LinkedList<File> images, String classId, CallBack<ResultMsgInfo> callback) {
        // msgId is a String here, while the class message calls below use int ids.
        ChildEduAPI<ResultMsgInfo> c = new ChildEduAPI<ResultMsgInfo>();
        c.editSchoolShareMsg(uType, msgId, msgType, title, content, images, classId, callback);
    }

    public static void deleteSchoolShareMsg(int uType, String msgId, CallBack<ResultBase> callback) {
        // Deletion needs only the user type and the String message id.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteSchoolShareMsg(uType, msgId, callback);
    }

    public static void schoolClassOp(int op, int uType, int msgType, int graduateYear, CallBack<ResultClass> callback) {
        ChildEduAPI<ResultClass> c = new ChildEduAPI<ResultClass>();
        // op selects the class operation; graduateYear travels with it unchanged.
        c.schoolClassOp(op, uType, msgType, graduateYear, callback);
    }

    public static void dailySyncCheck(String ops, CallBack<ResultDailySync> callback) {
        ChildEduAPI<ResultDailySync> c = new ChildEduAPI<ResultDailySync>();
        // ops is a single String, so several operations must be packed by the caller.
        c.dailySyncCheck(ops, callback);
    }

    public static void checkSchoolAgent(String agentCode, CallBack<ResultKindergarten> callback) {
        ChildEduAPI<ResultKindergarten> c = new ChildEduAPI<ResultKindergarten>();
        // The agent code check returns the same ResultKindergarten type as the seller calls above.
        c.checkSchoolAgent(agentCode, callback);
    }

    public static <T extends ResultBase> void addComment(int u_type, String username, String receiverUsername, boolean isClassShareMsg, int id, String content, int a_type, CallBack<T> callback) {
        // The caller chooses the result type T, as long as it extends ResultBase. isClassShareMsg
        // and a_type together tell ChildEduAPI what is being commented on.
        ChildEduAPI<T> c = new ChildEduAPI<T>();
        c.addComment(u_type, username, receiverUsername, isClassShareMsg, id, content, a_type, callback);
    }

    public static void deleteCommentInfo(int u_type, String username, boolean isClassShareMsg, int id, int commentId, CallBack<ResultBase> callback) {
        // commentId picks the comment inside item id; both are needed.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteCommentInfo(u_type, username, isClassShareMsg, id, commentId, callback);
    }

    public static void handlePraiseInfo(int u_type, String username, String op, boolean isClassShareMsg, String likeId, String msgId, CallBack<PraiseSingle> callback) {
        // op is a String naming the praise action; likeId and msgId are both Strings, passed in
        // that order.
        ChildEduAPI<PraiseSingle> c = new ChildEduAPI<PraiseSingle>();
        c.handlePraiseInfo(u_type, username, op, isClassShareMsg, likeId, msgId, callback);
    }

    public static void getSecondClassroomUnreadMsg(int u_type, CallBack<ResultUnread> callback) {
        // Only the user type is sent; the unread counts come back as ResultUnread.
        ChildEduAPI<ResultUnread> c = new ChildEduAPI<ResultUnread>();
        c.getSecondClassroomUnreadMsg(u_type, callback);
    }

    public static void getDailyMsg(int a_type, int u_type, String fromChildedu, int page, CallBack<ResultDailyMsg> callback) {
        // fromChildedu is sent as given, and the shorter overload below fills it with an empty
        // string.
        ChildEduAPI<ResultDailyMsg> c = new ChildEduAPI<ResultDailyMsg>();
        c.getDailyMsg(a_type, u_type, fromChildedu, page, callback);
    }

    public static void getDailyMsg(int a_type, int u_type, int page, CallBack<ResultDailyMsg> callback) {
        // Reuses the full overload with an empty fromChildedu, so callers without that value get
        // the same request.
        getDailyMsg(a_type, u_type, "", page, callback);
    }

    public static void getMediaInfo(String media_id, CallBack<ResultSchoolMediaInfoSingle> callback) {
        // The media id is a String, not an int as in the media show calls.
        ChildEduAPI<ResultSchoolMediaInfoSingle> c = new ChildEduAPI<ResultSchoolMediaInfoSingle>();
        c.getMediaInfo(media_id, callback);
    }

    public static void getFirstScreenAd(CallBack<ResultFirstScreenAd> callback) {
        // The diamond infers ResultFirstScreenAd from the declaration, so this is still a typed
        // instance, not a raw one.
        ChildEduAPI<ResultFirstScreenAd> c = new ChildEduAPI<>();
        c.getFirstScreenAd(callback);
    }

    public static void teacherRecommend(int u_type, String shareTitle, String shareContent, String shareUrl, String shareImg, String selectedClassIds, CallBack<ResultShare> callback) {
        // The share fields and the class id list are forwarded in order; selectedClassIds is one
        // String.
        ChildEduAPI<ResultShare> c = new ChildEduAPI<>();
        c.teacherRecommend(u_type, shareTitle, shareContent, shareUrl, shareImg, selectedClassIds, callback);
    }

    public static void handleCollection(int u_type, int dataType, int favoriteId, String mediaId, String mediaName, int isAudio, String imageUrl, String path, CallBack<ResultShare> callback) {
        // One call both adds and removes collections. The inputs are dataType, favoriteId, mediaId
        // and the display fields, and isAudio is an int flag rather than a boolean.
        ChildEduAPI<ResultShare> c = new ChildEduAPI<>();
        c.handleCollection(u_type, dataType, favoriteId, mediaId, mediaName, isAudio, imageUrl, path, callback);
    }

    public static void handleDubCollection(String op, int dubbing_id, CallBack<ResultBase> callback) {
        // op is a String action applied to dubbing_id.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.handleDubCollection(op, dubbing_id, callback);
    }

    public static void handleDrawVideoCollection(String op, int dubbing_id, CallBack<ResultBase> callback) {
        // Same shape as handleDubCollection; the id parameter is still named dubbing_id here.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.handleDrawVideoCollection(op, dubbing_id, callback);
    }

    /**
     * 获取收藏列表
     *
     * @param isBabyOrWork 为true时获取作品展示的收藏列表
     * @param callback  接口回调
     */
    public static void GetMediaCollectionList(int u_type, int dataType, int mediaType, boolean isBabyOrWork, CallBack<ResultMediaCollectionList> callback) {
        ChildEduAPI<ResultMediaCollectionList> c = new ChildEduAPI<>();
        // The flag picks between two different ChildEduAPI requests with the same arguments. True
        // lists media-show collections, false lists ordinary media collections, and both are
        // delivered as ResultMediaCollectionList.
        if (isBabyOrWork) {
            c.GetMediaShowCollectionList(u_type, dataType, mediaType, callback);
        } else {
            c.GetMediaCollectionList(u_type, dataType, mediaType, callback);
        }
    }

    public static void patchDeleteCollection(int u_type, String favoriteIds, int dataType, CallBack<ResultShare> callback) {
        // favoriteIds is one String, so several ids go in one request.
        ChildEduAPI<ResultShare> c = new ChildEduAPI<>();
        c.patchDeleteCollection(u_type, favoriteIds, dataType, callback);
    }

    public static void getClassMsgList(int uType, boolean isSelfPublish, int msgType, int classId, String sys_recommend, int datePage, CallBack<ResultClassNotice> callback) {
        ChildEduAPI<ResultClassNotice> c = new ChildEduAPI<ResultClassNotice>();
        // Forwards to classMsgOp in facade order; sys_recommend is a String and datePage selects
        // the page.
        c.classMsgOp(uType, isSelfPublish, msgType, classId, sys_recommend, datePage, callback);
    }

    public static void editClassMsg(int uType, int msgType, String title, String send_time, String content, LinkedList<File> images, String classId, boolean isSubmitHomework, LinkedList<File> simpeRecords,
                                    LinkedList<File> storyRecords, int bgMusicType, List<Integer> simpleRecordTimeList,
                                    List<Integer> storyRecordTimeList, CallBack<ResultMsgInfo> callback) {
        // Text fields, image files, two recording lists with matching duration lists, and a
        // background music type are forwarded in order. Each recording list should line up with
        // its duration list, though nothing here checks their sizes.
        ChildEduAPI<ResultMsgInfo> c = new ChildEduAPI<ResultMsgInfo>();
        c.editClassMsg(uType, msgType, title, send_time, content, images, classId, isSubmitHomework, simpeRecords, storyRecords,
                bgMusicType, simpleRecordTimeList, storyRecordTimeList, callback);
    }

    public static void deleteClassMsg(int uType, int msgId, int msgType, CallBack<ResultBase> callback) {
        // Deletes by int msgId together with msgType, so the same id in a different type is not
        // affected by this call.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteClassMsg(uType, msgId, msgType, callback);
    }

    public static void confirmClassMsg(int uType, int msgId, int msgType, CallBack<ResultBase> callback) {
        // Confirmation takes the same three values as deleteClassMsg.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.confirmClassMsg(uType, msgId, msgType, callback);
    }

    public static void editTeacherRecommend(int uType, int msgType, int showType, String content, String jumpUrl, String jumpUrlDesc, LinkedList<File> images, String selectedClassId, CallBack<ResultShare> callback) {
        // showType and the jump link fields go with the images to the selected class id string.
        ChildEduAPI<ResultShare> c = new ChildEduAPI<ResultShare>();
        c.editTeacherRecommend(uType, msgType, showType, content, jumpUrl, jumpUrlDesc, images, selectedClassId, callback);
    }

    public static void sendClockPunchInfo(int uType, String umeng_device_token, String alias, String aliasType, CallBack<ResultBase> callback) {
        // The push device token and alias fields are forwarded as they are.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.sendClockPunchInfo(uType, umeng_device_token, alias, aliasType, callback);
    }

    public static void getClockPunchMsg(int uType, int dataPage, CallBack<ResultClockPunch> callback) {
        // dataPage pages the clock-in messages.
        ChildEduAPI<ResultClockPunch> c = new ChildEduAPI<ResultClockPunch>();
        c.getClockPunchMsg(uType, dataPage, callback);
    }

    public static void checkUserFlag(int uType, CallBack<UserFlags> callback) {
        // The flags come back as UserFlags, which is not among the Result* types used elsewhere.
        ChildEduAPI<UserFlags> c = new ChildEduAPI<UserFlags>();
        c.checkUserFlag(uType, callback);
    }

    public static void AddTeacherRecommend(int uType, int msgId, CallBack<ResultBase> callback) {
        // Adds message msgId as a teacher recommendation; only the base result is returned.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.AddTeacherRecommend(uType, msgId, callback);
    }

    public static void queryHealthyData(int op, CallBack<ResultHealthyData> callback) {
        // op selects the healthy data query.
        ChildEduAPI<ResultHealthyData> c = new ChildEduAPI<ResultHealthyData>();
        c.queryHealthyData(op, callback);
    }

    public static void deleteClassAlbum(int uType, int albumId, CallBack<ResultBase> callback) {
        // The album is removed by id; the images inside are not handled here.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteClassAlbum(uType, albumId, callback);
    }

    public static void updateImageDesc(int uType, int imgId, int classId, String imageDesc, CallBack<ResultBase> callback) {
        // classId travels with the image id when its description is edited.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.updateImageDesc(uType, imgId, classId, imageDesc, callback);
    }

    public static void createClassInfo(int uType, String classNames, CallBack<ResultBase> callback) {
        // classNames is one String, so several class names can be sent at once.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.createClassInfo(uType, classNames, callback);
    }

    public static void deleteClassInfo(int uType, int classId, CallBack<ResultBase> callback) {
        // Deletes by class id for the given user type.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteClassInfo(uType, classId, callback);
    }

    public static void getClassMembers(int uType, int classId, int dataPage, CallBack<ResultClassMember> callback) {
        // dataPage pages the member list for one class.
        ChildEduAPI<ResultClassMember> c = new ChildEduAPI<ResultClassMember>();
        c.getClassMembers(uType, classId, dataPage, callback);
    }

    public static void replaceClassInfo(int uType, String userIds, int targetClassId, int originalClassId, boolean isTeacherFlag, CallBack<ResultBase> callback) {
        // userIds is one String of ids. isTeacherFlag tells whether they are teachers or other
        // members, and they move from originalClassId to targetClassId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.replaceClassInfo(uType, userIds, targetClassId, originalClassId, isTeacherFlag, callback);
    }

    public static void deleteClassMember(int uType, String userIds, int classId, boolean isTeacherFlag, CallBack<ResultBase> callback) {
        // Same id string and teacher flag as replaceClassInfo, without a target class.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteClassMember(uType, userIds, classId, isTeacherFlag, callback);
    }

    public static void getPermissionInfo(int uType, CallBack<ResultPermissionInfo> callback) {
        // Only the user type is sent.
        ChildEduAPI<ResultPermissionInfo> c = new ChildEduAPI<ResultPermissionInfo>();
        c.getPermissionInfo(uType, callback);
    }

    public static void queryTeacherAndClassInfo(int uType, CallBack<ResultTeacherAndClassListInfo> callback) {
        // Teachers and classes arrive together in one result object.
        ChildEduAPI<ResultTeacherAndClassListInfo> c = new ChildEduAPI<ResultTeacherAndClassListInfo>();
        c.queryTeacherAndClassInfo(uType, callback);
    }

    public static void setTeacherRoleToMgr(int teacherId, boolean isAdd, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // The boolean maps to the int the request takes: true sends 1 (add the manager role),
        // false sends 0.
        if (isAdd) {
            c.setTeacherRoleToMgr(teacherId, 1, callback);
        } else {
            c.setTeacherRoleToMgr(teacherId, 0, callback);
        }
    }

    public static void updateClassAdministration(int uType, int teacherId, int classId, boolean isAdd, CallBack<ResultBase> callback) {
        // Here isAdd stays a boolean all the way into ChildEduAPI, unlike setTeacherRoleToMgr.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.updateClassAdministration(uType, teacherId, classId, isAdd, callback);
    }

    public static void transferManager(int uType, int teacherId, CallBack<ResultBase> callback) {
        // teacherId names the teacher who becomes manager.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.transferManager(uType, teacherId, callback);
    }

    public static void modifyClassName(int uType, int classId, String className, CallBack<ResultBase> callback) {
        // Renames class classId; empty names are not checked here.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.modifyClassName(uType, classId, className, callback);
    }

    public static void getSchoolInfo(int uType, CallBack<ResultSchoolInfo> callback) {
        // The school info read takes only the user type.
        ChildEduAPI<ResultSchoolInfo> c = new ChildEduAPI<ResultSchoolInfo>();
        c.getSchoolInfo(uType, callback);
    }

    public static void editSchoolInfo(int uType, int schoolId, String name, String address, String phone, String intro, String province, String city, List<String> changeUrlList, List<Boolean> urlList, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // changeUrlList and urlList are two parallel lists, Strings and Booleans, and the caller
        // must keep their sizes and positions matched.
        c.editSchoolInfo(uType, schoolId, name, address, phone, intro, province, city, changeUrlList, urlList, callback);
    }

    public static void transferImageToAlbum(int uType, int imgId, int targetAlbumId, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // Moves one image to targetAlbumId; the source album is not passed.
        c.transferImageToAlbum(uType, imgId, targetAlbumId, callback);
    }

    public static void submitHomeworkForParent(int uType, int msgId, String content, LinkedList<File> simpeRecords, LinkedList<File> storyRecords, int bgMusicType, List<Integer> simpleRecordTimeList, List<Integer> storyRecordTimeList, LinkedList<File> images, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // Uses the same recording and duration list layout as editClassMsg, submitted against
        // msgId.
        c.submitHomeworkForParent(uType, msgId, content, simpeRecords, storyRecords, bgMusicType, simpleRecordTimeList, storyRecordTimeList, images, callback);
    }

    public static void queryHomeworkList(int uType, int msgId, CallBack<ResultHomeworkInfo> callback) {
        ChildEduAPI<ResultHomeworkInfo> c = new ChildEduAPI<ResultHomeworkInfo>();
        // Lists submitted homework for message msgId.
        c.queryHomeworkList(uType, msgId, callback);
    }

    public static void remindParentHomework(int uType, int msgId, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // Sends a reminder for msgId; no parent list is passed.
        c.remindParentHomework(uType, msgId, callback);
    }

    public static void deleteHomeworkInfo(int uType, int homeworkId, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // Deletes one homework submission by its own id, not by message id.
        c.deleteHomeworkInfo(uType, homeworkId, callback);
    }

    public static void correctHomework(int uType, int msgId, int homeworkId, String comment, boolean isCorrectAll, int selectedRating, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // isCorrectAll with homeworkId chooses between marking all or one submission;
        // selectedRating is an int.
        c.correctHomework(uType, msgId, homeworkId, comment, isCorrectAll, selectedRating, callback);
    }

    public static void uploadScanResult(int op, int type, int mediaId, String url, String qr_code, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // op, type and mediaId are ints followed by the scanned url and qr_code strings.
        c.uploadScanResult(op, type, mediaId, url, qr_code, callback);
    }

    public static void getSmsCode(int uType, String phone, CallBack<ResultVCode> callback) {
        ChildEduAPI<ResultVCode> c = new ChildEduAPI<ResultVCode>();
        // The phone number is sent as given; no format check is done here.
        c.getSmsCode(uType, phone, callback);
    }

    public static void bindPhone(int uType, String phone, String verficationCode, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // The parameter name verficationCode is kept as it is; it is forwarded after phone.
        c.bindPhone(uType, phone, verficationCode, callback);
    }

    public static void modifyPassword(int uType, String oldPassword, String newPassword, String vertificationCode, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // Old password, new password and code are passed as three Strings in that order; swapping
        // them compiles silently.
        c.modifyPassword(uType, oldPassword, newPassword, vertificationCode, callback);
    }

    public static void reportStatisticsData(String data, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // data is a pre-built String payload.
        c.reportStatisticsData(data, callback);
    }

    public static void getAD(String isVip, String tags, String category, String data, CallBack<ResultAD> callback) {
        ChildEduAPI<ResultAD> c = new ChildEduAPI<ResultAD>();
        // isVip is a String, not a boolean, and is forwarded as is with tags, category and data.
        c.getAD(isVip, tags, category, data, callback);
    }

    public static void completeGardenAndAgentCode(int mUType, String mAgentCode, String mInviteCode, String mKindergartenName, String mRealName, CallBack<ResultBase> callback) {
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        // The invite code and the kindergarten and real names go with the agent code in this
        // order.
        c.completeGardenAndAgentCode(mUType, mAgentCode, mInviteCode, mKindergartenName, mRealName, callback);
    }

    public static void getLearnResourceData(CallBack<ResultHomePageData> callback) {
        ChildEduAPI<ResultHomePageData> c = new ChildEduAPI<ResultHomePageData>();
        // Returns ResultHomePageData, the same type as the home page calls.
        c.getLearnResourceData(callback);
    }

    public static void uploadVideoRecord(int uType, long unique, int msgType, String content, String selectedIds, int recordTime, String videoPath, String previewPath, int videoShowFlag, CallBack<ResultVideoShowMsg> callback) {
        ChildEduAPI<ResultVideoShowMsg> c = new ChildEduAPI<ResultVideoShowMsg>();
        // Checks the app mode through Util.isKindergarten on the application context. A
        // kindergarten build with videoShowFlag 0 uses the kindergarten upload, which also sends
        // unique, msgType and selectedIds. Any other case uses the general upload, which drops
        // those three and sends videoShowFlag. For example, a kindergarten build with flag 1 takes
        // the general path.
        if (Util.isKindergarten(ApplicationHolder.getInstance().getContext()) && (videoShowFlag == 0)) {
            c.uploadVideoRecordForKindergarten(uType, unique, msgType, content, selectedIds, recordTime, videoPath, previewPath, callback);
        } else {
            c.uploadVideoRecord(uType, content, recordTime, videoPath, previewPath, videoShowFlag, callback);
        }
    }

    public static void registerNewAccount(int uType, String account, String pwd, String email, String phone, String realName, String nickName, String code, String province, String city, String regType, int gender, String childName, int childGender, String schoolName, CallBack<ResultRegisterInfo> callback) {
        // Registration forwards fifteen values in order; many are adjacent Strings, so misordering
        // compiles without error.
        ChildEduAPI<ResultRegisterInfo> c = new ChildEduAPI<ResultRegisterInfo>();
        c.registerNewAccount(uType, account, pwd, email, phone, realName, nickName, code, province, city, regType, gender, childName, childGender, schoolName, callback);
    }

    public static void getVideoShowMsg(int dataPage, CallBack<ResultVideoShowMsg> callback) {
        // dataPage pages the video show list.
        ChildEduAPI<ResultVideoShowMsg> c = new ChildEduAPI<ResultVideoShowMsg>();
        c.getVideoShowMsg(dataPage, callback);
    }

    public static void deleteVideoShowMsg(String msgId, CallBack<ResultBase> callback) {
        // msgId is a String in this call.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteVideoShowMsg(msgId, callback);
    }

    public static void uploadVideo(int uType, String videoPath, int mVideoShowFlag, long uniqueId, CallBack<ResultVideoItem> callback) {
        ChildEduAPI<ResultVideoItem> c = new ChildEduAPI<ResultVideoItem>();
        // Same mode rule as uploadVideoRecord. A kindergarten build with flag 0 sends the
        // uniqueId, while the general path sends the flag and omits the id. For instance, a
        // non-kindergarten build with flag 0 still goes to the general upload.
        if (Util.isKindergarten(ApplicationHolder.getInstance().getContext()) && (mVideoShowFlag == 0)) {
            c.uploadVideoForKindergarten(uType, videoPath, uniqueId, callback);
        } else {
            c.uploadVideo(uType, videoPath, mVideoShowFlag, callback);
        }
    }

    public static void getKindergartenListInfo(int uType, CallBack<ResultKindergartenInfo> callback) {
        // Returns the kindergartens available to this user type.
        ChildEduAPI<ResultKindergartenInfo> c = new ChildEduAPI<ResultKindergartenInfo>();
        c.getKindergartenListInfo(uType, callback);
    }

    public static void switchKindergarten(int uType, int schoolId, CallBack<ResultBase> callback) {
        // schoolId picks the kindergarten to switch to.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.switchKindergarten(uType, schoolId, callback);
    }

    public static void getLatestLearnResource(int uType, CallBack<ResultLearnResourceData> callback) {
        // Only the user type is needed.
        ChildEduAPI<ResultLearnResourceData> c = new ChildEduAPI<ResultLearnResourceData>();
        c.getLatestLearnResource(uType, callback);
    }

    public static void getDailyIntroduceData(String opt, int isLimit, CallBack<ResultDailyIntroduce> callback) {
        // opt is a String action and isLimit an int flag.
        ChildEduAPI<ResultDailyIntroduce> c = new ChildEduAPI<ResultDailyIntroduce>();
        c.getDailyIntroduceData(opt, isLimit, callback);
    }

    public static void getAnchorListInfo(int dataPage, CallBack<ResultGoldAnchorInfo> callback) {
        // The list uses action "anchor_list" with anchor id 0, since no single anchor is
        // addressed.
        ChildEduAPI<ResultGoldAnchorInfo> c = new ChildEduAPI<ResultGoldAnchorInfo>();
        c.getAnchorInfo("anchor_list", 0, dataPage, callback);
    }

    public static void getGoldAnchorInfo(int anchorId, int dataPage, CallBack<ResultGoldAnchorPerson> callback) {
        // The same request method with "anchor_info" and a real anchorId; the result type changes
        // to ResultGoldAnchorPerson.
        ChildEduAPI<ResultGoldAnchorPerson> c = new ChildEduAPI<ResultGoldAnchorPerson>();
        c.getAnchorInfo("anchor_info", anchorId, dataPage, callback);
    }

    public static void getGoldAnchorAlbumInfo(int albumId, int dataPage, CallBack<ResultSchoolMediaInfo> callback) {
        // The album id and page are forwarded unchanged.
        ChildEduAPI<ResultSchoolMediaInfo> c = new ChildEduAPI<ResultSchoolMediaInfo>();
        c.getGoldAnchorAlbumInfo(albumId, dataPage, callback);
    }

    public static void deleteClassShareImage(int usertype, String msgId, String imageUrls, CallBack<ResultBase> callBack) {
        // imageUrls names the images to remove from message msgId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.deleteClassShareImage(usertype, msgId, imageUrls, callBack);
    }

    public static void getAttendancePhotosInfo(int uType, CallBack<ResultAttendancePhotos> callback) {
        // Reads the attendance photos for this user type.
        ChildEduAPI<ResultAttendancePhotos> c = new ChildEduAPI<ResultAttendancePhotos>();
        c.getAttendancePhotosInfo(uType, callback);
    }

    public static void uploadAttendancePhotos(int uType, String avatar1, String avatar2, String avatar3, String avatar4, String avatar5, String avatar6, CallBack<ResultBase> callback) {
        // Exactly six avatar strings are passed positionally; unused slots must still be supplied.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.uploadAttendancePhotos(uType, avatar1, avatar2, avatar3, avatar4, avatar5, avatar6, callback);
    }

    public static void syncDataToLovi(int uType, CallBack<ResultBase> callback) {
        // Takes only the user type.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.syncDataToLovi(uType, callback);
    }

    public static void searchMediaInfo(int page, String keyword, CallBack<ResultDailyIntroduce> callback) {
        // The search result reuses ResultDailyIntroduce.
        ChildEduAPI<ResultDailyIntroduce> c = new ChildEduAPI<ResultDailyIntroduce>();
        c.searchMediaInfo(page, keyword, callback);
    }

    public static void searchGoodsInfo(int page, String keyword, CallBack<ResultGoods> callback) {
        // Goods search pages like searchMediaInfo but returns ResultGoods.
        ChildEduAPI<ResultGoods> c = new ChildEduAPI<ResultGoods>();
        c.searchGoodsInfo(page, keyword, callback);
    }

    public static void uploadChildImage(int uType, String childImage, CallBack<ResultBase> callback) {
        // childImage is a String, not a File.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<ResultBase>();
        c.uploadChildImage(uType, childImage, callback);
    }

    public static void getMediaShowTabInfo(int uType, boolean isFromKindergarten, int showType, CallBack<ResultShowTab> callback) {
        // isFromKindergarten and showType pick the tab set.
        ChildEduAPI<ResultShowTab> c = new ChildEduAPI<>();
        c.getMediaShowTabInfo(uType, isFromKindergarten, showType, callback);
    }

    public static void getDrawVideoTabInfo(boolean isFromKindergarten, int parentId, String userName, CallBack<ResultDrawBooksIndex> callback) {
        // The facade says Tab but calls getDrawVideoListInfo with parentId and userName.
        ChildEduAPI<ResultDrawBooksIndex> c = new ChildEduAPI<>();
        c.getDrawVideoListInfo(isFromKindergarten, parentId, userName, callback);
    }

    public static void getDrawVideoDetailsInfo(boolean isFromKindergarten, int msgId, CallBack<ResultDrawVideoDetails> callBack) {
        // msgId identifies the draw-video item.
        ChildEduAPI<ResultDrawVideoDetails> c = new ChildEduAPI<>();
        c.getDrawVideoDetailsInfo(isFromKindergarten, msgId, callBack);
    }

    public static void getDrawVideoUserVideoInfo(boolean isFromKindergarten, String dubbingId, CallBack<ResultDrawVideoDetails> callBack) {
        // dubbingId is a String here.
        ChildEduAPI<ResultDrawVideoDetails> c = new ChildEduAPI<>();
        c.getDrawVideoUserVideoDetail(isFromKindergarten, dubbingId, callBack);
    }

    public static void getDrawVideoResourceListInfo(boolean isFromChild, int code, int dataPage,
                                                    boolean isHideHeaderPart, CallBack<ResultDrawBooksIndex> callBack) {
        // isHideHeaderPart is forwarded so the server response can skip the header section; the
        // code and page select the data.
        ChildEduAPI<ResultDrawBooksIndex> c = new ChildEduAPI<>();
        c.getDrawVideoResourceListInfo(isFromChild, code, dataPage, isHideHeaderPart, callBack);
    }

    public static void getInviteFriendShareImageInfo(CallBack<ResultInviteFriendInfo> callBack) {
        // No parameters besides the callback.
        ChildEduAPI<ResultInviteFriendInfo> c = new ChildEduAPI<>();
        c.getInviteFriendShareImageInfo(callBack);
    }

    public static void getMediaShowInfo(int uType, boolean isFromKindergarten, boolean isSelfPublish,
                                        int code, int parentId, boolean isGetNewestData, int page, CallBack<ResultMediaShow> callback) {
        // Eight values are forwarded in order; isGetNewestData and page together control which
        // slice is returned.
        ChildEduAPI<ResultMediaShow> c = new ChildEduAPI<ResultMediaShow>();
        c.getMediaShowInfo(uType, isFromKindergarten, isSelfPublish, code, parentId, isGetNewestData, page, callback);
    }

    public static void uploadMediaShow(int uType, boolean isFromKindergarten, int subTypeId, String msgType, String title, String content,
                                       String childName, String schoolName, String teacher, String previewPath,
                                       String imagePath, String voicePath, int voiceLength, int voiceBgId, String videoPath,
                                       int videoLength, CallBack<ResultBase> callback) {
        // Text, image, voice and video paths go with their lengths. voiceBgId picks the voice
        // background, and empty paths are passed as the caller gave them.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.uploadMediaShow(uType, isFromKindergarten, subTypeId, msgType, title, content, childName,
                schoolName, teacher, previewPath, imagePath, voicePath, voiceLength, voiceBgId, videoPath,
                videoLength, callback);
    }

    public static void getMediaShowSchoolInfo(int uType, boolean isFromKindergarten, int subTypeId, String msgType, String title, String content,
                                              String childName, String schoolName, String teacher, String previewPath,
                                              String imagePath, String voicePath, int voiceLength, int voiceBgId, String videoPath,
                                              int videoLength, CallBack<ResultMediaShoeSchoolInfo> callback) {
        // Takes the same parameter list as uploadMediaShow but calls a different request and
        // returns ResultMediaShoeSchoolInfo.
        ChildEduAPI<ResultMediaShoeSchoolInfo> c = new ChildEduAPI<>();
        c.getMediaShowSchoolInfo(uType, isFromKindergarten, subTypeId, msgType, title, content, childName,
                schoolName, teacher, previewPath, imagePath, voicePath, voiceLength, voiceBgId, videoPath,
                videoLength, callback);
    }

    public static void handlePraiseInMediaShow(int uType, boolean isFromKindergarten, int msgId, String praiseType, CallBack<ResultBase> callback) {
        // praiseType is a String action applied to msgId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.handlePraiseInMediaShow(uType, isFromKindergarten, msgId, praiseType, callback);
    }

    public static void getMediaInfoInMediaShow(int uType, int msgId, CallBack<ResultMediaInfoSingleInMediaShow> callback) {
        // Reads one media show item.
        ChildEduAPI<ResultMediaInfoSingleInMediaShow> c = new ChildEduAPI<>();
        c.getMediaInfoInMediaShow(uType, msgId, callback);
    }

    public static void submitCommentInMediaShow(int uType, int msgId, String comment, CallBack<ResultBase> callback) {
        // The comment text is forwarded unchanged.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.submitCommentInMediaShow(uType, msgId, comment, callback);
    }

    public static void deleteMediaShow(int uType, int msgId, CallBack<ResultBase> callback) {
        // Deletes by int msgId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.deleteMediaShow(uType, msgId, callback);
    }

    public static void getDrawBooksIndexData(int uType, int code, int dataPage, boolean isHideHeaderPart, CallBack<ResultDrawBooksIndex> callback) {
        // Same code, page and header flag pattern as getDrawVideoResourceListInfo.
        ChildEduAPI<ResultDrawBooksIndex> c = new ChildEduAPI<>();
        c.getDrawBooksIndexData(uType, code, dataPage, isHideHeaderPart, callback);
    }

    public static void getDrawBooksListData(int uType, String flag, String searchStr, int dataPage, int isGetAll, CallBack<ResultDrawBooks> callback) {
        // flag and searchStr filter the list, and isGetAll is an int flag.
        ChildEduAPI<ResultDrawBooks> c = new ChildEduAPI<>();
        c.getDrawBooksListData(uType, flag, searchStr, dataPage, isGetAll, callback);
    }

    public static void getDrawBooksDetailData(int uType, boolean isFromKindergarten, int id, int dataPage, CallBack<ResultDrawBooksDetail> callback) {
        // dataPage pages within the detail of book id.
        ChildEduAPI<ResultDrawBooksDetail> c = new ChildEduAPI<>();
        c.getDrawBooksDetailData(uType, isFromKindergarten, id, dataPage, callback);
    }

    public static void getDubbingImageSoundData(int uType, int id, CallBack<ResultImageSoundData> callback) {
        // Fetches the image and sound pairs for book id.
        ChildEduAPI<ResultImageSoundData> c = new ChildEduAPI<>();
        c.getDubbingImageSoundData(uType, id, callback);
    }

    public static void uploadDrawBooksDubbing(int uType, boolean isFromKindergarten, int msgId, int totalTime, String schoolName,
                                              String childName, String tutorName, String shortDesc, List<ResultImageSoundData.ImageSoundData.ImageAndSound> list,
                                              CallBack<ResultBase> callback) {
        // The list of image and sound pairs is passed by reference together with totalTime and the
        // name fields.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.uploadDrawBooksDubbing(uType, isFromKindergarten, msgId, totalTime, schoolName, childName, tutorName,
                shortDesc, list, callback);
    }

    public static void uploadDrawVideoDubbing(int uType, boolean isFromKindergarten, int msgId, int totalTime, String schoolName,
                                              String childName, String tutorName, String shortDesc, int totalScore, String score,
                                              List<ResultImageSoundData.ImageSoundData.ImageAndSound> list,
                                              CallBack<ResultDrawVideoCompleteData> callback) {
        // Adds totalScore and score to the draw-book upload arguments and returns
        // ResultDrawVideoCompleteData instead of the base result.
        ChildEduAPI<ResultDrawVideoCompleteData> c = new ChildEduAPI<>();
        c.uploadDrawVideoDubbing(uType, isFromKindergarten, msgId, totalTime, schoolName, childName, tutorName,
                shortDesc, totalScore, score, list, callback);
    }

    public static void updateMediaShowDubZan(int dubbing_id, int praise_type, CallBack<ResultBase> callback) {
        // praise_type is an int here, unlike the String praise actions elsewhere.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.updateMediaShowDubZan(dubbing_id, praise_type, callback);
    }

    public static void deleteDrawBooksDubbingMsg(int uType, int dubbingId, CallBack<ResultBase> callback) {
        // Deletes one dubbing by its id.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.deleteDrawBooksDubbingMsg(uType, dubbingId, callback);
    }

    public static void getMedicineOrMailbox(int uType, int mMsgType, int op, int dataPage, CallBack<ResultMedicineOrMailbox> callback) {
        // op and mMsgType together pick the medicine or mailbox view.
        ChildEduAPI<ResultMedicineOrMailbox> c = new ChildEduAPI<>();
        c.getMedicineOrMailbox(uType, mMsgType, op, dataPage, callback);
    }

    public static void getActivitiesOrBulletin(int uType, int mMsgType, int dataPage, CallBack<ResultMedicineOrMailbox> callback) {
        // Same paging as getMedicineOrMailbox, without op.
        ChildEduAPI<ResultMedicineOrMailbox> c = new ChildEduAPI<>();
        c.getActivitiesOrBulletin(uType, mMsgType, dataPage, callback);
    }

    public static void uploadActivitiesOrBulletin(int uType, int mMsgType, String title, String
            content, boolean isFromSchoolPublic, String link, LinkedList<File> images, CallBack<ResultBase> callback){
        // isFromSchoolPublic and the link go with the images and text.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.uploadActivitiesOrBulletin(uType, mMsgType, title, content, isFromSchoolPublic, link, images, callback);
    }

    public static void uploaMedicineOrMailInfo(int uType, int mMsgType, int sendToType,
                                               LinkedList<File> images, String content, long time, CallBack<ResultBase> callback) {
        // time is a long, passed unchanged.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.uploaMedicineOrMailInfo(uType, mMsgType, sendToType, images, content, time, callback);
    }

    //获取药方或信箱详情数据
    public static void getMedicineOrMailboxDetailInfo(int uType, int id, int dataPage, CallBack<ResultMedicineOrMailbox> callback) {
        // id and dataPage select the detail and its page.
        ChildEduAPI<ResultMedicineOrMailbox> c = new ChildEduAPI<>();
        c.getMedicineOrMailboxDetailInfo(uType, id, dataPage, callback);
    }

    //药方或信箱回复
    public static void replyMedicineOrMailbox(int uType, int msgType, int id, String replyContent, CallBack<ResultBase> callback) {
        // msgType tells which kind of message id the reply belongs to.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.replyMedicineOrMailbox(uType, msgType, id, replyContent, callback);
    }

    //删除药方或信箱
    public static void deleteMedicineOrMailbox(int uType, int msgId, CallBack<ResultBase> callback) {
        // Deletion needs only the message id.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.deleteMedicineOrMailbox(uType, msgId, callback);
    }

    //删除活动或公告
    public static void deleteActivitiesOrBulletin(int uType, int msgId, CallBack<ResultBase> callback){
        // Same shape as deleteMedicineOrMailbox for the other message kind.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.deleteActivitiesOrBulletin(uType, msgId, callback);
    }

    public static void getDisplayMsg(int uType, CallBack<ResultDisplayMsg> callback) {
        // Returns the current display switches.
        ChildEduAPI<ResultDisplayMsg> c = new ChildEduAPI<>();
        c.getDisplayMsg(uType, callback);
    }

    public static void changeDisplayInfo(int uType, boolean isBulletinChecked, boolean isMedicineChecked,
                                         boolean isRecipeChecked, boolean isActivitiesChecked, boolean isMailboxChecked, CallBack<ResultBase> callback) {
        // Five booleans are forwarded positionally; swapping two compiles silently.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.changeDisplayInfo(uType, isBulletinChecked, isMedicineChecked, isRecipeChecked,
                isActivitiesChecked, isMailboxChecked, callback);
    }

    //清空信件
    public static void clearMailboxInfo(int uType, CallBack<ResultBase> callback) {
        // Clears by user type only; no message ids are passed.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.clearMailboxInfo(uType, callback);
    }

    public static void uploadDrawBooksComment(int uType, int dubbingId, String comment,
                                              LinkedList<File> images, CallBack<ResultBase> callback) {
        // The images are attached to the comment on dubbingId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.uploadDrawBooksComment(uType, dubbingId, comment, images, callback);
    }

    public static void getDrawBooksDubbingInfoData(int uType, int dubbingId, int dataPage,
                                                   CallBack<ResultDrawBooksDubbingComment> callback) {
        // Pages the comments for one dubbing.
        ChildEduAPI<ResultDrawBooksDubbingComment> c = new ChildEduAPI<>();
        c.getDrawBooksDubbingInfoData(uType, dubbingId, dataPage, callback);
    }

    public static void unlockMediaResource(int uType, int mediaId, CallBack<ResultBase> callback) {
        // Unlocks mediaId for the user type.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.unlockMediaResource(uType, mediaId, callback);
    }

    public static void getAddresseeListInfo(int uType, CallBack<ResultAddressee> callback) {
        // Lists the people this user can address.
        ChildEduAPI<ResultAddressee> c = new ChildEduAPI<>();
        c.getAddresseeListInfo(uType, callback);
    }

    public static void uploadTeacherMailboxInfo(int uType, String content, LinkedList<File> images,
                                                String checkedUserIds, int sendType, int msgType, CallBack<ResultBase> callback) {
        // checkedUserIds is one String of recipients; sendType and msgType follow.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.uploadTeacherMailboxInfo(uType, content, images, checkedUserIds, sendType, msgType, callback);
    }

    public static void sendGiftInMediaShow(int uType, int msgId, int giftCode, int isDubbing, CallBack<ResultBase> callback) {
        // isDubbing is an int flag marking whether msgId is a dubbing.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.sendGiftInMediaShow(uType, msgId, giftCode, isDubbing, callback);
    }

    public static void getGiftInfoInMediaShow(int uType, int msgId, int isDubbing, CallBack<ResultGiftInfo> callback) {
        // Uses the same isDubbing convention as sendGiftInMediaShow.
        ChildEduAPI<ResultGiftInfo> c = new ChildEduAPI<>();
        c.getGiftInfoInMediaShow(uType, msgId, isDubbing, callback);
    }

    public static void updateSettingsInMasterIdentity(int uType, int flag, boolean isCheck, CallBack<ResultBase> callback) {
        // flag picks the setting and isCheck its new state.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.updateSettingsInMasterIdentity(uType, flag, isCheck, callback);
    }

    public static void getClassListInfo(int uType, int msgType, CallBack<ResultClass> callback) {
        // msgType filters the class list.
        ChildEduAPI<ResultClass> c = new ChildEduAPI<>();
        c.getClassListInfo(uType, msgType, callback);
    }

    public static void getClassMemberInfo(int uType, int classId, int msgType, CallBack<ResultClassMember> callback) {
        // classId and msgType together select the members.
        ChildEduAPI<ResultClassMember> c = new ChildEduAPI<>();
        c.getClassMemberInfo(uType, classId, msgType, callback);
    }

    public static void getRecommendMediaData(int uType, int mediaId, CallBack<ResultHomePageData> callback) {
        // mediaId anchors the recommendation list.
        ChildEduAPI<ResultHomePageData> c = new ChildEduAPI<>();
        c.getRecommendMediaData(uType, mediaId, callback);
    }

    public static void praiseHandleInRecommendMedia(int uType, int mediaId, int commentId, CallBack<ResultBase> callback) {
        // commentId identifies the comment inside mediaId to praise.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.praiseHandleInRecommendMedia(uType, mediaId, commentId, callback);
    }

    public static void getMediaShowZan(int parentId, int page, CallBack<ResultMediaShow> callback) {
        // parentId and page pick the praise list.
        ChildEduAPI<ResultMediaShow> c = new ChildEduAPI<>();
        c.getMediaShowZan(parentId, page, callback);
    }

    public static void getMediaShowComment(int parentId, CallBack<ResultMediaShow> callBack) {
        // There is no page argument, unlike getMediaShowZan.
        ChildEduAPI<ResultMediaShow> c = new ChildEduAPI<>();
        c.getMediaShowComment(parentId, callBack);
    }

    public static void getRecommendMediaCommentInfo(int uType, int mediaId, CallBack<ResultRecommendMediaComment> callback) {
        // Reads the comments on one recommended media item.
        ChildEduAPI<ResultRecommendMediaComment> c = new ChildEduAPI<>();
        c.getRecommendMediaCommentInfo(uType, mediaId, callback);
    }

    public static void commentInRecommendMedia(int uType, int mediaId, String comment, CallBack<ResultBase> callback) {
        // Posts the comment text on mediaId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.commentInRecommendMedia(uType, mediaId, comment, callback);
    }

    public static void deleteMediaComment(int uType, int mediaId, int commentId, CallBack<ResultBase> callback) {
        // Deletes commentId within mediaId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.deleteMediaComment(uType, mediaId, commentId, callback);
    }

    public static void getVipMemberIntro(int uType, CallBack<ResultVipMemberIntro> callback) {
        // Only the user type is needed.
        ChildEduAPI<ResultVipMemberIntro> c = new ChildEduAPI<>();
        c.getVipMemberIntro(uType, callback);
    }

    public static void sumbitErrorLogFile(int uType, CallBack<ResultBase> callback) {
        // No log path is passed from here.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.sumbitErrorLogFile(uType, callback);
    }

    public static void submitCommentInCurriculum(int uType, int seriesId, float rating, String comment, CallBack<ResultBase> callback) {
        // rating is a float, sent unchanged with the comment.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.submitCommentInCurriculum(uType, seriesId, rating, comment, callback);
    }

    public static void getMediaCommentsInASeriesId(int uType, int seriesId, int dataPage, CallBack<ResultMediaCommentInATypeId> callback) {
        // Pages the comments for one series.
        ChildEduAPI<ResultMediaCommentInATypeId> c = new ChildEduAPI<>();
        c.getMediaCommentsInASeriesId(uType, seriesId, dataPage, callback);
    }

    public static void deleteMediaCommentInSeriesId(int uType, int seriesId, int commentId, CallBack<ResultBase> callback) {
        // Deletes commentId within seriesId.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.deleteMediaCommentInSeriesId(uType, seriesId, commentId, callback);
    }

    public static void getAllMediaSeriesInfo(int uType, int dataPage, CallBack<ResultSeriesInfo> callback) {
        // Pages through all series.
        ChildEduAPI<ResultSeriesInfo> c = new ChildEduAPI<>();
        c.getAllMediaSeriesInfo(uType, dataPage, callback);
    }

    public static void getSeriesDetailInfo(int uType, int seriesId, CallBack<ResultSchoolTypeInfoWithMedias> callback) {
        // The detail is returned as ResultSchoolTypeInfoWithMedias, the type used by the category
        // media calls.
        ChildEduAPI<ResultSchoolTypeInfoWithMedias> c = new ChildEduAPI<>();
        c.getSeriesDetailInfo(uType, seriesId, callback);
    }

    public static void getDubbingScore(String text1, String text2, String authToken, AjaxCallBack<String> callback) {
        // Unlike the rest, the callback is an AjaxCallBack<String> from afinal, so the caller
        // handles the response as a String. The two texts and authToken are forwarded unchanged.
        ChildEduAPI<BaiDuDubbingScore> c = new ChildEduAPI<>();
        c.getDubbingScore(text1, text2, authToken, callback);
    }

    public static void getAITeacherAudioLink(String type_id, String msg, CallBack<ResultAITeacherInfo> callBack) {
        // type_id and msg are both Strings, passed in that order.
        ChildEduAPI<ResultAITeacherInfo> c = new ChildEduAPI<>();
        c.getAITeacherAudioLink(type_id, msg, callBack);
    }

    public static void AITeacherAutoRequestInfo(String type_id, int num,CallBack<ResultAITeacherInfo> callBack) {
        // num is an int count forwarded with type_id.
        ChildEduAPI<ResultAITeacherInfo> c = new ChildEduAPI<>();
        c.AITeacherAutoRequestInfo(type_id, num, callBack);
    }

    public static void getAITeacherFunctionInfo(String type_id, CallBack<ResultAITeacherInfo> callBack) {
        // Returns the same ResultAITeacherInfo type as the audio link call.
        ChildEduAPI<ResultAITeacherInfo> c = new ChildEduAPI<>();
        c.getAITeacherFunctionInfo(type_id, callBack);
    }

    public static void getAITeacherSkin(String u_type,CallBack<ResultAITeacherSkinInfo> callBack) {
        // u_type is a String here, unlike the int uType used elsewhere.
        ChildEduAPI<ResultAITeacherSkinInfo> c = new ChildEduAPI<>();
        c.getAITeacherSkin(u_type, callBack);
    }

    public static void getFromNotificationData(String sync_key, CallBack<ResultAITeacherInfo> callBack) {
        // sync_key is the only input.
        ChildEduAPI<ResultAITeacherInfo> c = new ChildEduAPI<>();
        c.getFromNotificationData(sync_key, callBack);
    }

    public static void getAIRobotTalkListData(CallBack<ResultAIRobotTalkList> callBack) {
        // No arguments besides the callback.
        ChildEduAPI<ResultAIRobotTalkList> c = new ChildEduAPI<>();
        c.getAIRobotTalkListData(callBack);
    }

    public static void upLoadAIRobotTalkData(String title, String keyWord, String content, boolean isTextType , boolean isEditMsg,int id, String class_id, CallBack<ResultBase> callBack) {
        // isEditMsg with id chooses between editing an existing entry and adding one; isTextType
        // marks the content kind.
        ChildEduAPI<ResultBase> c = new ChildEduAPI<>();
        c.upLoadAIRobotTalkData(title, keyWord, content, isTextType, isEditMsg, id, class_id, callBack);
    }

    public static void deleteAIRobotTalkData(int id, CallBack<ResultAIRobotTalkList> callBack) {
        // The delete result is typed ResultAIRobotTalkList.
        ChildEduAPI<ResultAIRobotTalkList> c = new ChildEduAPI<>();
        c.deleteAIRobotTalkData(id, callBack);
    }

    public static void getAIChildHabitCreateMsgList(boolean isTeacherWork, CallBack<ResultAIchildHabitCreateListInfo> callBack) {
        // isTeacherWork selects which list is returned.
        ChildEduAPI<ResultAIchildHabitCreateListInfo> c = new ChildEduAPI<>();
        c.getAIChildHabitCreateMsgList(isTeacherWork, callBack);
    }

    public static void deleteAIChildHabitCreateMsg(int id, CallBack<ResultAIRobotTalkList> callBack) {
        // Shares the ResultAIRobotTalkList result type with the robot talk delete.
        ChildEduAPI<ResultAIRobotTalkList> c = new ChildEduAPI<>();
        c.deleteAIChildHabitCreateMsg(id, callBack);
    }

    public static void openOrOffAIChildHabitCreateMsg(int id, CallBack<ResultAIRobotTalkList> callBack) {
        // Only the id is sent, so the toggle direction is decided outside this call.
        ChildEduAPI<ResultAIRobotTalkList> c = new ChildEduAPI<>();
        c.openOrOffAIChildHabitCreateMsg(id, callBack);
    }

    public static void AddOrEditAIRemind(String title, String time, String content, String repeat,
                                         boolean isTeacherWork, boolean isEdit, int id,
                                         String class_id,CallBack<ResultAIRobotTalkList> callBack){
        // isEdit with id chooses edit versus add; time and repeat are Strings passed as given.
        ChildEduAPI<ResultAIRobotTalkList> c = new ChildEduAPI<>();
        c.AddOrEditAIRemind(title, time, content, repeat, isTeacherWork, isEdit, id, class_id, callBack);
    }

    public static void getRegInterestInfo(CallBack<ResultRegInterest> callBack) {
        // Reads the interest options to choose from.
        ChildEduAPI<ResultRegInterest> c = new ChildEduAPI<>();
        c.getRegInterestInfo(callBack);
    }

    public static void postInterestInfo(String preference, CallBack<ResultBase> callBack) {
        // Raw ChildEduAPI: the diamond on a raw declaration gives no type check, so the ResultBase
        // callback is not verified here.
        ChildEduAPI c = new ChildEduAPI<>();
        c.postInterestInfo(preference, callBack);
    }

    public static void postUnLikeReason(String tags, String media_id,int series_id, CallBack<ResultBase> callBack) {
        // Raw instance as above; media_id is a String and series_id an int.
        ChildEduAPI c = new ChildEduAPI<>();
        c.postUnLikeReason(tags, media_id, series_id, callBack);
    }

    public static void getMoreInterestInfo(CallBack<ResultAD> callBack) {
        // Raw instance; the callback expects ResultAD.
        ChildEduAPI c = new ChildEduAPI<>();
        c.getMoreInterestInfo(callBack);
    }

    public static void getNewGoodsList(CallBack<ResultNewGoodsList> callBack) {
        // Raw instance; the callback expects ResultNewGoodsList.
        ChildEduAPI c = new ChildEduAPI<>();
        c.getNewGoodsList(callBack);
    }

    public static void kindergartenGetHomePagerFunctionIconInfo(CallBack<ResultKindergartenHomePagerFunctionItemInfo> callBack) {
        // Raw instance; the icon info comes back through the caller's typed callback.
        ChildEduAPI c = new ChildEduAPI<>();
        c.kindergartenGetHomePagerFunctionIconInfo(callBack);
    }

    public static void kindergartenGetHomePagerFunctionCtrlInfo(String agentCode,String schoolId, CallBack<ResultHomePagerFunctionCtrl> callBack) {
        // Raw instance; agentCode and schoolId are both Strings, passed in that order.
        ChildEduAPI c = new ChildEduAPI<>();
        c.kindergartenGetHomePagerFunctionCtrlInfo(agentCode,schoolId,callBack);
    }

    public static void setKindergartenHomePagerFunction(String agentCode,String schoolId,String functionId,int status, CallBack<ResultBase> callBack) {
        // status is an int applied to functionId within the given school.
        ChildEduAPI c = new ChildEduAPI<>();
        c.setKindergartenHomePagerFunction(agentCode, schoolId, functionId, status, callBack);
    }

    public static void getKindergartenVideoDownLoadLink(String msg_id, CallBack<ResultDownloadInfo> callBack) {
        // msg_id is a String here.
        ChildEduAPI c = new ChildEduAPI<>();
        c.getKindergartenVideoDownLoadLink(msg_id, callBack);
    }

    public static void saveUpLoadVideoMask(String watermark, int duration, boolean isFromPublicVideo, CallBack<ResultVideoMaskUpLoad> callBack) {
        // isFromPublicVideo goes with the watermark text and duration.
        ChildEduAPI c = new ChildEduAPI<>();
        c.saveUpLoadVideoMask(watermark, duration, isFromPublicVideo, callBack);
    }

    public static void getWaterMask(CallBack<WaterMaskInfo> callBack) {
        // Raw instance; the result type is WaterMaskInfo, which is not a Result* class.
        ChildEduAPI c = new ChildEduAPI<>();
        c.getWaterMask(callBack);
    }

    public static void getVideoPlayDislikeData(int msgId, CallBack<ResultVideoDislikeInfo> callBack) {
        // Reads the dislike state for msgId.
        ChildEduAPI c = new ChildEduAPI<>();
        c.getVideoPlayDislikeData(msgId, callBack);
    }

    public static void addVideoPlayDislikeData(int msgId, boolean isAddDislike,CallBack<ResultVideoDislikeInfo> callBack) {
        // isAddDislike chooses between adding and removing the dislike.
        ChildEduAPI c = new ChildEduAPI<>();
        c.addVideoPlayDislikeData(msgId, isAddDislike, callBack);
    }

    public static void getDislikeVideoListData(CallBack<ResultVideoDislikeListInfo> callBack) {
        // Raw instance; lists the disliked videos.
        ChildEduAPI c = new ChildEduAPI<>();
        c.getDislikeVideoListData(callBack);
    }
}
