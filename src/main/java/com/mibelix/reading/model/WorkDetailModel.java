/*
 * Gson target for the work detail of one book: "data" holds an audio part and a video part, each
 * with its own id and public status. The audio part adds a duration in seconds, the child who
 * recorded it and one URL per page, and the video part wraps the video URL and cover. The nested
 * classes follow the JSON nesting, so getVideo().getVideo().getUrl() goes from the outer video
 * object to the inner one.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一本书的作品详情 (Api.WORK_DETAIL): the recording and the video of one book.
 */
public class WorkDetailModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("audio")
        private AudioBean audio;
        /**
         * The outer video object is VideoBeanX and the inner one is VideoBean, because both JSON
         * keys are "video".
         */
        @SerializedName("video")
        private VideoBeanX video;

        /**
         * Null when the answer has no "audio" key; the audio and video parts are independent, so
         * either one can be present without the other.
         */
        public AudioBean getAudio() {
            return audio;
        }

        public VideoBeanX getVideo() {
            return video;
        }

        public static class AudioBean {
            @SerializedName("id")
            private int id;
            /*1=公开 其他=未公开*/
            @SerializedName("status")
            private int status;
            /*秒*/
            @SerializedName("duration")
            private int duration;
            @SerializedName("kid")
            private KidBean kid;
            /*每页的录音*/
            @SerializedName("audios")
            private List<AudiosBean> audios;

            public int getId() {
                return id;
            }

            public int getStatus() {
                return status;
            }

            /**
             * The duration is an int in whole seconds, 0 when the key is absent; any minute
             * formatting is left to the caller.
             */
            public int getDuration() {
                return duration;
            }

            public KidBean getKid() {
                return kid;
            }

            /**
             * Returned as Gson built it, in the order of the JSON array, or null when the key is
             * absent.
             */
            public List<AudiosBean> getAudios() {
                return audios;
            }

            public static class KidBean {
                @SerializedName("nick_name")
                private String nick_name;
                @SerializedName("avatar_url")
                private String avatar_url;
                /*1=男 其他=女*/
                @SerializedName("sex")
                private int sex;

                public String getNick_name() {
                    return nick_name;
                }

                public String getAvatar_url() {
                    return avatar_url;
                }

                /**
                 * A missing key gives 0, which falls into the non-1 case noted on the field.
                 */
                public int getSex() {
                    return sex;
                }
            }

            public static class AudiosBean {
                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }

        public static class VideoBeanX {
            @SerializedName("id")
            private int id;
            /*1=公开 其他=未公开*/
            @SerializedName("status")
            private int status;
            @SerializedName("video")
            private VideoBean video;

            public int getId() {
                return id;
            }

            public int getStatus() {
                return status;
            }

            public VideoBean getVideo() {
                return video;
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
    }
}
