// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): the content of a WXMediaMessage.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
