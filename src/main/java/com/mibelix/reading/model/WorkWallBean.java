/*
 * Gson target for one entry on the works wall: the child who made it, and either a recording,
 * given as a duration and a list of audio URLs, or a video with its URL and cover. No type field
 * is kept, so only which of audios and video is filled tells the two kinds apart here.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 作品墙的一个作品 (WorkWallModel.data): a recording (audios, duration) or a video.
 */
public class WorkWallBean {

    @SerializedName("kid")
    private KidBean kid;
    /*秒*/
    @SerializedName("duration")
    private int duration;
    @SerializedName("audios")
    private List<AudiosBean> audios;
    @SerializedName("video")
    private VideoBean video;

    public KidBean getKid() {
        return kid;
    }

    public int getDuration() {
        return duration;
    }

    public List<AudiosBean> getAudios() {
        return audios;
    }

    public VideoBean getVideo() {
        return video;
    }

    public static class KidBean {
        @SerializedName("nick_name")
        private String nick_name;
        @SerializedName("avatar_url")
        private String avatar_url;
        /*1=男 其他=女*/
        @SerializedName("sex")
        private int sex;
        /**
         * age is an int and is 0 when the key is absent, so a 0 here cannot be told apart from a
         * missing age.
         */
        @SerializedName("age")
        private int age;

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }
    }

    /**
     * These nested classes repeat those in WorkDetailModel but are separate types, so values do
     * not pass between the two without copying.
     */
    public static class AudiosBean {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class VideoBean {
        @SerializedName("url")
        private String url;
        @SerializedName("cover_url")
        private String cover_url;

        public String getUrl() {
            return url;
        }

        public String getCover_url() {
            return cover_url;
        }
    }
}
