/*
 * Shows the phone number screen. The send button checks the length of the typed number and passes
 * it to the host, and the back button asks the host to go back. The host activity is cast to the
 * callback interface in onAttach, and creating the fragment records a PostHog screen event.
 */
package app.login.ui;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.posthog.android.Properties;
import com.posthog.android.PostHog;

public class PhoneLoginFragment extends Fragment {

    public PhoneLoginCallbacks listener;

    public EditText phoneField;
    public LinearLayout sendOtpButton;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostHog analytics = PostHog.with(KothaApplication.instance);
        Properties properties = new Properties();
        String url = "PhoneLoginFragment";
        analytics.screen(url, properties, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_login, container, false);
        sendOtpButton = view.findViewById(R.id.sendOTP_buttonId);
        phoneField = view.findViewById(R.id.enter_PhoneNoId);
        backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBackClick();
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneField.getText().toString();
                // Only the length is checked, and nine characters or fewer are rejected. For
                // example, "123456789" gets the field error, while any ten-character entry, digits
                // or not, goes to the host.
                if (phone == null || phone.length()<=9) {
                    phoneField.setError("Enter validate phone number");
                } else {
                    // Unlike the email screen, this screen leaves the keyboard open.
                    listener.onPhoneSubmitted(phone);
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
            // PhoneLoginCallbacks.
            listener = (PhoneLoginCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    /**
     * onPhoneSubmitted receives the raw field text, at least ten characters long.
     */
    public interface PhoneLoginCallbacks {
        void onPhoneSubmitted(String phone);

        void onBackClick();
    }
}
