// Stand-in for the Kakao SDK (KakaoLink share), not served; only the members the SDK calls.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
