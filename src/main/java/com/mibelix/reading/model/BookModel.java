/*
 * Carries the pages of one book together with the address of the zip that holds their files.
 * DataBean and every nested bean implement Serializable, so the whole page list, down to each
 * PinyinBean, can travel in a Bundle. Any new nested type added here must also implement
 * Serializable, or serialising it fails. Each page pairs its picture, audio and lyric file names
 * with its text and the corrected readings of words that have more than one.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本内容 (Api.BOOK_DETAIL_PAGE): code 1 = 可以阅读, 6 = 无操作权限.
 * The page files (img, audio, lrc) are names inside the book's zip (zipFile).
 */
public class BookModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Serializable: it goes into a Bundle as "bookpagesdate".
     */
    public static class DataBean implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("level")
        private int level;
        /*资源压缩包下载地址*/
        @SerializedName("zipFile")
        private String zipFile;
        @SerializedName("pages")
        private List<PagesBean> pages;

        /**
         * The id here is an int, while BookBean.id is a String, so comparing the two needs a
         * conversion.
         */
        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public String getZipFile() {
            return zipFile;
        }

        /**
         * Returns null, not an empty list, when the key is missing.
         */
        public List<PagesBean> getPages() {
            return pages;
        }

        /**
         * Serializable: each page goes into a fragment's arguments as "PAGEBEAN".
         */
        public static class PagesBean implements Serializable {
            @SerializedName("img")
            private String img;
            @SerializedName("audio")
            private String audio;
            /*讲解*/
            @SerializedName("explain")
            private String explain;
            /*歌词文件*/
            @SerializedName("lrc")
            private String lrc;
            /*本页文字, 跟读评测的参考文本*/
            @SerializedName("text")
            private String text;
            /*多音字的正确拼音*/
            @SerializedName("pinyin")
            private List<PinyinBean> pinyin;

            public String getImg() {
                return img;
            }

            public String getAudio() {
                return audio;
            }

            public String getExplain() {
                return explain;
            }

            public String getLrc() {
                return lrc;
            }

            public String getText() {
                return text;
            }

            public List<PinyinBean> getPinyin() {
                return pinyin;
            }

            public static class PinyinBean implements Serializable {
                @SerializedName("word")
                private String word;
                @SerializedName("correctPinyin")
                private String correctPinyin;
                /*该字在本页中第几次出现 (从1开始)*/
                @SerializedName("index")
                private int index;

                public String getWord() {
                    return word;
                }

                public String getCorrectPinyin() {
                    return correctPinyin;
                }

                /**
                 * The count starts at 1 among repeats of the same word on the page. On a page
                 * where 好 appears twice, index 2 picks the second 好. A missing key reads 0, which
                 * matches no occurrence under that rule.
                 */
                public int getIndex() {
                    return index;
                }
            }
        }
    }
}
