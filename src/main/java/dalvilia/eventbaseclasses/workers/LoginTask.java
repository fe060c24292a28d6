/*
 * Logs a user in against the web service off the UI thread, then replaces the shown fragment
 * according to the result. It works in two modes, chosen by whether a login button was passed:
 * native, which drives a login form, and silent, which has no widgets. doInBackground first checks
 * the credentials, then fetches the user's contact data into a MeCard and stores it, the
 * credentials and the user type through User. It returns false if any step fails. The activity and
 * all widgets are held weakly, and onPostExecute does nothing if the activity has been collected.
 */
package dalvilia.eventbaseclasses.workers;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.api.WebAPI;
import dalvilia.eventbaseclasses.data.MeCard;
import dalvilia.eventbaseclasses.data.UserInformations;
import dalvilia.eventbaseclasses.fragments.BaseHomeFragment;
import dalvilia.eventbaseclasses.fragments.BaseLoginFragment;
import dalvilia.eventbaseclasses.fragments.BaseWebFragment;
import dalvilia.eventbaseclasses.security.Crypter;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;
import dalvilia.eventbaseclasses.utils.ClassUtils;
import dalvilia.eventbaseclasses.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public class LoginTask extends AsyncTask<String, Void, Boolean>
{
	private static final String TAG = "LoginTask";

	/**
	 * Fixed in the constructor: NATIVE when a login button is given, SILENT otherwise.
	 */
	private enum LoginType
	{
		NATIVE,
		SILENT
	}

	private final WeakReference<FragmentActivity> mActivity;
	private final WeakReference<ProgressBar> mLoadingProgressBar;
	private final WeakReference<Button> mLoginButton;
	private final WeakReference<EditText> mLoginEditText;
	private final WeakReference<EditText> mPasswordEditText;

	private final WeakReference<Button> mPasswordForgetButton;
	private final WeakReference<TextView> errorMessage;
	private final LoginType loginType;
	/**
	 * Set by the four-argument call and then overwritten by getIsValid with the server's "message"
	 * field; onPostExecute shows it or passes it on.
	 */
	private String serverMessage = null;
	/**
	 * Only the four-argument call sets this; in silent mode a non-null value sends the user back
	 * through the silent login URL instead of the home fragment.
	 */
	private String previousUrl = null;

	/**
	 * Silent-mode constructor: with no login button, no widget is touched.
	 */
	public LoginTask(FragmentActivity activity)
	{
		this(activity, null, null, null, null, null, null);
	}

	public LoginTask(FragmentActivity activity, ProgressBar loadingProgressBar, EditText loginEditText, EditText passwordEditText, Button loginButton, Button passwordForgetButton,
					 TextView errorMessage)
	{
		if (loginButton == null)
			loginType = LoginType.SILENT;
		else
			loginType = LoginType.NATIVE;

		this.mActivity = new WeakReference<>(activity);
		this.mLoadingProgressBar = new WeakReference<>(loadingProgressBar);
		this.mLoginButton = new WeakReference<>(loginButton);
		this.mLoginEditText = new WeakReference<>(loginEditText);
		this.mPasswordEditText = new WeakReference<>(passwordEditText);
		this.mPasswordForgetButton = new WeakReference<>(passwordForgetButton);
		this.errorMessage = new WeakReference<>(errorMessage);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		if (this.loginType == LoginType.NATIVE)
		{
			// In native mode the progress bar is read without a null check here and in
			// onPostExecute, so native callers must pass one.
			this.mLoadingProgressBar.get().setVisibility(View.VISIBLE);
			hideButtons();
			if (errorMessage.get() != null)
			{
				errorMessage.get().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each widget is checked on its own because any of them may be null or already collected.
	 */
	private void hideButtons()
	{
		if (this.mLoginButton.get() != null)
		{
			this.mLoginButton.get().setVisibility(View.INVISIBLE);
		}
		if (this.mPasswordForgetButton.get() != null)
		{
			this.mPasswordForgetButton.get().setVisibility(View.INVISIBLE);
		}
		if (this.mLoginEditText.get() != null)
		{
			this.mLoginEditText.get().setEnabled(false);
		}
		if (this.mPasswordEditText.get() != null)
		{
			this.mPasswordEditText.get().setEnabled(false);
		}
	}

	private void showButtons()
	{
		if (this.mLoginButton.get() != null)
		{
			this.mLoginButton.get().setVisibility(View.VISIBLE);
		}

		if (this.mPasswordForgetButton.get() != null)
		{
			this.mPasswordForgetButton.get().setVisibility(View.VISIBLE);
		}

		if (this.mLoginEditText.get() != null)
		{
			this.mLoginEditText.get().setEnabled(true);
		}

		if (this.mPasswordEditText.get() != null)
		{
			this.mPasswordEditText.get().setEnabled(true);
		}
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		String username = null;
		String passwordEncoded = null;
		// Two values are a plain username and password, joined as "user|password" before encoding,
		// e.g. "ann" and "pw" give encode("ann|pw"). Four values carry already-encoded credentials
		// plus a server message and a previous URL.
		if (params.length == 2)
		{
			username = params[0];
			passwordEncoded = Crypter.encode(String.format("%s|%s", username, params[1]));
		}
		else if (params.length == 4)
		{
			username = params[0];
			passwordEncoded = params[1];
			serverMessage = params[2];
			previousUrl = params[3];
		}
		else
			return false;

		// The contact service is only called once the credentials are accepted.
		boolean isValid = getIsValid(passwordEncoded);
		Log.d(TAG, "isValid " + isValid);
		if (isValid == false)
			return false;

		MeCard card = getUserInformations(username, passwordEncoded);

		if (card == null)
			return false;

		// Boolean.valueOf yields true only for "true" in any case, so a missing or other nfc value
		// stores false.
		if (this.mActivity.get() != null)
			User.setShowLeads(this.mActivity.get(), Boolean.valueOf(card.getNfc()));

		return true;
	}

	/**
	 * Get if the entered login and password were correct.
	 */
	private boolean getIsValid(String isValidEnc)
	{
		HashMap<String, String> parameters = new HashMap<>(1);
		parameters.put("data", isValidEnc);

		// One response supplies both the message and the validity flag.
		String response = WebAPI.connectToWebservice(Website.getGetIsValidUrl(), parameters);

		// Get server message.
		serverMessage = WebUtils.getFieldFromTag(response, "message");

		// A missing or non-"true" value counts as invalid, since Boolean.valueOf returns false for
		// it.
		return Boolean.valueOf(WebUtils.getFieldFromTag(response, "value"));
	}

	/**
	 * Sends the Firebase instance token with the person uid, both encoded. The response is
	 * ignored, and an IllegalStateException is only printed, so this never changes the login
	 * result.
	 */
	private void sendTokenUserId(String uid_person)
	{
		HashMap<String, String> parameters = new HashMap<>(2);
		parameters.put("uid_person", Crypter.encode(uid_person));

		try
		{
			parameters.put("token", Crypter.encode(FirebaseInstanceId.getInstance().getToken()));

			WebAPI.connectToWebservice(Website.getTokenUserIdUrl(), parameters);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get user informations like name, last name, email, etc from the
	 * authentication webservice.<br/>
	 * This function also gets the right associated to this user.
	 *
	 * @return the MeCard object containing the user's informations, or null if
	 * an error occurred.
	 */
	private MeCard getUserInformations(String login, String encodedLogin)
	{
		HashMap<String, String> parameters = new HashMap<>(1);
		parameters.put("username", Crypter.encode(login));

		String userInformationsWebserviceResponse = WebAPI.connectToWebservice(Website.getUserContactUrl(), parameters);
		// A null response makes doInBackground return false.
		if (userInformationsWebserviceResponse == null)
			return null;

		String lastName = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "lastName"));
		String firstName = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "firstName"));
		// Builds the full name as "first last".
		String fullName = String.format("%s %s", firstName, lastName);
		String phone = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "phoneNumber"));
		String emailAddress = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "eMail"));
		String title = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "position"));
		String company = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "organisation"));
		String website = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "website"));
		String street = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "street"));
		String city = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "city"));
		String region = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "region"));
		String postcode = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "postalCode"));
		String country = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "country"));
		String nfc = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "nfc"));
		String uid_person = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "uid_person"));

		MeCard result = new MeCard(lastName, firstName, fullName, phone, emailAddress, title, company, website, street, city, region, postcode, country, nfc, uid_person);

		if (Settings.useFirebaseAnalytics() == true)
		{
			sendTokenUserId(uid_person);
		}

		if (this.mActivity.get() != null)
		{
			User.setMecard(this.mActivity.get(), result);

			// We also save the user credentials.
			try
			{
				// Credentials are URL-encoded as UTF-8 before storing; the catch block stores them
				// unencoded instead.
				User.setUserInformations(this.mActivity.get(), new UserInformations(URLEncoder.encode(encodedLogin, "UTF-8"), login, uid_person));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				User.setUserInformations(this.mActivity.get(), new UserInformations(encodedLogin, login, uid_person));
			}
		}

		// The user type is read after the MeCard and credentials are saved, so a rejected user
		// type fails the login while those values stay stored.
		String userType = Crypter.decode(WebUtils.getFieldFromTag(userInformationsWebserviceResponse, "userType"));

		// If the activity has been collected, the user type is never checked and the card is still
		// returned.
		if (this.mActivity.get() != null && !User.setUserType(this.mActivity.get(), userType))
			return null;

		return result;
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		super.onPostExecute(result);

		FragmentActivity activity = this.mActivity.get();
		if (activity == null)
			// reference was garbage collected
			return;

		if (loginType == LoginType.NATIVE)
		{
			mLoadingProgressBar.get().setVisibility(View.GONE);
			showButtons();

			if (result)
			{
				// Clears the back stack before switching, so navigating back cannot return to the
				// login screen.
				if (activity instanceof NavigationActivity)
					((NavigationActivity) activity).clearBackPages();

				Toast.makeText(activity, activity.getString(R.string.connected_message), Toast.LENGTH_LONG).show();

				// The web fragment is built reflectively by calling the static getInstance of the
				// class configured in Classes.
				switchTo(activity, (BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance"));
			}
			else
			{
				// Order of choices: no server message shows the generic incorrect-password toast;
				// a message with no error view shows it as a toast; otherwise it goes into the
				// error view.
				if (serverMessage == null || serverMessage.length() == 0)
				{
					Toast.makeText(activity, activity.getString(R.string.user_password_incorrect), Toast.LENGTH_LONG).show();
				}
				else if (errorMessage.get() == null)
				{
					Toast.makeText(activity, serverMessage, Toast.LENGTH_LONG).show();
				}
				else
				{
					errorMessage.get().setVisibility(View.VISIBLE);
					errorMessage.get().setText(serverMessage);
				}
			}
		}
		else if (loginType == LoginType.SILENT)
		{
			if (this.mActivity.get() == null)
				return;

			if (result)
			{
				if (previousUrl == null)
					switchTo(activity, (BaseHomeFragment) ClassUtils.launchMethod(Classes.getHomeFragmentClass(), "getInstance"));
				else
				{
					// Builds "<silent login URL>?lpec=<stored encoded
					// user>&ReturnUrl=<previousUrl>", with previousUrl inserted as given.
					switchTo(activity, (BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", "RawPage", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(),
							User.getInformations(mActivity.get()).getUserEncoded(), previousUrl)));
				}
			}
			else
			{
				// If the user isn't logged in, we clear all settings.
				if (activity instanceof NavigationActivity)
					((NavigationActivity) activity).clearBackPages();

				// A failed silent login wipes the cache and all settings before showing the
				// disconnected message and the login fragment.
				Settings.clearCache(this.mActivity.get());
				Settings.clearAllSettings(this.mActivity.get());

				Toast.makeText(this.mActivity.get(), this.mActivity.get().getString(R.string.disconnected_message), Toast.LENGTH_LONG).show();

				if (serverMessage != null && serverMessage.length() != 0)
				{
					// The server message is handed to the login fragment's getInstance so that
					// fragment can display it.
					switchTo(activity, (BaseLoginFragment) ClassUtils.launchMethod(Classes.getLoginFragmentClass(), "getInstance", serverMessage));
				}
				else
				{
					switchTo(activity, (BaseLoginFragment) ClassUtils.launchMethod(Classes.getLoginFragmentClass(), "getInstance"));
				}
			}
		}
	}

	/**
	 * A NavigationActivity replaces the fragment through its own stack. Any other activity has
	 * each fragment in frame_layout removed one at a time, and executePendingTransactions runs
	 * after every removal so findFragmentById sees it and the loop ends. The new fragment is then
	 * added. commitAllowingStateLoss keeps the commit from throwing when the activity state has
	 * already been saved.
	 */
	private void switchTo(FragmentActivity activity, Fragment fragment)
	{
		if (activity instanceof NavigationActivity)
		{
			((NavigationActivity) activity).removePreviousFragmentAndPush(fragment);
		}
		else
		{
			while (activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null)
			{
				activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).commitAllowingStateLoss();
				activity.getSupportFragmentManager().executePendingTransactions();
			}
			activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commitAllowingStateLoss();
			activity.getSupportFragmentManager().executePendingTransactions();

		}
	}
}
