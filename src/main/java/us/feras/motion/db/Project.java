package us.feras.motion.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Name and creation date are never null after construction. Frames are non-null after
 * construction, but setFrames accepts null.
 */
public class Project implements Serializable {

    private String id;
    private String name;
    private Date creationDate;
    private int fps;
    private List<String> frames;
    private String sound;
    private Format format;
    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Creates a project without frames
     * @param name
     * @param fps
     * @param format
     * @param type
     */
    public Project(String name, int fps, Format format, Type type) {
        // Gets a fresh random id and the current time as its creation date, and starts with no
        // frames.
        this(UUID.randomUUID().toString(), name, new Date(), fps, null, null, format, type);
    }

    /**
     * Creates a project with the given frames
     *
     * @param name
     * @param fps
     * @param frames
     * @param format
     * @param type
     */
    public Project(String name, int fps, List<String> frames, Format format, Type type) {
        this(UUID.randomUUID().toString(), name, new Date(), fps, frames, null, format, type);
    }

    public Project(String id, String name, Date date, int fps, List<String> frames, String sound, Format format, Type type) {
        if (name == null) {
            throw new NullPointerException("name can't be null");
        }
        if (date == null) {
            throw new NullPointerException("creationDate can't be null");
        }

        this.id = id;
        this.name = name;
        this.creationDate = date;
        this.fps = fps;

        // A null frame list becomes an empty mutable list, so callers of getFrames can add to it
        // without a null check.
        if (frames == null) {
            frames = new ArrayList<>();
        }
        this.frames = frames;
        this.sound = sound;

        setFormat(format);
        setType(type);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name == null) {
            throw new NullPointerException("name can't be null");
        }
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public int getFps() {
        // A stored fps of 0, which is the column default, reads as 4, and the 4 is written back
        // into the field.
        if(fps==0){
            fps=4;
        }
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public List<String> getFrames() {
        return frames;
    }

    public void setFrames(List<String> list) {
        this.frames = list;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String uri) { this.sound = uri; }

    /**
     * Converts a list of strings to a single comma separated string.
     * e.g. ["item1","item2","item3"] -> "item1,item2,item3"
     */
    public static String convertFrameListToStr(List<String> frames) {
        String result = null;
        if (frames != null && frames.size() >= 1) {
            result = "";
            for (int i = 0; i < frames.size(); i++) {
                result += frames.get(i);
                if (i < frames.size() -1) { // if this is not the last element.
                    result += ",";
                }
            }
        }
        return result;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * Converts a comma separated list of values to a list of strings.
     * e.g. "item1,item2,item3" -> ["item1", "item2", "item3"]
     * @param framesStr
     * @return null if framesStr is null.
     */
    public static List<String> convertFramesStrToList(String framesStr) {
        if (framesStr == null) {
            return null;
        }
        // split drops trailing empty strings, and "" yields a one-element list [""]. The result is
        // a mutable ArrayList.
        return new ArrayList<>(Arrays.asList(framesStr.split(",")));
    }

    /**
     * Constants are stored by name in the database, so renaming one makes valueOf throw on
     * existing rows.
     */
    public enum Type {
        FLIPBOOK, STOP_MOTION;
    }

    public static enum Format {
        SQUARE, LANDSCAPE, PORTRAIT;
    }
}
