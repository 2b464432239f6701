/*
 * Lists the projects from ProjectsDao in a cursor-backed list and reloads the cursor on every
 * resume and after each rename or delete. A tap opens ProjectActivity with the project id. A long
 * press opens a dialog to rename or delete, and delete removes both the database row and the frame
 * files. An AddFrameFragment, added once under the tag "add-frame", is told to open the camera
 * after permission is granted, and a gallery pick starts ProjectActivity with the chosen image
 * paths.
 */
package us.feras.motion.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.sangcomz.fishbun.define.Define;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.db.ProjectsTable;
import us.feras.motion.ui.project.AddFrameFragment;
import us.feras.motion.ui.project.ProjectActivity;
import us.feras.motion.util.BaseDialogFragment;
import us.feras.motion.util.StorageHelper;

/**
 * The launcher: lists the saved projects and starts new ones from the camera or the gallery.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Matched only in onRequestPermissionsResult, so the camera permission request must use this
     * value for the frame fragment to open the camera.
     */
    private static final int REQ_CODE_CAMERA_PERMISSION = 32;
    private static final int REQ_CODE_STORAGE_PERMISSION = 33;

    private SimpleCursorAdapter adapter;
    private StorageHelper storageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Frames and exported videos are written to external storage.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so the setup below goes on before the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQ_CODE_STORAGE_PERMISSION);
        }

        storageHelper = new StorageHelper(this);
        storageHelper.registerStateReceiver();

        // Starts with no cursor; refreshProjects in onResume supplies one. The cursor must include
        // an _id column for CursorAdapter, and COLUMN_NAME fills text1 of each row.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{ProjectsTable.COLUMN_NAME}, new int[]{android.R.id.text1}, 0);
        ListView projectsList = (ListView) findViewById(R.id.projects_list);
        projectsList.setAdapter(adapter);

        projectsList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ProjectActivity.class);
            // The id is read as a string from the cursor row at the tapped position, not taken
            // from the long id argument.
            intent.putExtra(ProjectActivity.KEY_PROJECT_ID, getProjectColumn(position, ProjectsTable.COLUMN_ID));
            startActivity(intent);
        });

        projectsList.setOnItemLongClickListener((parent, view, position, id) -> {
            showProjectDialog(getProjectColumn(position, ProjectsTable.COLUMN_ID),
                    getProjectColumn(position, ProjectsTable.COLUMN_NAME));
            return true;
        });

        // Only on a fresh start: after recreation the fragment manager restores the fragment under
        // its tag, and adding it again would make a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.add_frame_container, AddFrameFragment.newInstance(null), "add-frame")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        storageHelper.unregisterStateReceiver();
        // Passing null closes the last cursor.
        adapter.changeCursor(null);
    }

    private void refreshProjects() {
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(new ProjectsDao(this).getProjects());
    }

    private String getProjectColumn(int position, String column) {
        // The adapter's item is its cursor moved to that position, so the read comes from that
        // row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private void showProjectDialog(String projectId, String name) {
        EditText nameEdit = new EditText(this);
        nameEdit.setText(name);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Project")
                .setView(nameEdit)
                .setPositiveButton("Rename", (d, which) -> {
                    new ProjectsDao(this).updateName(projectId, nameEdit.getText().toString());
                    refreshProjects();
                })
                .setNegativeButton("Delete", (d, which) -> {
                    // The row goes first, then the frame files on storage for the same id.
                    new ProjectsDao(this).deleteProject(projectId);
                    new FramesPersistenceManager(this).deleteProject(projectId);
                    refreshProjects();
                })
                .setNeutralButton("Cancel", null)
                .create();
        new BaseDialogFragment(dialog).show(getFragmentManager(), "project-dialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((AddFrameFragment) getSupportFragmentManager().findFragmentByTag("add-frame")).openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other result code, is ignored.
        if (requestCode == Define.ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ProjectActivity.class);
            intent.putStringArrayListExtra(ProjectActivity.IMAGES_PATH, data.getStringArrayListExtra(Define.INTENT_PATH));
            startActivity(intent);
        }
    }
}
