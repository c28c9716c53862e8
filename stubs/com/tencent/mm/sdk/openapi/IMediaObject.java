/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: the media a message carries.
 */
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
