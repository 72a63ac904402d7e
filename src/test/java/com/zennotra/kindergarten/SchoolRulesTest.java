package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.entity.ResultSchoolInfo;
import com.brilemex.child.entity.ResultShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stub.server.StandInServer;
import stub.server.Store;

/** The school's rules on the stand-in, through the app's API: the chief's transfer, the school's info, collections. */
@RunWith(RobolectricTestRunner.class)
public class SchoolRulesTest {

    @Before
    public void setUp() {
        SchoolStandIn.reset();
    }

    /**
     * Asks for the signed-in account's permission info and returns its data. Every call makes a
     * new request, so two calls read two separate replies.
     */
    private static ResultPermissionInfo.Data permission() throws Exception {
        // The empty braces make an anonymous subclass, which keeps the type argument readable at
        // run time through its generic superclass.
        Classroom.Got<ResultPermissionInfo> got = new Classroom.Got<ResultPermissionInfo>() {};
        API.getPermissionInfo(3, got);
        return got.get().getData();
    }

    @Test
    public void theHeadHandsTheChiefsRoleToATeacherAndStaysAManager() throws Exception {
        SchoolStandIn.signIn("demo_master");
        Store.Account teacher = StandInServer.store().findAccount("demo_teacher");
        Classroom.Got<ResultBase> transfer = new Classroom.Got<ResultBase>() {};
        // The teacher's uid is stored as a string and is parsed for the API's int parameter.
        API.transferManager(3, Integer.parseInt(teacher.uid), transfer);
        // The transfer's result is taken before any permission read, so those reads come after it.
        transfer.get();
        assertEquals(2, permission().getRole_id());
        assertEquals("4,5", permission().getPermissions());

        // Signing in as the teacher shows the other side of the handover: a role id different from
        // the head's.
        SchoolStandIn.signIn("demo_teacher");
        assertEquals(1, permission().getRole_id());
    }

    @Test
    public void onlyTheChiefTransfersAndOnlyManagersEditTheSchool() throws Exception {
        SchoolStandIn.signIn("demo_manager");
        Classroom.Got<ResultBase> transfer = new Classroom.Got<ResultBase>() {};
        API.transferManager(2, Integer.parseInt(StandInServer.store().findAccount("demo_teacher").uid), transfer);
        // A refused call is read from error once done is set, instead of through get().
        Classroom.await(() -> transfer.done);
        assertEquals("只有首席管理员可以转让", transfer.error.getErrorMessage());

        SchoolStandIn.signIn("demo_teacher");
        Classroom.Got<ResultBase> edit = new Classroom.Got<ResultBase>() {};
        // The teacher is refused before any field matters, so the name is the only non-empty
        // value.
        API.editSchoolInfo(2, 2, "星星", "", "", "", "", "", Arrays.asList("", "", "", ""),
                Arrays.asList(false, false, false, false), edit);
        Classroom.await(() -> edit.done);
        assertEquals("您没有修改园所信息的权限", edit.error.getErrorMessage());
    }

    @Test
    public void aManagersEditKeepsTheUploadedBannerAndEmptiesTheClearedOne() throws Exception {
        SchoolStandIn.signIn("demo_manager");
        File picture = File.createTempFile("banner", ".jpg");
        // try-with-resources closes the stream, so the three bytes are written before the upload
        // reads the file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Classroom.Got<ResultBase> edit = new Classroom.Got<ResultBase>() {};
        // The four paths pair with the four flags. The second slot carries the new picture with
        // true, and the first carries an empty path with false. The reply must then show banner1
        // as empty and banner2 as an address under Store.FILE_HOST.
        API.editSchoolInfo(2, 2, "星星幼儿园分园", "天河区星星路2号", "02000000009", "新的简介", "广东", "广州",
                Arrays.asList("", picture.getAbsolutePath(), "", ""), Arrays.asList(false, true, false, false), edit);
        edit.get();

        Classroom.Got<ResultSchoolInfo> info = new Classroom.Got<ResultSchoolInfo>() {};
        API.getSchoolInfo(2, info);
        ResultSchoolInfo.SchoolInfo school = info.get().getData();
        assertEquals("星星幼儿园分园", school.getName());
        assertEquals("", school.getBanner().getBanner1());
        assertTrue(school.getBanner().getBanner2().startsWith(Store.FILE_HOST));
    }

    @Test
    public void aCollectedMediaIsListedByItsKindAndDeleted() throws Exception {
        SchoolStandIn.signIn("demo_parent");
        Classroom.Got<ResultShare> add = new Classroom.Got<ResultShare>() {};
        API.handleCollection(1, 1, 0, "3001", "小星星", 1, "http://files.kidsapp.example/content/m3001.png",
                "http://files.kidsapp.example/content/m3001.mp3", add);
        add.get();

        Classroom.Got<ResultMediaCollectionList> videos = new Classroom.Got<ResultMediaCollectionList>() {};
        // The third argument selects the kind: asking for kind 2 finds nothing, while kind 1 finds
        // the item just collected.
        API.GetMediaCollectionList(1, 1, 2, false, videos);
        assertEquals(0, videos.get().getData().size());
        Classroom.Got<ResultMediaCollectionList> audios = new Classroom.Got<ResultMediaCollectionList>() {};
        API.GetMediaCollectionList(1, 1, 1, false, audios);
        ResultMediaCollectionList.MediaCollectionInfo collected = audios.get().getData().get(0);
        assertEquals("小星星", collected.getMedia_name());

        Classroom.Got<ResultShare> delete = new Classroom.Got<ResultShare>() {};
        // The favorite id from the listing is turned into a string, the form the delete call
        // takes.
        API.patchDeleteCollection(1, "" + collected.getFavorite_id(), 1, delete);
        delete.get();
        Classroom.Got<ResultMediaCollectionList> after = new Classroom.Got<ResultMediaCollectionList>() {};
        // A fresh Got re-reads the list, so the empty result shows the delete took effect.
        API.GetMediaCollectionList(1, 1, 1, false, after);
        assertEquals(0, after.get().getData().size());
    }
}
