/*
 * Shows a navigation panel with the signed-in user's name, email or phone and photo from Firebase
 * Auth, a list of folders from the shared MainViewModel, and buttons that hand every action to the
 * hosting activity through NavListener. onAttach takes the host as the listener, onCreate obtains
 * the view model, and onCreateView binds the views, wires the clicks and fills the list and
 * profile once. onViewCreated then observes LiveData: each folder emission replaces notes and
 * rebuilds the list, and each text or Uri emission rereads the profile. The views must be bound
 * before showNotes or loadProfile run, because both write straight into these fields.
 */
package app.notes.details;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import app.error.NoteRepository;
import app.model.folder.Folder;
import app.notes.adapter.FolderListAdapter;
import app.viewmodel.MainViewModel;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NavFragment extends Fragment {

    /**
     * Replaced as a whole by each folder emission in onViewCreated, then rendered by showNotes; it
     * starts empty, so the empty message shows until the first emission.
     */
    public List<Folder> notes = new ArrayList<>();

    /**
     * Set in onAttach from the host context, and used by every click handler and folder tap.
     */
    public NavListener listener;
    public TextView emailText;
    public TextView nameText;
    public CircleImageView profileImage;

    public RecyclerView recyclerView;
    public ImageView addFolderButton;
    public RelativeLayout profileLayout;
    public LinearLayout fullLayout;
    public LinearLayout myNotesButton;
    public LinearLayout shareWithMeButton;
    public LinearLayout logoutButton;
    public LinearLayout settingsButton;
    public TextView emptyMsgText;
    /**
     * Rebuilt from the current notes on each showNotes call rather than updated in place.
     */
    public FolderListAdapter adapter;

    public RecyclerView.LayoutManager layoutManager;
    public MainViewModel notesViewModel;

    /**
     * Walks every linked provider profile of the current user and writes each non-empty value into
     * the views, so when several providers have a value the last one in getProviderData wins.
     * Empty values leave the view as it was, and a phone number is shown only when that profile's
     * email is empty.
     */
    public void loadProviderProfile(){
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            for (UserInfo profile : firebaseUser.getProviderData()) {
                String providerId = profile.getProviderId();
                String uid = profile.getUid();
                String name = profile.getDisplayName();
                String email = profile.getEmail();
                String phone = profile.getPhoneNumber();
                Uri profilePhotoUri = profile.getPhotoUrl();
                try {
                    // A null photo Uri makes getPath throw, which the catch below absorbs, so that
                    // provider's photo is skipped and the loop goes on.
                    if (profilePhotoUri.getPath() == null || profilePhotoUri.getPath() == ""||profilePhotoUri.getPath().isEmpty()) {
                        // no photo for this provider
                    } else {
                        Picasso.get().load(profilePhotoUri).into(profileImage, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (name == null || name == ""||name.isEmpty()) {
                } else {
                    nameText.setText("" + name);
                }
                if (email == null || email == ""||email.isEmpty()) {
                    if (phone == null || phone == ""||phone.isEmpty()) {
                    } else {
                        emailText.setText(phone + "");
                    }
                } else {
                    emailText.setText(email + "");
                }
            }
        }
    }

    /**
     * Prefers the account-level profile and calls loadProviderProfile for each missing piece: the
     * photo, the name, or both email and phone. This can run up to three times per call. The order
     * matters: the fallback for the photo runs first, then a present account name or email
     * overwrites what it wrote. For example, with name "A", no photo and only a phone "123", the
     * provider pass fills everything, then the name becomes "A" and the second line shows "123".
     */
    public void loadProfile(){
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
                String uid = firebaseUser.getUid();
                boolean emailVerified = firebaseUser.isEmailVerified();
                String name = firebaseUser.getDisplayName();
                String email = firebaseUser.getEmail();
                String phone = firebaseUser.getPhoneNumber();
                Uri profilePhotoUri = firebaseUser.getPhotoUrl();

                try {
                    // As in loadProviderProfile, a null Uri throws here and is caught, so the
                    // provider fallback for the photo is not reached in that case.
                    if (profilePhotoUri.getPath() == null || profilePhotoUri.getPath() == ""||profilePhotoUri.getPath().isEmpty()) {
                        loadProviderProfile();
                    } else {
                        Picasso.get().load(profilePhotoUri).into(profileImage, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (name == null || name == ""||name.isEmpty()) {
                    loadProviderProfile();
                } else {
                    nameText.setText("" + name);
                }
                if (email == null || email == ""||email.isEmpty()) {
                    if (phone == null || phone == ""||phone.isEmpty()) {
                        loadProviderProfile();
                    } else {
                        emailText.setText(phone + "");
                    }
                } else {
                    emailText.setText(email + "");
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before any view exists, because onViewCreated observes its LiveData.
        notesViewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);

        // Records a screen view named "NavFragment" with PostHog, with no extra properties.
        PostHog.with(KothaApplication.instance).screen("NavFragment", new Properties(), null);
    }


    /**
     * Both a null and an empty list show the empty message and hide the list. Otherwise a fresh
     * adapter and layout manager are attached, so every folder emission redraws the whole list.
     */
    public final void showNotes() {

        if (notes != null && notes.size() > 0) {

            emptyMsgText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new FolderListAdapter(getContext(), notes, new FolderListAdapter.FolderSelectListener() {
                @Override
                public void onFolderSelected(Folder folder) {
                    Log.d("FUCK", "Fuck::" + folder.name);
                    // A tap on a folder row is passed to the host.
                    listener.onFolderClicked(folder);
                }
            });
            layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } else {
            emptyMsgText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_nav, container, false);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        recyclerView = view.findViewById(R.id.recycler_view);
        addFolderButton = view.findViewById(R.id.add_folder);
        profileLayout = view.findViewById(R.id.profile);
        fullLayout = view.findViewById(R.id.full_layout);
        myNotesButton = view.findViewById(R.id.my_notes_btn);
        shareWithMeButton = view.findViewById(R.id.share_with_me_btn);
        logoutButton = view.findViewById(R.id.logout_btn);
        settingsButton = view.findViewById(R.id.settings_btn);
        profileImage = view.findViewById(R.id.profile_image);
        emptyMsgText = view.findViewById(R.id.empty_msg_tv);
        nameText = view.findViewById(R.id.name);
        emailText = view.findViewById(R.id.email);
        // Each button only delegates to the host listener; this fragment keeps no navigation logic
        // of its own.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.logout();
            }
        });

        shareWithMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareWithMe();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openSettings();
            }
        });

        // Tapping the profile area opens the same settings screen as the settings button.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openSettings();
            }
        });

        myNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openMyNotes();
            }
        });

        fullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openFullLayout();
            }
        });

        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddFolder();
            }
        });

        // Runs after all views are bound, since both methods write into them.
        showNotes();
        loadProfile();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement NavListener; otherwise the cast fails and is
            // rethrown with a message naming the context.
            listener = (NavListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnImageClickListener");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        // Bound to the view lifecycle, so updates stop when the view is destroyed. The raw
        // Observer casts each value to a list of folders.
        notesViewModel.getFoldersLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                List<Folder> l = (List<Folder>) o;
                notes = l;
                showNotes();
            }
        });
        // A name or photo changed in the settings shows here too.
        notesViewModel.getTextLiveData().observe(getViewLifecycleOwner(), text -> loadProfile());
        // Both observers ignore the value they receive and reread the whole profile from
        // FirebaseAuth.
        notesViewModel.getUriLiveData().observe(getViewLifecycleOwner(), uri -> loadProfile());
    }

    /**
     * Callbacks the hosting activity supplies: one for folder taps and one for each button or
     * tappable area of the panel.
     */
    public interface NavListener {
        void onFolderClicked(Folder folder);
        void openSettings();
        void openMyNotes();
        void openFullLayout();
        void onAddFolder();
        void onShareWithMe();
        void logout();
    }
}
