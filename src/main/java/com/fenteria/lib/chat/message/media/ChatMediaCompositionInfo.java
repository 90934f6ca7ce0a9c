package com.fenteria.lib.chat.message.media;

public class ChatMediaCompositionInfo extends ChatMediaInfo {
    private String nickName;
    private String songId;
    private String songName;
    private String songPath;

    public ChatMediaCompositionInfo() {
        super(ChatMediaType.COMPOSITION);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }
}
