/*
 * Gson shape of the charts answer: a collection of entries, each wrapping a track with the same
 * fields as a search result, so both answers can be read alike.
 */
package com.raltebex.gramophone.model;

import java.util.List;

public class SoundCloudGenres {

    private List<CollectionBean> collection;

    public List<CollectionBean> getCollection() {
        return collection;
    }

    public static class CollectionBean {

        private TrackBean track;

        public TrackBean getTrack() {
            return track;
        }

        /**
         * A chart entry's track has the fields of a search result.
         */
        public static class TrackBean extends SoundCloudSearch.CollectionBean {
        }
    }
}
