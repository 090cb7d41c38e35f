package com.bradmcevoy.common;

/** Stand-in for Milton 1.x com.bradmcevoy.common.Path: a slash-separated path, the root having no parent. */
public class Path {

    private final Path parent;

    private final String name;

    private Path(Path parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public static Path path(String path) {
        Path p = new Path(null, null);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                p = new Path(p, segment);
            }
        }
        return p;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public Path getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return isRoot() ? "/" : (parent.isRoot() ? "" : parent.toString()) + "/" + name;
    }
}
