/*
 * Feeds raw reply bodies straight into CallBack.onSuccess and records which of the overridden
 * hooks fired, and with what. Replies shaped as res with code 1, status with success 1, or
 * status_code 200 reach success with the parsed ResultBase, even when a byte-order mark precedes
 * the JSON. Refusals reach failure with the server's own number and message, and a body that is
 * not JSON fails with 8. end must run exactly once for every reply.
 */
package com.brilemex.child.api.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brilemex.child.AppException;
import com.brilemex.child.entity.ResultBase;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CallBack's rules for a reply: which replies reach success, and the code and message of the rest. */
@RunWith(RobolectricTestRunner.class)
public class CallBackTest {

    /** what one reply made of a CallBack */
    private static class Outcome extends CallBack<ResultBase> {
        /**
         * Null until success runs, so a null here shows the reply went to failure.
         */
        ResultBase entity;
        /**
         * Boxed so that null can mean failure never ran.
         */
        Integer failureCode;
        AppException error;
        /**
         * Counts end calls; reply asserts exactly one per body.
         */
        int ends;

        @Override
        public void prepare(String url, AjaxParams params) {
        }

        @Override
        public void success(ResultBase t) {
            entity = t;
        }

        @Override
        public void failure(int errorNo, AppException e) {
            failureCode = errorNo;
            error = e;
        }

        @Override
        public void end() {
            ends++;
        }
    }

    /**
     * Calls onSuccess directly with the body, without any network request, so only parsing and
     * dispatch run.
     */
    private static Outcome reply(String body) {
        Outcome outcome = new Outcome();
        outcome.onSuccess(body);
        assertEquals("end after every reply", 1, outcome.ends);
        return outcome;
    }

    @Test
    public void eachSuccessShapeReachesSuccessWithTheParsedEntity() {
        Outcome res = reply("{\"res\":{\"code\":1,\"msg\":\"ok\"}}");
        assertEquals("ok", res.entity.getRes().getMsg());
        assertNull(res.failureCode);

        Outcome status = reply("{\"status\":{\"success\":1}}");
        assertEquals(1, status.entity.getStatus().getSuccess());
        assertNull(status.failureCode);

        Outcome statusCode = reply("{\"status_code\":\"200\"}");
        assertEquals("200", statusCode.entity.getStatus_code());
        assertNull(statusCode.failureCode);

        // The body starts with a byte-order mark and still parses, so it is not treated like the
        // non-JSON case below.
        Outcome bom = reply("\ufeff{\"res\":{\"code\":1,\"msg\":\"bom\"}}");
        assertEquals("bom", bom.entity.getRes().getMsg());
    }

    @Test
    public void refusalsReachFailureWithTheServersCodeAndMessage() {
        Outcome res = reply("{\"res\":{\"code\":0,\"msg\":\"密码错误\"}}");
        assertNull(res.entity);
        assertEquals(Integer.valueOf(0), res.failureCode);
        assertEquals("密码错误", res.error.getErrorMessage());

        // In the status shape the failure number comes from error (5 here), not from success (0).
        Outcome status = reply("{\"status\":{\"success\":0,\"error\":5,\"msg\":\"no\"}}");
        assertNull(status.entity);
        assertEquals(Integer.valueOf(5), status.failureCode);
        assertEquals("no", status.error.getErrorMessage());
    }

    @Test
    public void aReplyThatIsNotJsonFailsWith8() {
        Outcome outcome = reply("<html>502 Bad Gateway</html>");
        assertNull(outcome.entity);
        assertEquals(Integer.valueOf(8), outcome.failureCode);
        assertNotNull(outcome.error);
    }
}
