/*
 * Shows the code entry screen for a phone number and verification id taken from the fragment
 * arguments. A six-character code, typed or filled in through the view model, is sent with that id
 * to the host. A 60-second countdown hides the resend button until it ends, and each resend
 * restarts it. Back and change-number taps go to the host; changing the number stops the countdown
 * first. Creating the fragment records a PostHog screen event.
 */
package app.login.ui;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.error.NoteRepository;
import app.recorder.util.CountdownFormatter;
import app.viewmodel.MainViewModel;

import androidx.lifecycle.Observer;

import com.goodiebag.pinview.Pinview;

import com.posthog.android.Properties;
import com.posthog.android.PostHog;

public class VerifyNumberFragment extends Fragment {

    public VerifyNumberCallbacks listener;

    public LinearLayout verifyButton;
    public Pinview pinView;
    public ImageView backButton;
    public TextView displayText,timerText,resendButton,changeNumberText;
    /**
     * Both are read from the arguments in onCreate and used later by the verify and resend taps.
     */
    public String mobileNumber,verificationId;
    public MainViewModel viewModel;
    /**
     * Replaced each time startCountdown runs, so only the most recent timer is kept and the
     * change-number tap cancels that one.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostHog analytics = PostHog.with(KothaApplication.instance);
        Properties properties = new Properties();
        String url = "VerifyNumberFragment";
        analytics.screen(url, properties, null);
        viewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);
        // A code posted to this LiveData is written straight into the pin view, so the field fills
        // without typing.
        // It lives with this screen and runs only while the screen is started, so its view exists.
        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String code) {
                pinView.setValue(code);
            }
        });
        // A code screen starts empty: the code read for a number before is not shown here.
        viewModel.setError("");
        // The arguments bundle must be set by whoever creates this fragment, or these calls throw.
        // A missing key gives null for these strings.
        mobileNumber = getArguments().getString("mobileNumber");
        verificationId = getArguments().getString("verificationId");
        int code = getArguments().getInt("verificationCode",0);

    }

    /**
     * Shows the timer and hides resend, then counts down 60000 ms in 1000 ms ticks, so the text
     * updates about once a second for a minute. When the countdown ends, onFinish swaps the two
     * views back.
     */
    public final void startCountdown() {
        timerText.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
        countDownTimer =new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                // l is the time left in milliseconds; the formatter turns it into the displayed
                // text.
                timerText.setText(""+ CountdownFormatter.formatTime(l));
            }

            @Override
            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String pincode=getArguments().getString("pinCode");
        View view = inflater.inflate(R.layout.fragment_verify_number, container, false);
        pinView = view.findViewById(R.id.pinViewId);
        verifyButton = view.findViewById(R.id.verify_btn);
        backButton = view.findViewById(R.id.back_btn);
        resendButton=view.findViewById(R.id.send_againId);
        changeNumberText=view.findViewById(R.id.change_number);
        timerText=view.findViewById(R.id.time_countId);
        displayText=view.findViewById(R.id.displayNumberId);

        // Called after the views are found, because the timer writes to timerText and
        // resendButton.
        startCountdown();

        String text = "Enter the 6-digit code sent to you at "+mobileNumber;
        Spannable word = new SpannableString(text);
        displayText.setText(word);
        // 38 is the length of the fixed prefix "Enter the 6-digit code sent to you at ", so the
        // colour span covers only the mobile number. Changing the prefix text means changing this
        // offset too.
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorText)), 38, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        displayText.setText(word);

        SpannableString s1 = new SpannableString("Change Number");
        s1.setSpan(new UnderlineSpan(),0,s1.length(),0);
        changeNumberText.setText(s1);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVerifyBack();
            }
        });

        pinView.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
            }
        });
        pinView.requestFocus();

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a value of exactly six characters is sent. Anything else, such as a
                // five-digit entry, shows a toast and calls nothing.
                if(pinView.getValue()!=null && pinView.getValue().length()==6)
                {
                    listener.onVerifyCode(verificationId,pinView.getValue());
                }else {
                    Toast.makeText(getActivity(), "Please enter pin number",Toast.LENGTH_SHORT).show();
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is asked to resend first; then the timer restarts from 60 seconds and
                // resend is hidden again.
                listener.onResendCode(mobileNumber);
               startCountdown();
            }
        });

        changeNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // cancel stops further ticks but does not call onFinish. onFinish is called
                    // directly so the timer is hidden and resend shown before the host changes the
                    // number.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                listener.onChangeNumber();
            }
        });

        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (VerifyNumberCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    /**
     * onVerifyCode receives the id from the arguments and a six-character code; onResendCode
     * receives the stored mobile number.
     */
    public interface VerifyNumberCallbacks {
        void onVerifyCode(String verificationId,String code);
        void onResendCode(String mobilenUmber);
        void onVerifyBack();
        void onChangeNumber();
    }
}
