/* Stand-in for the Hyphenate (环信) IM SDK (com.hyphenate): only the members this app calls. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
