/*
 * Shows ArrangeGridFragment for the Project passed in the "project" extra. When the fragment
 * reports a rearrangement, it returns the project under the same key with RESULT_OK and closes, so
 * the caller reads the new order from its activity result.
 */
package us.feras.motion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import us.feras.motion.R;
import us.feras.motion.db.Project;

public class ArrangeGridActivity extends AppCompatActivity implements ArrangeGridFragment.OnProjectRearrangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_grid);
        Project project = (Project) getIntent().getSerializableExtra("project");

        getSupportFragmentManager().beginTransaction().add(R.id.container, ArrangeGridFragment.newInstance(project), "project").commit();
    }

    @Override
    public void onProjectRearrange(Project project) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("project", project);
        setResult(AppCompatActivity.RESULT_OK, returnIntent);
        finish();
    }
}
