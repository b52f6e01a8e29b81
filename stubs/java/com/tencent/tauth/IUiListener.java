/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (not served here): the result listener of QQ login and
 * of the OpenAPI calls (2018 SDK form, without the later onWarning).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
