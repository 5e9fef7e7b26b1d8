/*
 * Shows the signed-in user's profile photo, name and email or phone, and lets the host handle
 * navigation and editing. Display data comes from the current auth user first; any photo, name or
 * contact it lacks is filled from its provider entries through showUserProviderInfo. showUserInfo
 * runs when the view is built and again whenever the view model's URI or text data changes. The
 * notification row flips a flag kept in NoteRepository. Other taps go to the host through
 * SettingsListener, which onAttach requires.
 */
package app.notes.details;

import app.error.NoteRepository;
import app.viewmodel.MainViewModel;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.Observer;

import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment {

    /**
     * The host activity, set in onAttach before any view exists.
     */
    public SettingsListener listener;
    public ImageView backButton, editNameButton;
    public RelativeLayout notificationButton;
    public LinearLayout aboutButton;
    public CircleImageView profileImage;
    public CheckBox notificationCheckBox;
    public TextView nameText, emailText;

    public MainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PostHog.with(KothaApplication.appContext)
                .screen("SettingsFragment",new Properties(), null);

        viewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);

        // The emitted URI is ignored; a change only triggers a fresh read of the current user.
        // Because the fragment is the owner, updates arrive once it is started, after onCreateView
        // has bound the views, and any exception is only logged.
        viewModel.getUriLiveData().observe(this, new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                try {
                    showUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Same refresh for text changes; the new text itself is not used.
        viewModel.getTextLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                try {
                    showUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Walks the provider entries in order, and each entry with a value overwrites what an earlier
     * one set, so the last entry with a photo, name or contact wins. Returns without changes when
     * no user is signed in.
     */
    public void showUserProviderInfo() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        if (firebaseUser == null) return;

        for (UserInfo info: firebaseUser.getProviderData()) {
            String userProvider = info.getProviderId();
            String providerUid = info.getUid();
            String displayName = info.getDisplayName();
            String email = info.getEmail();
            String phoneNumber = info.getPhoneNumber();
            Uri photoUrl = info.getPhotoUrl();

            // A null photo URL makes getPath throw inside this try, so that entry's photo is
            // skipped and the error only logged.
            try {
                if ((photoUrl.getPath() != null) && (photoUrl.getPath() != "") && !photoUrl.getPath().isEmpty()) {
                    Picasso.get()
                            .load(photoUrl)
                            .into(profileImage, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((displayName != null) && (displayName != "") && (!displayName.isEmpty())) {
                nameText.setText(""+displayName);
            }

            // Email is preferred, and the phone is shown only when the entry has no email; an
            // entry with neither leaves the contact line as it is.
            if ((email != null) && (email != "") && (!email.isEmpty())) {
                emailText.setText("" + email + "");
            } else if ((phoneNumber != null) && (phoneNumber != "") && (!phoneNumber.isEmpty())) {
                emailText.setText(""+ phoneNumber + "");
            } else {
                continue;
            }
        }
    }

    /**
     * Fills the views from the current user and calls showUserProviderInfo for each missing piece,
     * so one pass can call it up to three times. The name and contact steps run after the photo
     * step and overwrite any provider values written there. A later provider pass for a missing
     * name or contact can then overwrite them again. Nothing happens when no one is signed in.
     */
    public void showUserInfo() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        if (firebaseUser != null) {
            // Name, email address, and profile photo Url
            String providerUid = firebaseUser.getUid();
            boolean isEmailVerified = firebaseUser.isEmailVerified();

            String displayName = firebaseUser.getDisplayName();
            String email = firebaseUser.getEmail();
            String phoneNumber = firebaseUser.getPhoneNumber();
            Uri photoUrl = firebaseUser.getPhotoUrl();

            try {
                // A null URL is tested first, so the getPath calls after it run only on a non-null
                // URL.
                if (photoUrl == null || (photoUrl.getPath() == null) || (photoUrl.getPath() == "") || photoUrl.getPath().isEmpty()) {
                    showUserProviderInfo();
                } else {
                    Picasso.get()
                            .load(photoUrl)
                            .into(profileImage, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((displayName != null) && (displayName != "") && (!displayName.isEmpty())) {
                nameText.setText(""+displayName);
            } else {
                showUserProviderInfo();
            }

            // Same email-then-phone rule as in the provider pass.
            if ((email != null) && (email != "") && (!email.isEmpty())) {
                emailText.setText(email + "");
            } else if ((phoneNumber != null) && (phoneNumber != "") && (!phoneNumber.isEmpty())) {
                emailText.setText(phoneNumber + "");
            } else {
                showUserProviderInfo();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View r = inflater.inflate(R.layout.fragment_settings, container, false);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        backButton = (ImageView) r.findViewById(R.id.back_btn);
        editNameButton = (ImageView) r.findViewById(R.id.name_edit);

        notificationButton = (RelativeLayout) r.findViewById(R.id.btn_notification);
        notificationCheckBox = (CheckBox) r.findViewById(R.id.checkbox);

        aboutButton = (LinearLayout) r.findViewById(R.id.btn_about);

        profileImage = (CircleImageView) r.findViewById(R.id.profile_image);
        nameText = (TextView) r.findViewById(R.id.name);
        emailText = (TextView) r.findViewById(R.id.email);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick2();
            }
        });

        editNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the name currently displayed to the host, which does the editing.
                listener.onNameEdit(""+nameText.getText().toString());
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileImageClick();
            }
        });

        // The stored flag, not the checkbox, is the source of truth. With the flag on, a tap
        // unchecks the box and stores off, and the next tap reverses both.
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean exists = NoteRepository.isNotificationOn();
                if (exists) {
                    notificationCheckBox.setChecked(false);
                } else {
                    notificationCheckBox.setChecked(true);
                }
                NoteRepository.setNotificationOn(!exists);
            }
        });

        // The checkbox starts from the stored flag, so it matches the setting before any tap.
        notificationCheckBox.setChecked(NoteRepository.isNotificationOn());

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAboutClick();
            }
        });

        // Fills the profile fields right away from the views just bound, without waiting for a
        // live data update.
        showUserInfo();

        return r;
    }

    /**
     * The host must implement SettingsListener; otherwise the ClassCastException is thrown again
     * with the context's description in its message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (SettingsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    public interface SettingsListener {
        void onProfileImageClick();
        void onAboutClick();
        void onNameEdit(String name);
        void onBackClick2();
    }
}
