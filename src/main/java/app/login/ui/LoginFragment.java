/*
 * Shows the login options screen and reports the chosen option to the host activity as a type
 * string. Each of the five buttons calls the same host method with a fixed value, so the host
 * decides which flow to open. The host is captured in onAttach, and creating the fragment records
 * a PostHog screen event.
 */
package app.login.ui;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.posthog.android.Properties;
import com.posthog.android.PostHog;

public class LoginFragment extends Fragment {

    public LoginOptionListener listener;

    /*
    * this is for show login option*/
    public LinearLayout facebookButton, googleButton, emailButton, phoneButton,signupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the email screen, this PostHog call has no try/catch, so any exception from it
        // propagates.
        PostHog analytics = PostHog.with(KothaApplication.instance);
        Properties properties = new Properties();
        String url = "LoginFragment";
        analytics.screen(url, properties, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        facebookButton = view.findViewById(R.id.facebook_btn);
        googleButton = view.findViewById(R.id.google_btn);
        emailButton = view.findViewById(R.id.email_btn);
        phoneButton = view.findViewById(R.id.phone_btn);
        signupButton=view.findViewById(R.id.singup_btn);
        // The type strings passed by these listeners are the only data the host receives, so
        // renaming one needs a matching change wherever the host compares them.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLoginTypeSelected("TYPE_FACEBOOK");
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLoginTypeSelected("TYPE_GOOGLE");
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLoginTypeSelected("TYPE_EMAIL");
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLoginTypeSelected("TYPE_PHONE");
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends TYPE_PHONE, the same value as the phone button, so the host gets identical
                // calls from both buttons.
                listener.onLoginTypeSelected("TYPE_PHONE");
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement LoginOptionListener fails this cast, and a new
            // ClassCastException naming the host is thrown.
            listener = (LoginOptionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    /**
     * Implemented by the host activity, which receives one of the fixed type strings for each tap.
     */
    public interface LoginOptionListener {
        void onLoginTypeSelected(String type);
    }
}
