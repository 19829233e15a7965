// Stand-in for the Alibaba Cloud VOD video description; the app sets none of its fields.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
}
