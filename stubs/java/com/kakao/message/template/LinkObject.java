// Stand-in for the Kakao SDK (KakaoLink share), not served; only the members the SDK calls.
package com.kakao.message.template;

public class LinkObject {
    private final String webUrl;

    private LinkObject(Builder builder) {
        webUrl = builder.webUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return webUrl;
    }

    public static class Builder {
        private String webUrl;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
