/*
 * Maps Project objects to rows of the projects table through a writable SQLite database opened in
 * the constructor. The frame list is stored as one comma-joined text column and split back on
 * read; format and type are stored by enum name and the creation date as epoch milliseconds. Each
 * update method fills ContentValues with only the columns it changes and goes through
 * updateValues, which reports whether a row with that id matched.
 */
package us.feras.motion.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

public class ProjectsDao {

    private SQLiteDatabase database;

    public ProjectsDao(Context context) {
        // One database handle is obtained per DAO and reused by every method.
        database = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public boolean addProject(Project project) {
        // A null project is rejected with NullPointerException before any field is read.
        if (project == null) {
            throw new NullPointerException("name can't be null");
        }

        ContentValues values = new ContentValues();
        values.put(ProjectsTable.COLUMN_ID, project.getId());
        values.put(ProjectsTable.COLUMN_NAME, project.getName());
        values.put(ProjectsTable.COLUMN_CREATION_DATE, project.getCreationDate().getTime());
        // getFps substitutes 4 for 0, so a project with fps 0 is stored as 4.
        values.put(ProjectsTable.COLUMN_FPS, project.getFps());
        values.put(ProjectsTable.COLUMN_SOUND, project.getSound());
        // format and type must be non-null, since name() is called on them here.
        values.put(ProjectsTable.COLUMN_FORMAT, project.getFormat().name());
        values.put(ProjectsTable.COLUMN_TYPE, project.getType().name());

        String frames = Project.convertFrameListToStr(project.getFrames());
        // convertFrameListToStr returns null for an empty list, so a project with no frames is
        // stored as SQL NULL.
        if (frames != null) {
            values.put(ProjectsTable.COLUMN_FRAMES, frames);
        } else {
            values.putNull(ProjectsTable.COLUMN_FRAMES);
        }

        // insert returns -1 on failure, such as a duplicate _id that breaks the primary key.
        long insertId = database.insert(ProjectsTable.TABLE_NAME, null, values);
        return (insertId != -1);
    }

    public Project getProject(String id) {
        // select the project with the specified id.
        Cursor cursor = database.query(ProjectsTable.TABLE_NAME, null, ProjectsTable.COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        Project project = null;
        // With no matching row the method returns null; a NULL or unknown format or type text
        // makes valueOf throw.
        if (cursor.moveToFirst()) {
            project = new Project(
                    cursor.getString(0), // id
                    cursor.getString(1), // name
                    new Date(cursor.getLong(2)), // creation-date
                    cursor.getInt(3), // fps,
                    Project.convertFramesStrToList(cursor.getString(4)), // frames
                    cursor.getString(5), // sound
                    Project.Format.valueOf(cursor.getString(6)), // format
                    Project.Type.valueOf(cursor.getString(7)) // type
            );
        }
        cursor.close();
        return project;
    }

    /**
     * The caller receives an open cursor over all rows and is responsible for closing it.
     */
    public Cursor getProjects() {
        return database.query(ProjectsTable.TABLE_NAME, null , null, null, null, null, null, null);
    }

    public boolean deleteProject(String id) {
        int numRowsAffected = database.delete(ProjectsTable.TABLE_NAME, ProjectsTable.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return (numRowsAffected > 0);

    }

    /**
     * Every editable column is rewritten; id and creation date are never updated.
     */
    public boolean updateProject(Project updatedProject) {
        if (updatedProject == null) {
            throw new NullPointerException("project can't be null.");
        }

        ContentValues updateValues = new ContentValues();
        updateValues.put(ProjectsTable.COLUMN_NAME, updatedProject.getName());
        updateValues.put(ProjectsTable.COLUMN_FPS, updatedProject.getFps());

        String frames = Project.convertFrameListToStr(updatedProject.getFrames());
        updateValues.put(ProjectsTable.COLUMN_FRAMES,frames);
        updateValues.put(ProjectsTable.COLUMN_SOUND, updatedProject.getSound());
            updateValues.put(ProjectsTable.COLUMN_FORMAT, updatedProject.getFormat().name());
            updateValues.put(ProjectsTable.COLUMN_TYPE, updatedProject.getType().name());

        return updateValues(updatedProject.getId(), updateValues);
    }

    public boolean updateName(String id, String newName) {
        if (newName == null) {
            throw new NullPointerException("name can't be null.");
        }
        ContentValues updateValues = new ContentValues();
        updateValues.put(ProjectsTable.COLUMN_NAME, newName);
        return updateValues(id, updateValues);
    }

    public boolean updateFps(String id, int fps) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(ProjectsTable.COLUMN_FPS, fps);
        return updateValues(id, updateValues);
    }

    public boolean updateSound(String id, String sound) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(ProjectsTable.COLUMN_SOUND, sound);
        return updateValues(id, updateValues);
    }

    public boolean updateFrames(String id, List<String> frames) {

        ContentValues updateValues = new ContentValues();
        // A null or empty list is stored as NULL; reading it back gives a null list, which the
        // Project constructor turns into an empty list.
        if (frames == null || frames.size() < 1) {
            // set the frames columns value to null
            updateValues.putNull(ProjectsTable.COLUMN_FRAMES);
        } else {
            String strFrames = Project.convertFrameListToStr(frames);
            updateValues.put(ProjectsTable.COLUMN_FRAMES, strFrames);
        }
        return updateValues(id, updateValues);
    }

    private boolean updateValues(String id, ContentValues updateValues) {
        // Returns true only when at least one row with this id was changed.
        int numRowsAffected = database.update(ProjectsTable.TABLE_NAME, updateValues, ProjectsTable.COLUMN_ID + " =?", new String[]{String.valueOf(id)});
        return (numRowsAffected > 0);
    }
}
