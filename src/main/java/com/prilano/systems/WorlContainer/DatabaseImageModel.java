package com.prilano.systems.WorlContainer;

/**
 * One content item shown in the home and search image pagers: a world node (node_id = Nodo id)
 * with one of its images.
 */
public class DatabaseImageModel {
    /**
     * The caption shown on the pager page.
     */
    private String alias;
    private String node_id;
    /**
     * The image file name; also the name of its local copy under the files dir.
     */
    private String file;
    private String name;

    /**
     * Arguments are alias, node id, file, name, all Strings, so swapping two compiles but mixes up
     * the caption, node and image.
     */
    public DatabaseImageModel(String alias, String node_id, String file, String name) {
        this.alias = alias;
        this.node_id = node_id;
        this.file = file;
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getFile() {
        return file;
    }

    public String getName() {
        return name;
    }
}
