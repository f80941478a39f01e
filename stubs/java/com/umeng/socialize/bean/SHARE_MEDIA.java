// Stand-in for the Umeng social SDK's SHARE_MEDIA: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, SINA, WEIXIN, SMS, EMAIL, QZONE, TENCENT, RENREN, QQ, DOUBAN
}
