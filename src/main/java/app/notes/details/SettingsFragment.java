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

import c.q.t;

import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import e.f.d.l.FirebaseUser;
import e.f.d.l.UserInfo;
import e.f.d.l.i0.c0;
import e.f.d.l.i0.y;
import e.h.a.f0;
import e.h.a.z;
import e.i.b.u;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment {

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

        z.b(KothaApplication.appContext)
                .b("SettingsFragment",new f0(), null);

        viewModel = NoteRepository.getViewModelProvider(J0()).a(MainViewModel.class);

        // A new Uri or new text re-reads the signed-in user and redraws the name, email and photo.
        // Failures are printed and dropped, so one failed refresh does not crash the screen.
        viewModel.getUriLiveData().a(new t<Uri>() {
            @Override
            public void a(Uri uri) {
                try {
                    showUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        viewModel.getTextLiveData().a(new t<String>() {
            @Override
            public void a(String text) {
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
     * Fills the header from each sign-in provider in turn. Later providers overwrite earlier ones,
     * so the last one with a value wins. With no signed-in user, the views stay as they are.
     */
    public void showUserProviderInfo() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.a();

        if (firebaseUser == null) return;

        for (UserInfo info: ((c0) firebaseUser).f) {
            String userProvider = info.j();
            String providerUid = info.g();
            String displayName = info.h();
            String email = info.c();
            String phoneNumber = info.i();
            Uri photoUrl = info.b();

            try {
                // A null photo Uri throws here and is caught, leaving the current image in place.
                if ((photoUrl.getPath() != null) && (photoUrl.getPath() != "") && !photoUrl.getPath().isEmpty()) {
                    u.a()
                            .a(photoUrl)
                            .a(profileImage, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((displayName != null) && (displayName != "") && (!displayName.isEmpty())) {
                nameText.setText(""+displayName);
            }

            // Email is preferred over phone number. A provider with neither leaves the text
            // unchanged.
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
     * Prefers values on the account itself and falls back to the provider entries when the photo,
     * name or contact is empty. Each fallback runs the whole provider pass, which can also replace
     * a name or email already set here. This can run up to three times.
     */
    public void showUserInfo() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.a();

        if (firebaseUser != null) {
            // Name, email address, and profile photo Url
            y mUser = ((c0)firebaseUser).c_4;
            String providerUid = mUser.b;
            boolean isEmailVerified = mUser.i;

            String displayName = mUser.d;
            String email = mUser.g;
            String phoneNumber = mUser.h;
            Uri photoUrl = firebaseUser.b();

            try {
                if ((photoUrl.getPath() == null) || (photoUrl.getPath() == "") || photoUrl.getPath().isEmpty()) {
                    showUserProviderInfo();
                } else {
                    u.a()
                            .a(photoUrl)
                            .a(profileImage, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((displayName != null) && (displayName != "") && (!displayName.isEmpty())) {
                nameText.setText(""+displayName);
            } else {
                showUserProviderInfo();
            }

            // Email wins over phone number. Providers are consulted only when both are empty.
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
        FirebaseUser firebaseUser = mAuth.a();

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
                listener.onNameEdit(""+nameText.getText().toString());
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileImageClick();
            }
        });

        // Reads the stored setting, shows the opposite on the checkbox, then stores that opposite,
        // so the box and the stored value stay in step.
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

        // The initial checkbox state comes from the stored setting, not from the layout.
        notificationCheckBox.setChecked(NoteRepository.isNotificationOn());

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAboutClick();
            }
        });

        // Runs last because it writes into profileImage, nameText and emailText, which are bound
        // only above.
        showUserInfo();

        return r;
    }

    /**
     * The host Activity must implement SettingsListener, or attachment fails with a
     * ClassCastException.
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

    /**
     * Implemented by the host Activity. onNameEdit receives the name currently shown.
     */
    public interface SettingsListener {
        void onProfileImageClick();
        void onAboutClick();
        void onNameEdit(String name);
        void onBackClick2();
    }
}
