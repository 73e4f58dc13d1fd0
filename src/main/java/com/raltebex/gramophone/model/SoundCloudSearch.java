/*
 * Gson fills these private fields by name, so artwork_url keeps the JSON's underscore spelling,
 * and the getters are the only access. Each track carries its uploader under user and its stream
 * variants under media.transcodings, each with a url.
 */
package com.raltebex.gramophone.model;

import java.util.List;

public class SoundCloudSearch {

    /**
     * Stays null when the JSON has no collection key, because Gson leaves missing fields unset.
     */
    private List<CollectionBean> collection;

    public List<CollectionBean> getCollection() {
        return collection;
    }

    public static class CollectionBean {

        private long id;
        private String title;
        private long duration;
        private String artwork_url;
        private UserBean user;
        /**
         * Null when the JSON lacks media, so reading the transcodings needs a check.
         */
        private MediaBean media;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public long getDuration() {
            return duration;
        }

        public String getArtwork_url() {
            return artwork_url;
        }

        public UserBean getUser() {
            return user;
        }

        public MediaBean getMedia() {
            return media;
        }

        public static class UserBean {

            private String username;

            public String getUsername() {
                return username;
            }
        }

        public static class MediaBean {

            private List<TranscodingsBean> transcodings;

            public List<TranscodingsBean> getTranscodings() {
                return transcodings;
            }

            public static class TranscodingsBean {

                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
