package com.norrerio.pf.models;

import java.util.List;

/**
 * One folder of the forms tree: where it stands, the folder above it and what it holds.
 */
public class DownloadModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean isroot;
        /** The folder's path, its parts separated by backslashes. */
        private String curpath;
        /** The id of the folder above, which the back node opens. */
        private String backwardnodeid;
        private List<Nodes> nodes;

        public boolean getIsroot() {
            return isroot;
        }

        public String getCurpath() {
            return curpath;
        }

        public String getBackwardnodeid() {
            return backwardnodeid;
        }

        public List<Nodes> getNodes() {
            return nodes;
        }
    }

    /**
     * A file or a folder; only shared folders may be opened. The back node is made by the app.
     */
    public static class Nodes {
        private String id;
        private String name;
        /** A file's extension with its dot, e.g. ".pdf". */
        private String extension;
        private boolean isFile;
        private boolean isShared;
        private transient boolean prevDirNode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public boolean getIsFile() {
            return isFile;
        }

        public boolean getIsShared() {
            return isShared;
        }

        public boolean isPrevDirNode() {
            return prevDirNode;
        }

        public void setPrevDirNode(boolean prevDirNode) {
            this.prevDirNode = prevDirNode;
        }
    }
}
