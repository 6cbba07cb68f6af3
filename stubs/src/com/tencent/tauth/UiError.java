/* Stand-in for the Tencent (QQ) open SDK (QQ sign-in declines here): an error reported to an IUiListener. */
package com.tencent.tauth;

public class UiError {
}
