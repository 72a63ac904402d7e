package com.brilemex.child.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilemex.child.AppException;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolRegLogin;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;
import stub.server.Store;

/** A request sent through API and BaseAPI to the stand-in server, and its reply back. */
@RunWith(RobolectricTestRunner.class)
public class ApiStandInTest {

    private static class Outcome extends CallBack<ResultSchoolRegLogin> {
        String preparedUrl;
        ResultSchoolRegLogin entity;
        Integer failureCode;
        AppException error;
        boolean ended;

        @Override
        public void prepare(String url, AjaxParams params) {
            preparedUrl = url;
        }

        @Override
        public void success(ResultSchoolRegLogin t) {
            entity = t;
        }

        @Override
        public void failure(int errorNo, AppException e) {
            failureCode = errorNo;
            error = e;
        }

        @Override
        public void end() {
            ended = true;
        }

        /** runs the main looper until the reply has been handled */
        Outcome await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!ended && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply in time", ended);
            return this;
        }
    }

    private Store.Account mDemo;

    @Before
    public void startStandIn() {
        StandInServer.reset();
        mDemo = StandInServer.store().findAccount("demo_parent");
    }

    @Test
    public void schoolLoginWithTheRightPasswordGetsAToken() throws Exception {
        Outcome outcome = new Outcome();
        API.schoolRegLogin(mDemo.uid, mDemo.username, mDemo.password, outcome);
        outcome.await();

        assertTrue(outcome.preparedUrl.startsWith(com.brilemex.child.helper.ConstantCode.OpenAPI));
        assertNull(outcome.failureCode);
        assertEquals(32, outcome.entity.getData().getToken().length());
    }

    @Test
    public void schoolLoginWithAWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Outcome outcome = new Outcome();
        API.schoolRegLogin(mDemo.uid, mDemo.username, "wrong-password", outcome);
        outcome.await();

        assertNull(outcome.entity);
        assertEquals(Integer.valueOf(0), outcome.failureCode);
        assertEquals("帐号或密码错误", outcome.error.getErrorMessage());
    }
}
