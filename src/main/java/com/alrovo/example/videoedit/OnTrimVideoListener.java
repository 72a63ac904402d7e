package com.alrovo.example.videoedit;

import android.net.Uri;

/**
 * Told when a trim starts, when its file is ready, when it is cancelled and when it fails.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
