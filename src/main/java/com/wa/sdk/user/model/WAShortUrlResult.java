/*
 * Adds four string fields to the code and message that WAResult holds. All start null and none is
 * checked. There is no toString override here, so printing falls back to the inherited one.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * A short link to the payment centre for the logged-in user.
 */
public class WAShortUrlResult extends WAResult {

    /**
     * uid and characterId are plain strings; no format is checked here.
     */
    private String uid;
    private String info;
    private String shortUrl;
    private String characterId;

    public WAShortUrlResult() {
    }

    public WAShortUrlResult(int code, String message) {
        super(code, message);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }
}
