/*
 * Offers two ways to add frames: a camera tile that launches CameraActivity once the CAMERA
 * permission is held, and a gallery tile that opens the FishBun album picker. newInstance puts the
 * project into the arguments in serialized form, onCreate reads it back, and only its id is
 * forwarded to the camera as the projectId extra.
 */
package us.feras.motion.ui.project;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.sangcomz.fishbun.FishBun;

import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.ui.camera.CameraActivity;

public class AddFrameFragment extends Fragment {
    /**
     * Argument keys; newInstance writes only the project key.
     */
    private static final String ARG_PROJECT = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Project project;
    private String mParam2;

    @Bind(R.id.add_camera_frame)
    RelativeLayout addCameraFrame;
    @Bind(R.id.add_gallery_frame)
    RelativeLayout addGalleryFrame;

    /**
     * CameraActivity.onCreate reads the extra under the same literal "projectId", so the two
     * strings must stay equal.
     */
    public static final String KEY_PROJECT_ID = "projectId";

    public static AddFrameFragment newInstance(Project project) {
        AddFrameFragment fragment = new AddFrameFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT, project);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            project = (Project)getArguments().getSerializable(ARG_PROJECT);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_frame, container, false);
        // Fills the @Bind fields through AddFrameFragment$$ViewBinder, and the click listeners
        // below need those fields to be set.
        ButterKnife.bind(this, rootView);

        addCameraFrame.setOnClickListener((v) -> {
            // Without the permission, the click only sends a request through the activity and does
            // not open the camera.
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Motion", "Permission is  granted");
                openCamera();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 32);
            }
        });

        addGalleryFrame.setOnClickListener((v) -> {
            FishBun.with(getActivity())
                    .setActionBarColor(Color.parseColor("#007CFE"), Color.parseColor("#0167D2"))
                    .startAlbum();

        });

        return rootView;
    }

    public void openCamera() {
        Intent intent = new Intent(this.getActivity(), CameraActivity.class);
        // Without a project the intent carries no extra, so CameraActivity falls back to its
        // no-argument fragment.
        if (project != null) {
            intent.putExtra(KEY_PROJECT_ID, project.getId());
        }
        // Started through the fragment, using the request code that CameraActivity defines.
        startActivityForResult(intent, CameraActivity.REQ_CODE_DEFAULT);
    }
}
