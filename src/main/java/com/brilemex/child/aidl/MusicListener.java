package com.brilemex.child.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 播放服务的控制接口（MusicPlayerService 在 onBind 中返回它的 Stub）。
 * 按 AIDL 生成代码的形式手写：Stub 在服务一侧实现，asInterface 在同进程时直接返回 Stub，
 * 跨进程时返回经 Binder 传递调用的 Proxy。
 */
public interface MusicListener extends IInterface {

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void jump(int position) throws RemoteException;

    void changeList() throws RemoteException;

    abstract class Stub extends Binder implements MusicListener {

        private static final String DESCRIPTOR = "com.brilemex.child.aidl.MusicListener";

        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_jump = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_changeList = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * null 的 binder 得到 null。
         */
        public static MusicListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MusicListener) {
                return (MusicListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_play || code > TRANSACTION_changeList) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_play:
                    play();
                    break;
                case TRANSACTION_pause:
                    pause();
                    break;
                case TRANSACTION_stop:
                    stop();
                    break;
                case TRANSACTION_next:
                    next();
                    break;
                case TRANSACTION_previous:
                    previous();
                    break;
                case TRANSACTION_jump:
                    jump(data.readInt());
                    break;
                default:
                    changeList();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements MusicListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                call(TRANSACTION_play, null);
            }

            @Override
            public void pause() throws RemoteException {
                call(TRANSACTION_pause, null);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, null);
            }

            @Override
            public void next() throws RemoteException {
                call(TRANSACTION_next, null);
            }

            @Override
            public void previous() throws RemoteException {
                call(TRANSACTION_previous, null);
            }

            @Override
            public void jump(int position) throws RemoteException {
                call(TRANSACTION_jump, position);
            }

            @Override
            public void changeList() throws RemoteException {
                call(TRANSACTION_changeList, null);
            }
        }
    }
}
