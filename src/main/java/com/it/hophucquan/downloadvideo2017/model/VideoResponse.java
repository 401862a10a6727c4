/*
 * Holds a video lookup result: a title, an owner with a name, and media data whose formats contain
 * a list of quality and URL pairs. SnaptubeDialog walks getData().getFormats().getItems(), so
 * every level must be non-null there.
 */
package com.it.hophucquan.downloadvideo2017.model;

import java.util.List;

public class VideoResponse {
    private String title;

    public VideoMedia getData() {
        return data;
    }

    public static class VideoMedia {
        private VideoFormats formats;

        public VideoFormats getFormats() {
            return formats;
        }

        public static class VideoFormats {
            private List<VideoFormat> items;

            public List<VideoFormat> getItems() {
                return items;
            }

            /**
             * One downloadable variant. quality is the row label, and url is both the size-lookup
             * target and the address passed to onDownload.
             */
            public static class VideoFormat {
                private String quality;
                private String url;

                public String getUrl() {
                    return url;
                }

                public String getQuality() {
                    return quality;
                }
            }
        }
    }

    private VideoMedia data;
    public String getTitle() {
        return title;
    }

    private VideoOwner owner;

    public VideoOwner getOwner() {
        return owner;
    }

    public static class VideoOwner {
        private String name;

        public String getName() {
            return name;
        }
    }
}
