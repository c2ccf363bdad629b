/*
 * Entry ordered by sortOrder ascending, then by title.
 */
package app.license;

import java.util.List;

public class SortedEntry implements Comparable { 
    public int sortOrder;
    @Override
    public int compareTo(Object otherEntry) {
        SortedEntry e2 = (SortedEntry)otherEntry;
        // The constructor never sets sortOrder, so it stays 0 unless assigned and entries fall
        // back to title order; sortOrder 2 against 5 gives -3, which puts the first entry earlier.
        return sortOrder != e2.sortOrder 
            ? (sortOrder - e2.sortOrder)
            : title.compareTo(e2.title);
    }
    
    public SortedEntry(int id, int section, String title,
        String number, boolean locked, boolean favorite,
        int rating, List<String> tags) {
        this.id = id;
        this.position = section;
        this.title = title;
        this.content = number;
        this.locked = locked;
        this.favorite = favorite;
        this.score = rating;
        this.tags = tags;
    }
    public int id;
    public int position;
    public String title;
    public String content;
    public boolean locked;
    public boolean favorite;
    public List<String> tags;
    public int score;
}
