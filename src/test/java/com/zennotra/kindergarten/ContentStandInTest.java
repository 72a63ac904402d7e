/*
 * Calls the app's API directly as the signed-in demo parent, without opening a screen, and checks
 * the content the server returns. The calls cover category page data with its sub-types, one
 * type's media, system messages and recommendations. Each request uses a Classroom.Got callback,
 * whose get() polls the main looper until the reply has been handled and throws when the request
 * is refused.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The operator's content as the content screens ask the app's API for it. */
@RunWith(RobolectricTestRunner.class)
public class ContentStandInTest {

    @Before
    public void setUp() throws Exception {
        // Resetting and signing in before each test means every call below runs as the parent.
        SchoolStandIn.reset();
        SchoolStandIn.signIn("demo_parent");
    }

    @Test
    public void theCategoryPageHoldsItsCategoriesWithTheirSubTypesAndATypeItsMedia() throws Exception {
        Classroom.Got<ResultHomePageData> page = new Classroom.Got<ResultHomePageData>() {};
        API.schoolGetCategoryPageDataByType(page, "3");
        List<ResultHomePageData.Data> categories = page.get().getData();
        assertEquals("儿歌故事", categories.get(0).getType_name());
        assertEquals("儿歌", categories.get(0).getSub_types().get(0).getType_name());
        assertEquals(2, categories.get(1).getSub_types().size());

        Classroom.Got<ResultSchoolTypeInfoWithMedias> songs = new Classroom.Got<ResultSchoolTypeInfoWithMedias>() {};
        // Asks for the media of type 201, passing the id both as a string and as an int.
        API.schoolGetTypeInfoWithMedias("201", 201, songs);
        assertEquals("儿歌", songs.get().getData().getType().getType_name());
        // A second get() returns the stored result at once, because done is already true.
        assertEquals(2, songs.get().getData().getMedias().size());
    }

    @Test
    public void systemMessagesAndRecommendationsComeNewestFirstOnOnePage() throws Exception {
        Classroom.Got<ResultDailyMsg> messages = new Classroom.Got<ResultDailyMsg>() {};
        API.getDailyMsg(11, 1, "", 1, messages);
        assertEquals("寒假放假通知", messages.get().getData().getSys_msg_list().get(0).getTitle());
        // An is_continue of 0 is what the test takes to mean all messages fit on one page.
        assertEquals(0, messages.get().getIs_continue());

        Classroom.Got<ResultClassNotice> recommended = new Classroom.Got<ResultClassNotice>() {};
        API.getClassMsgList(1, false, 0, 0, "1", 1, recommended);
        assertEquals("亲子阅读的五个方法", recommended.get().getData().get(0).getTitle());
    }
}
