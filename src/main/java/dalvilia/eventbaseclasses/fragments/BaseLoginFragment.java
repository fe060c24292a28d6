package dalvilia.eventbaseclasses.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.data.UserInformations;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.workers.LoginTask;

/**
 * Base Login fragment.
 */
public class BaseLoginFragment extends NativeFragment {
    private static final String TAG = "BaseLoginFragment";

    /**
     * Key for an optional message shown above the form, e.g. after a logout.
     */
    private static final String SERVER_MESSAGE_KEY = "server_message";

    private TextInputEditText mLoginField;
    private TextInputEditText mPasswordField;
    private ProgressBar mLoadingProgressBar;
    private TextView mServerMessageText;
    private Button mLoginButton;
    private Button mPasswordForgetButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate fragment
        mRootView = inflater.inflate(R.layout.login_layout, container, false);

        // Views are bound here, before onActivityCreated adds listeners to them. A subclass
        // overriding initVars must still assign every field used later.
        initVars();

        return mRootView;
    }

    protected void initVars() {
        // Init UI Vars
        mLoginField = mRootView.findViewById(R.id.login_field);
        mPasswordField = mRootView.findViewById(R.id.password_field);
        mLoadingProgressBar = mRootView.findViewById(R.id.login_loading);
        mServerMessageText = mRootView.findViewById(R.id.server_message_text);
        mLoginButton = mRootView.findViewById(R.id.login_button);
        mPasswordForgetButton = mRootView.findViewById(R.id.password_forget_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initText();
        // Must run after initText. The login watcher hides the server message on any text change,
        // so prefilling the username after the watcher is attached would hide the message at once.
        initButtonListener();
    }

    // Set default texts to views
    private void initText() {
        // Hidden by default; it is shown only when a message argument is present.
        mServerMessageText.setVisibility(View.GONE);

        // Get server message if available (logout) and display it
        if(getArguments() != null) {
            String serverMessage = getArguments().getString(SERVER_MESSAGE_KEY);

            if(serverMessage != null) {
                mServerMessageText.setText(serverMessage);
                mServerMessageText.setVisibility(View.VISIBLE);
            }
        }

        // If username already available set it into the login field.
        // User do not need to enter it again if there is a failed attempt.
        UserInformations userInformations = User.getInformations(getActivity());
        mLoginField.setText(userInformations.getUsername());

        // Set buttons enable or disable.
        updateButtonsStatus();
    }

    // Function to update UI (enable or disable buttons) depending on the entered login data
    private void updateButtonsStatus() {
        // On both branches the login button is enabled only when both fields are non-empty. The
        // untrimmed length is used, so a field with only spaces counts as filled.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Only API buildversion >= 21!
            if(mLoginField.length() == 0 || mPasswordField.length() == 0) {
                // Disable button
                mLoginButton.setEnabled(false);
            } else {
                // Enable button
                mLoginButton.setEnabled(true);
            }
        } else {
            // Set other colors for button
            // Backgrounds need to be set via color resources
            if(mPasswordForgetButton.getBackground() != null) {
                // The forgot-password background is reset on every update, and only if the button
                // has a background at all.
                mPasswordForgetButton.setBackgroundResource(R.color.colorButton);
            }
            if(mLoginField.length() == 0 || mPasswordField.length() == 0) {
                // Disable button
                mLoginButton.setEnabled(false);

                if(mLoginButton.getBackground() != null) {
                    mLoginButton.setBackgroundResource(R.color.colorButtonDisabled);
                }
            } else {
                // Enable button
                mLoginButton.setEnabled(true);

                if(mLoginButton.getBackground() != null) {
                    mLoginButton.setBackgroundResource(R.color.colorButton);
                }
            }
        }
    }

    private void initButtonListener() {
        // Set the button listeners
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field holding only spaces passes the button check
                // but is rejected here.
                final String login = mLoginField.getText().toString().trim();
                final String password = mPasswordField.getText().toString().trim();
                boolean error = false;

                // Both fields are checked before returning, so each empty field shows its own
                // error.
                if(login.isEmpty()) {
                    error = true;
                    mLoginField.setError(getString(R.string.empty_login));
                }

                if(password.isEmpty()) {
                    error = true;
                    mPasswordField.setError(getString(R.string.empty_password));
                }

                if(error)
                    return;

                NavigationActivity.hideKeyboard(getActivity());

                // Start the Login AsyncTask
                if(Settings.hasNetworkConnection(getActivity())) {
                    // Runs on the thread pool executor, so it does not queue behind other
                    // AsyncTasks on the default serial executor. The task receives the views it
                    // updates.
                    new LoginTask(getActivity(), mLoadingProgressBar, mLoginField, mPasswordField,
                            mLoginButton, mPasswordForgetButton, mServerMessageText).
                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, login, password);
                } else {
                    Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        mPasswordForgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed login is stored before switching screens. An empty field stores an
                // empty string.
                Settings.setTempUsername(mLoginField.getText().toString().trim());
                switchTo("PasswordForgot");
            }
        });

        // Set Button to accept keyboard when user is finished to type password
        mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Call button press
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    // Check if button is enabled. Otherwise an empty username/pw would be send
                    if(mLoginButton.isEnabled()) {
                        // performClick runs the same validation and network check as a tap.
                        mLoginButton.performClick();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // Catch the inputs from the user
        mLoginField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove the old server message if user enters another login
                mServerMessageText.setVisibility(View.GONE);

                // If any text is set by the app remove it so it does not disturb when the user types in
                mLoginField.setError(null);

                // update the button states
                updateButtonsStatus();
            }
        });

        mPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Unlike the login watcher, this one leaves the server message visible.
            @Override
            public void afterTextChanged(Editable s) {
                // If any text is set by the app remove it so it does not disturb when the user types in
                mPasswordField.setError(null);

                // update the button states
                updateButtonsStatus();
            }
        });
    }

    /**
     * A null message returns the fragment without arguments, so the message view stays hidden.
     */
    public static BaseLoginFragment getInstance(String serverMessage) {
        Bundle bundle = new Bundle();
        BaseLoginFragment fragment = getInstance();
        if(serverMessage == null)
            return fragment;

        bundle.putString(SERVER_MESSAGE_KEY, serverMessage);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static BaseLoginFragment getInstance() {
        return getInstance(new BaseLoginFragment());
    }

    public static BaseLoginFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseLoginFragment(), icon_menu_res, text_menu_res);
    }

    /**
     * Same rules as the one-argument factory, applied to a styled instance.
     */
    public static BaseLoginFragment getInstance(String serverMessage, int icon_menu_res, int text_menu_res) {
        Bundle bundle = new Bundle();
        BaseLoginFragment fragment = getInstance(icon_menu_res, text_menu_res);

        if(serverMessage == null)
            return fragment;

        bundle.putString(SERVER_MESSAGE_KEY, serverMessage);
        fragment.setArguments(bundle);

        return fragment;
    }
}
