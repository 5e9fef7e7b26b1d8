/*
 * Shows the registration screen, where a new user enters a name and may add a profile image.
 * Picking the image is left to the host through a callback; the picked Uri arrives through the
 * view model's Uri LiveData, which the fragment shows and keeps. The finish button passes that Uri
 * and the name to the host, which is captured in onAttach.
 */
package app.login.ui;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.error.NoteRepository;
import app.viewmodel.MainViewModel;

import androidx.lifecycle.Observer;

import de.hdodenhof.circleimageview.CircleImageView;

import com.posthog.android.Properties;
import com.posthog.android.PostHog;

public class RegistrationFragment extends Fragment {

    public RegistrationCallbacks listener;

    public EditText nameField;
    public LinearLayout finishButton;
    public MainViewModel viewModel;
    public ImageView backButton,userImage;
    public CircleImageView addImageButton;
    /**
     * Stays null until the view model delivers an image, so onFinishRegistration can receive a
     * null Uri.
     */
    public Uri imageUri;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PostHog analytics = PostHog.with(KothaApplication.instance);
        Properties properties = new Properties();
        String url = "RegistrationFragment";
        analytics.screen(url, properties, null);
        // requireActivity throws if the fragment is not attached; it is attached here, because
        // onAttach runs before onCreate.
        viewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);
        // The observer is tied to this fragment's lifecycle. It gets the current value once the
        // fragment starts and is removed when the fragment is destroyed.
        viewModel.getUriLiveData().observe(this, new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                try {
                    // imageUri is set before the view call, so the Uri is kept even if setting the
                    // image throws and the exception is caught.
                    imageUri = uri;
                    userImage.setImageURI(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        backButton=view.findViewById(R.id.back_btn);
        userImage=view.findViewById(R.id.userImageId);
        addImageButton = view.findViewById(R.id.addImageId);
        nameField = view.findViewById(R.id.userNameId);
        finishButton = view.findViewById(R.id.finishButtonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRegistrationBack();
            }
        });
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProfileImageClick();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameField.getText().toString();
                // Only an empty name is rejected; the image stays optional and may be passed on as
                // null.
                if (name == null || name == "" || name.isEmpty()) {
                    nameField.setError("Enter your name here");
                } else {
                    listener.onFinishRegistration(imageUri,name);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws a ClassCastException naming the host when it does not implement
            // RegistrationCallbacks.
            listener = (RegistrationCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    /**
     * onFinishRegistration receives the last Uri seen from the view model, which may be null, and
     * a non-empty name.
     */
    public interface RegistrationCallbacks {
        void onFinishRegistration(Uri imageUri,String name);

        void onProfileImageClick();

        void onRegistrationBack();
    }
}
