/*
 * Shows the email login screen and passes the entered address to the host activity. The activity
 * is captured as the callback when the fragment attaches, so onAttach runs before any button can
 * be tapped. The back button and the login button each call one of the callback's two methods, and
 * opening the screen records a PostHog screen event.
 */
package app.login.ui;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.posthog.android.Properties;
import com.posthog.android.PostHog;

public class EmailLoginFragment extends Fragment {

    public EmailLoginCallbacks listener;

    public EditText emailField;
    public LinearLayout loginButton;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the PostHog call is printed and swallowed, so setup carries on.
        try {
            PostHog analytics = PostHog.with(KothaApplication.instance);
            Properties properties = new Properties();
            String url = "EmailLoginFragment";
            analytics.screen(url, properties, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_login, container, false);
        emailField = view.findViewById(R.id.email);
        loginButton = view.findViewById(R.id.login_button);
        backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBackClick3();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                // An empty field gets an error and nothing is called. Any non-empty text goes to
                // the host, including text made only of spaces, because it is not trimmed.
                if (email == null || email == "" || email.isEmpty()) {
                    emailField.setError("Enter Email!");
                } else {
                    listener.onEmailSubmitted(email);
                    // The keyboard is hidden only after the host has been handed the address.
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement EmailLoginCallbacks fails this cast, and the
            // exception is rethrown with the host's description in the message.
            listener = (EmailLoginCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    /**
     * Implemented by the host activity. onEmailSubmitted receives the field's non-empty text, and
     * onBackClick3 is called by the back button.
     */
    public interface EmailLoginCallbacks {
        void onEmailSubmitted(String email);

        void onBackClick3();
    }
}
