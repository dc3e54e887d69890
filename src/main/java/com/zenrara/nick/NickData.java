package com.zenrara.nick;

/**
 * Everything needed to recreate a player's nick: the visible name plus the Mojang
 * textures and signature it was built around.
 *
 * The three are stored together so one consistent fetch from Mojang is used the whole time.
 */
public final class NickData {

    private final String nickname;
    private final String textureValue;
    private final String textureSignature;

    /**
     * Only the nickname is required; texture value and signature may each be null, as when a
     * nicks.yml entry lacks them.
     */
    public NickData(String nickname, String textureValue, String textureSignature) {
        this.nickname = nickname;
        this.textureValue = textureValue;
        this.textureSignature = textureSignature;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTextureValue() {
        return textureValue;
    }

    public String getTextureSignature() {
        return textureSignature;
    }
}
