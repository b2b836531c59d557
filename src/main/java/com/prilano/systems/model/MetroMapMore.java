package com.prilano.systems.model;

/**
 * Tile maps of the guide, the "tilesmap" entries of the bundled maps info.json that MapsReader
 * reads as its plain maps.
 */
public class MetroMapMore {

    public static class Maps {

        String title;
        String prefix;

        /**
         * Title comes before prefix; both are Strings, so swapping them compiles and names the
         * wrong image file.
         */
        public Maps(String title, String prefix) {
            this.title = title;
            this.prefix = prefix;
        }

        public String getTitle() {
            return title;
        }

        /**
         * File name of the map image, without the ".jpg".
         */
        public String getPrefix() {
            return prefix;
        }
    }
}
