/*
 * Checks ProjectsDao against a database under Robolectric. One test round-trips a project through
 * add, read, frame updates and delete. The other writes an old-schema database by hand and reads
 * it through the DAO, to check that the columns that schema lacks come back with defaults.
 */
package us.feras.motion.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectsDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesReadsUpdatesAndDeletesProjects() {
        ProjectsDao dao = new ProjectsDao(context);
        Project project = new Project("Walk", 12, Arrays.asList("a", "b"), Project.Format.SQUARE, Project.Type.FLIPBOOK);
        project.setSound("/music/song.mp3");
        assertTrue(dao.addProject(project));
        // The second add uses the same id, so false here shows that a duplicate id is refused
        // instead of being added twice.
        assertFalse(dao.addProject(project));

        Project read = dao.getProject(project.getId());
        assertEquals("Walk", read.getName());
        assertEquals(project.getCreationDate(), read.getCreationDate());
        assertEquals(12, read.getFps());
        assertEquals(Arrays.asList("a", "b"), read.getFrames());
        assertEquals("/music/song.mp3", read.getSound());
        assertEquals(Project.Format.SQUARE, read.getFormat());
        assertEquals(Project.Type.FLIPBOOK, read.getType());

        // An empty list must read back as empty, not as a list holding one empty id. The next
        // update must keep its order, c before a.
        dao.updateFrames(project.getId(), new ArrayList<>());
        assertTrue(dao.getProject(project.getId()).getFrames().isEmpty());
        dao.updateFrames(project.getId(), Arrays.asList("c", "a"));
        assertEquals(Arrays.asList("c", "a"), dao.getProject(project.getId()).getFrames());

        assertTrue(dao.deleteProject(project.getId()));
        assertNull(dao.getProject(project.getId()));
    }

    @Test
    public void upgradesVersion2Database() {
        // The file name must match the database the DAO opens, so the DAO finds this file instead
        // of making a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("motion.db"), null);
        // This schema has no format or type column, and the inserted row leaves creation_date and
        // sound unset.
        old.execSQL("create table projects(_id text not null primary key, name text not null, "
                + "creation_date integer default 0, fps integer default 0, frames text, sound text);");
        ContentValues row = new ContentValues();
        row.put("_id", "old");
        row.put("name", "Old project");
        row.put("fps", 8);
        row.put("frames", "x,y");
        old.insert("projects", null, row);
        // The test relies on version 2 to make the DAO treat the file as an older database.
        // Closing the database lets the DAO open the same file.
        old.setVersion(2);
        old.close();

        Project project = new ProjectsDao(context).getProject("old");
        assertEquals("Old project", project.getName());
        assertEquals(8, project.getFps());
        // The comma text x,y must come back as two ids, and the absent format and type columns
        // must read as LANDSCAPE and STOP_MOTION.
        assertEquals(Arrays.asList("x", "y"), project.getFrames());
        assertEquals(Project.Format.LANDSCAPE, project.getFormat());
        assertEquals(Project.Type.STOP_MOTION, project.getType());
    }
}
