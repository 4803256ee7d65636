// Stand-in for the Kakao SDK (KakaoLink share), not served; only the members the SDK calls.
package com.kakao.message.template;

/**
 * Keeps what the KakaoLink stand-in checks: the image and the link. Title and description are
 * only shown by KakaoTalk.
 */
public class ContentObject {
    private final String imageUrl;
    private final LinkObject link;

    private ContentObject(String imageUrl, LinkObject link) {
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        // The title is dropped, though the real ContentObject keeps it.
        return new Builder(new ContentObject(imageUrl, link));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkObject getLink() {
        return link;
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        // Kakao's own spelling.
        public Builder setDescrption(String description) {
            // Ignores the description; the real builder stores it.
            return this;
        }

        public ContentObject build() {
            return content;
        }
    }
}
