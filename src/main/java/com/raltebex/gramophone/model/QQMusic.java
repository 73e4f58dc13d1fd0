/*
 * Gson maps the QQ Music search JSON onto these nested beans, so field names must match the JSON
 * keys. QQMusic only groups them: QBean is the top level, and the tracks sit in data.song.list.
 */
package com.raltebex.gramophone.model;

import java.util.List;

/**
 * The QQ Music search answer, as SearchMusicFragment.QQCallback reads it.
 */
public class QQMusic {

    public static class QBean {

        public int code;
        public DataBean data;
    }

    public static class DataBean {

        public SongBean song;
    }

    public static class SongBean {

        public List<ListBean> list;
    }

    public static class ListBean {

        private static final String STREAM = "http://ws.stream.qqmusic.qq.com/";

        public long songid;
        public String songmid;
        public String songname;
        public String albumname;
        public String albummid;
        public List<SingerBean> singer;

        /**
         * The three download addresses differ only in file-name prefix and extension, and all are
         * built from songmid.
         */
        public String download1() {
            return STREAM + "M800" + songmid + ".mp3";
        }

        public String download2() {
            return STREAM + "M500" + songmid + ".mp3";
        }

        public String download3() {
            return STREAM + "C400" + songmid + ".m4a";
        }

        /**
         * Cover image address, built from albummid.
         */
        public String getImage() {
            return "https://y.gtimg.cn/music/photo_new/T002R300x300M000" + albummid + ".jpg";
        }
    }

    public static class SingerBean {

        public String name;
    }
}
