/*
 * Serializable piece of knowledge content, built from an API Datum or from stored columns. Two
 * shorter constructors feed the 17-argument one, filling the fields they lack with empty strings,
 * 0 or NEW. Most fields are fixed at construction; the attached challenge and topic colour are set
 * afterwards, and isQuizAvailable depends on that later call. Items sort newest first by publish
 * time.
 */
package com.ralrito.data;

import com.ralrito.api.response.Datum;

import java.io.Serializable;

public class KnowledgeItem implements Serializable, Comparable<KnowledgeItem> {
    public static final String CONTENT_PRIVACY_POLICY = "Privacy Policy";
    public static final String CONTENT_TERMS_AND_CONDITIONS = "Terms & Conditions";

    public static final String CONTENT_TYPE_ONBORDING = "Onboarding";
    public static final String CONTENT_TYPE_ARTICLE = "Article";
    public static final String CONTENT_TYPE_VIDEO = "Video";
    public static final String CONTENT_TYPE_SOUND = "Sound";

    private final String id;
    private final String name;
    /**
     * Publish time as a long; only its ordering matters to compareTo, and the Datum constructor
     * sets it to 0, so all such items tie with each other.
     */
    private final long publishTime;
    private final String imagePath;
    private final String mediaPath;
    private final String body;
    private final String header;
    private final String topicId;
    private final String topicName;
    private final boolean isActive;
    private final String contentUrl;
    private final String contentType;
    private final String contentAttachmentUrl;
    private final String contentAttachmentId;
    private final String audience;
    /**
     * NEW for Datum-built items; the other constructors take it as given.
     */
    private final String marketCode;
    private final NotificationStatus status;

    /**
     * Both are set after construction: challenge stays null and topicColor 0 until their setters
     * run.
     */
    private Challenge challenge;
    private int topicColor;

    /**
     * Maps a Datum: imagePath becomes "", the datum's video URL fills mediaPath, publishTime is 0
     * and status NEW; the datum's topic must be non-null because its name is read.
     */
    public KnowledgeItem(Datum contentDatum) {
        this(contentDatum.getId(),
                contentDatum.getTopicId(),
                contentDatum.getTopic().getName(),
                contentDatum.getName(),
                "",
                contentDatum.getVideoUrl(),
                contentDatum.getBody(),
                contentDatum.getHeader(),
                contentDatum.getContentUrl(),
                contentDatum.getContentType(),
                contentDatum.getContentAttachmentUrl(),
                contentDatum.getContentAttachmentId(),
                contentDatum.getAudience(),
                contentDatum.getMarketCode(),
                contentDatum.isContentActive(),
                0,
                NotificationStatus.NEW);
    }

    /**
     * Stored-column form whose parameters run id, topicId, topicName, name, contentAttachmentId,
     * imagePath, videoUrl, unlike the full constructor's order; contentUrl, contentAttachmentUrl,
     * audience and marketCode are set to empty strings.
     */
    public KnowledgeItem(String id,
                         String topicId,
                         String topicName,
                         String name,
                         String contentAttachmentId,
                         String imagePath,
                         String videoUrl,
                         String body,
                         String header,
                         String contentType,
                         boolean isActive,
                         long publishTime,
                         NotificationStatus status) {
        this(id,
                topicId,
                topicName,
                name,
                imagePath,
                videoUrl,
                body,
                header,
                "",
                contentType,
                "",
                contentAttachmentId,
                "",
                "",
                isActive,
                publishTime,
                status);
    }

    /**
     * Assigns every final field once; no argument is checked, so nulls are kept as given.
     */
    public KnowledgeItem(String id,
                         String topicId,
                         String topicName,
                         String name,
                         String imagePath,
                         String mediaPath,
                         String body,
                         String header,
                         String contentUrl,
                         String contentType,
                         String contentAttachmentUrl,
                         String contentAttachmentId,
                         String audience,
                         String marketCode,
                         boolean isActive,
                         long publishTime,
                         NotificationStatus status) {
        this.id = id;
        this.name = name;
        this.publishTime = publishTime;
        this.imagePath = imagePath;
        this.mediaPath = mediaPath;
        this.body = body;
        this.header = header;
        this.topicId = topicId;
        this.topicName = topicName;
        this.isActive = isActive;
        this.contentUrl = contentUrl;
        this.contentType = contentType;
        this.contentAttachmentUrl = contentAttachmentUrl;
        this.contentAttachmentId = contentAttachmentId;
        this.audience = audience;
        this.marketCode = marketCode;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getBody() {
        return body;
    }

    public String getHeader() {
        return header;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentAttachmentUrl() {
        return contentAttachmentUrl;
    }

    public String getContentAttachmentId() {
        return contentAttachmentId;
    }

    public Object getAudience() {
        return audience;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    /**
     * True once setChallenge has been given a non-null challenge; false for every freshly built
     * item.
     */
    public boolean isQuizAvailable() {
        return challenge != null;
    }

    public String getTopicName() {
        return topicName;
    }

    public boolean isActive() {
        return isActive;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public int getTopicColor() {
        return topicColor;
    }

    public void setTopicColor(int topicColor) {
        this.topicColor = topicColor;
    }

    /**
     * Overload testing a Datum against this item: id, name, header, contentType, body and
     * mediaPath are compared with null matching null, plus the active flag; topic, image, URLs,
     * audience, market code, publish time and status are not compared.
     */
    public boolean equals(Datum contentDatum) {
        return (id != null ? id.equals(contentDatum.getId()) : contentDatum.getId() == null) &&
                (name != null ? name.equals(contentDatum.getName()) : contentDatum.getName() == null) &&
                (header != null ? header.equals(contentDatum.getHeader()) : contentDatum.getHeader() == null) &&
                (contentType != null ? contentType.equals(contentDatum.getContentType()) : contentDatum.getContentType() == null) &&
                (body != null ? body.equals(contentDatum.getBody()) : contentDatum.getBody() == null) &&
                (mediaPath != null ? mediaPath.equals(contentDatum.getMediaPath()) : contentDatum.getMediaPath() == null) &&
                isActive == contentDatum.isContentActive();
    }

    /**
     * Descending by publishTime: 2000 against 1000 returns -1, so the newer item comes first.
     * Explicit comparisons avoid subtracting two longs and narrowing the result to int.
     */
    @Override
    public int compareTo(KnowledgeItem another) {
        if (publishTime < another.getPublishTime()) {
            return 1;
        } else if (publishTime > another.getPublishTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
