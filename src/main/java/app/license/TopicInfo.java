/*
 * Holds one topic's id, title, visibility, sort order, level and owning SampleDatabase.
 */
package app.license;

import app.database.SampleDatabase;

public class TopicInfo {
    /**
     * The filename argument is stored in description and sort in order.
     */
    public TopicInfo(int id, String title, boolean isVisible, int sort,
     int level, String filename, SampleDatabase source) {
        this.id = id;
        this.title = title;
        this.visible = isVisible;
        this.order = sort;
        this.description = filename;
        this.level = level;
        this.source = source;
    }

    public int id;
    public String title;
    public String description;
    public boolean visible;
    public int level;
    public int order;
    public SampleDatabase source;
}
