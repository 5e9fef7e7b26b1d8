/*
 * Shows the about screen from its layout, records a PostHog screen view when the fragment is
 * created, and passes taps on the back button to the host. onAttach casts the host context to
 * OnBackClickListener, so the fragment can only be attached to a host that implements it; any
 * other host fails with a ClassCastException.
 */
package app.notes.details;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.posthog.android.PostHog;
import com.posthog.android.Properties;

public class AboutFragment extends Fragment {

    public ImageView backButton;
    public OnBackClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen event goes through the application instance, not this fragment's context, and
        // carries an empty Properties object.
        PostHog.with(KothaApplication.instance).screen("AboutFragment", new Properties(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is set in onAttach; a click before that would find it null.
                listener.onBackClicked();
            }
        });

        return view;
    }

    // Define an interface to handle click events
    public interface OnBackClickListener {
        void onBackClicked();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is the check: a host that lacks the interface throws here, and the
            // exception is rethrown with the context's description in its message.
            listener = (OnBackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnImageClickListener");
        }
    }
}
