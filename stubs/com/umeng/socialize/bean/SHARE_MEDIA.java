// Stand-in for the umeng share/login SDK (not served; a sign-in service): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}
