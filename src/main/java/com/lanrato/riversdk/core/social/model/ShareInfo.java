/*
 * Plain mutable holder for the text, image and link of a share.
 */
package com.lanrato.riversdk.core.social.model;

/**
 * Content of a social share.
 */
public class ShareInfo {
    public String title;
    public String description;
    public String thumbUrl;
    public String linkUrl;
}
