package dalvilia.eventbaseclasses.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.api.WebAPI;
import dalvilia.eventbaseclasses.fragments.BaseNotificationsFragment;
import dalvilia.eventbaseclasses.fragments.BaseWebFragment;
import dalvilia.eventbaseclasses.fragments.NativeFragment;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.Permissions;
import dalvilia.eventbaseclasses.settings.VersionManager;
import dalvilia.eventbaseclasses.utils.ClassUtils;
import dalvilia.eventbaseclasses.utils.FontChangeCrawler;

import java.util.LinkedList;

/**
 * The base class for the main activity of the application.
 */
public class NavigationActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

  private static final String TAG = "NavigationActivity";
  /**
   * Intent extra keys read in onCreate. SWITCHTO_PAGENAME_FIELD picks the dialog to show ("Chat",
   * "Appointment" or "MyNotifications"); any other value shows no dialog.
   */
  public static final String SWITCHTO_PAGENAME_FIELD = "switchto_pagename";
  public static final String APPOINTMENT_UID_FIELD = "appointment_uid";
  public static final String APPOINTMENT_TYPE_UID_FIELD = "appointment_type";
  public static final String NOTIFICATION_MESSAGE_FIELD = "notification_message";
  public static final String GROUP_UID_FIELD = "group_uid";
  public static final String PERSON_UID_FIELD = "person_uid";

  /**
   * The navigation icon menu item, set when the TEXT_AND_ICON_RIGHT style inflates the navigation menu.
   */
  protected MenuItem currentNavigationIcon;
  /**
   * Updated only at the end of setTitleBarStyle. setTitle and onCreateOptionsMenu branch on it.
   */
  protected TitleBarStyle currentBarStyle = TitleBarStyle.DEFAULT;

  /**
   * Set the tint color of the navigation view item icons.
   * @param color The color resource id.
   */
  protected void setIconNavigationColor(int color) {
    NavigationView navView = findViewById(R.id.nav_view);
    // The argument is a color resource id and is resolved through getColor here, so a raw color
    // value passed in would be read as an id.
    navView.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(color)));
  }

  /**
   * Set the tint of the navigation view item icons.
   * @param colorStateList The colors of the icons.
   */
  protected void setIconNavigationColor(ColorStateList colorStateList) {
    NavigationView navView = findViewById(R.id.nav_view);
    navView.setItemIconTintList(colorStateList);
  }

  /**
   * Whether the colored navigation layout is used.
   */
  protected boolean isSectionColored = false;

  /**
   * Use the colored navigation layout instead of the default one.
   * It is read in onCreate, so it has to be set before.
   */
  protected void setColoredDrawer(boolean isSectionColored) {
    this.isSectionColored = isSectionColored;
  }

  public TitleBarStyle getTitleBarStyle() {
    return currentBarStyle;
  }

  protected void setTitleBarStyle(TitleBarStyle style) {
    // The toolbar is registered as the support action bar again on every call, so the display
    // options below apply to it.
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    // Without an action bar this returns before currentBarStyle changes, so the previous style
    // stays in effect.
    if (actionBar == null) {
      return;
    }

    // Display Title and icons
    switch (style) {
      case DEFAULT:
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        break;

      case ICON_MIDDLE:
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setCustomView(R.layout.appbar_icon_middle_layout);
        break;

      case TEXT_AND_ICON_RIGHT:
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setCustomView(R.layout.appbar_layout_text_right);
        break;

      case USER_CUSTOM:
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_HOME_AS_UP);
        // The custom slot is enabled but left empty; the subclass supplies its own view.
        actionBar.setCustomView(null);
        break;
    }

    // Keep the hamburger button
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // The toggle puts the hamburger back on the toolbar that was just set, and syncState matches
    // the icon to the drawer's open or closed state.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();
    currentBarStyle = style;
  }

  /**
   * Init the drawer layout.
   * It mainly removes any previous header and inflates a custom menu.
   * @param menuResource The Menu resource id. 0 if you don't want to use any menu.
   * @param headerResource The Header resource id. 0 if you don't want to use any header.
   */
  protected void init(int menuResource, int headerResource) {
    // If the layout has no nav_view, neither the menu nor the header is touched.
    NavigationView navView = findViewById(R.id.nav_view);
    if (navView == null) {
      Log.w(TAG, "navigation view not found, cannot set the menu");
      return;
    }
    Menu menu = navView.getMenu();
    // The menu is cleared before inflating, so calling init again replaces the pages instead of
    // appending to them.
    menu.clear(); // Clear pages: remove old list
    // Add pages
    if (menuResource != 0) {
      navView.inflateMenu(menuResource);
    }

    // Clear header
    for (int i = navView.getHeaderCount() - 1; i >= 0; i--) {
      navView.removeHeaderView(navView.getHeaderView(i));
    }
    // Add header
    if(headerResource != 0) {
      navView.inflateHeaderView(headerResource);
    }
  }

  /**
   * After removePreviousFragmentAndPush, at most one of nativeFragment and webFragment is
   * non-null. Both are null for any other fragment type.
   */
  protected NativeFragment nativeFragment;

  protected BaseWebFragment webFragment;

// The list of back pages, represented by the navigation view menu id.
  protected final static LinkedList<Integer> pagesId = new LinkedList<>();

  @Override
  public void setContentView(View view) {
    // Fonts are replaced after the view is attached, so the crawler finds it under
    // android.R.id.content. API 26 and up use one font resource and older versions use the other.
    super.setContentView(view);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      FontChangeCrawler.replaceFonts(this, findViewById(android.R.id.content), R.font.proxima_nova);
    } else {
      FontChangeCrawler.replaceFonts(this, findViewById(android.R.id.content), R.font.proxima_nova_600_normal);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // isSectionColored is read below, so a subclass must call setColoredDrawer before calling
    // super.onCreate.
    super.onCreate(savedInstanceState);

    // Download the agenda file whenever the activity is created.
    pagesId.clear();
    // pagesId is static and shared by every instance, so it is emptied on each create. The agenda
    // download runs on a background thread and nothing waits for it.
    new Thread(new Runnable() {
      public void run() {
        WebAPI.getAgenda(NavigationActivity.this);
      }
    }).start();

    // Create the layout, which organizes a Toolbar, a NavigationView and the Page Container
    if (isSectionColored) {
      setContentView(getLayoutInflater().inflate(R.layout.activity_navigation_colored, null));
    }
    else {
      setContentView(getLayoutInflater().inflate(R.layout.activity_navigation, null));
    }

    // Keep the hamburger button
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();


    // Set the listener for menu item clicks; actual management is in the associated method
    NavigationView navigationView = findViewById(R.id.nav_view);
    // Drawer item clicks are handled in onNavigationItemSelected.
    navigationView.setNavigationItemSelectedListener(this);

    // Ask permission for device needs if not granted
    Permissions.checkPermissions(NavigationActivity.this);

    // Create an instance of a web fragment to be launched by the main activity as the first fragment
    webFragment = (BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance");

    // The notification extras only show a confirmation dialog. navigateToWebFragment below still
    // shows the starter page first, and OK replaces it.
    if(getIntent()!=null && getIntent().getStringExtra(SWITCHTO_PAGENAME_FIELD)!=null){
      String switchto_pagename = getIntent().getStringExtra(SWITCHTO_PAGENAME_FIELD);
      switch (switchto_pagename){
        case "Chat":
          new AlertDialog.Builder(this)
              .setMessage(getIntent().getStringExtra(NOTIFICATION_MESSAGE_FIELD))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // Extras are read from getIntent() when OK is clicked, not when the dialog is
                  // built.
                  String group_uid = getIntent().getStringExtra(GROUP_UID_FIELD);
                  String person_uid = getIntent().getStringExtra(PERSON_UID_FIELD);
                  removePreviousFragmentAndPush(  (BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", "Chat", group_uid, person_uid));
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .show();
          break;
        case "Appointment":
          new AlertDialog.Builder(this)
              .setMessage(getIntent().getStringExtra(NOTIFICATION_MESSAGE_FIELD))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  String appoint_uid = getIntent().getStringExtra(APPOINTMENT_UID_FIELD);
                  String appoint_type_uid = getIntent().getStringExtra(APPOINTMENT_TYPE_UID_FIELD);
                  removePreviousFragmentAndPush(  (BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", "Appointments", appoint_uid, appoint_type_uid));
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .show();
          break;
        case "MyNotifications":
          new AlertDialog.Builder(this)
              .setMessage(getIntent().getStringExtra(NOTIFICATION_MESSAGE_FIELD))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // The notification is marked as checked before the notifications list opens.
                  FilesManager.setNotificationCheck(NavigationActivity.this, getIntent().getStringExtra("NotificationFile"), getIntent().getStringExtra(NOTIFICATION_MESSAGE_FIELD));
                  removePreviousFragmentAndPush(  (BaseNotificationsFragment.getInstance(R.drawable.ic_notifications, R.string.notifications)));
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .show();
          break;
      }
    }

    // Navigate to the first page (the Starter Page)
    navigateToWebFragment();
  }

  @Override
  protected void onResume(){
    super.onResume();
    // The version check runs on every resume, not only on create.
    VersionManager.checkVersion(this);
  }

  /**
   * This makes sure we fix the title if the currentBarStyle is TEXT_AND_ICON_RIGHT
   * @param titleId The title string resource id
   */
  @Override
  public void setTitle(int titleId) {
    super.setTitle(titleId);
    // This style shows its title in R.id.title inside the custom view, so that view is updated as
    // well as the standard title.
    if (currentBarStyle == TitleBarStyle.TEXT_AND_ICON_RIGHT) {
      TextView title = findViewById(R.id.title);
      if (title != null) {
        title.setText(titleId);
      }
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    if (currentBarStyle == TitleBarStyle.TEXT_AND_ICON_RIGHT) {
      TextView textView = findViewById(R.id.title);
      if (textView != null) {
        textView.setText(title);
      }
    }
  }

  /**
   * Clears all former pages from the navigation
   */
  public void clearBackPages() {
    pagesId.clear();
  }

  /**
   * Add this pageId to the navigation list
   */
  public void addPage(int pageId) {
    // The first element is the most recent page. A page equal to the current top is not pushed
    // again, so reloading a page keeps one entry.
    if (pagesId.size() != 0 && pageId == pagesId.getFirst()) {
      return;
    }
    pagesId.addFirst(pageId);
  }

  /**
   * Use instead of {((fragment transaction).add)}, to ensure that the navigationActivity only keeps one content page.
   * UI elements like the Toolbar and the NavigationView do not count as content pages.
   * @param fragment The Fragment to set as the current displayed page.
   */
  public void removePreviousFragmentAndPush(Fragment fragment) {
    // No fragment transactions are made once the activity is finishing.
    if (isFinishing()) {
      // We are already finishing, do not do anything
      return;
    }
    // The kind of fragment showing is tracked so that onBackPressed and permission results reach
    // the right one.
    if (fragment instanceof BaseWebFragment) {
      webFragment = (BaseWebFragment) fragment;
      nativeFragment = null;
    }
    else if (fragment instanceof NativeFragment){
      nativeFragment = (NativeFragment) fragment;
      webFragment = null;
    }
    else {
      nativeFragment = null;
      webFragment = null;
    }

    // Remove every fragment still present in the page container.
    while (getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null) {
      getSupportFragmentManager()
          .beginTransaction()
          .remove(getSupportFragmentManager().findFragmentById(R.id.frame_layout))
          .commitAllowingStateLoss();
      getSupportFragmentManager().executePendingTransactions();

    }
    // A null fragment just leaves the container empty.
    if (fragment != null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.frame_layout, fragment)
          .commitAllowingStateLoss();
      getSupportFragmentManager().executePendingTransactions();

    }
  }

  /**
   * Navigate to the default starting web fragment to be displayed.
   */
  private void navigateToWebFragment() {
    // webFragment here is the starter instance created in onCreate.
    removePreviousFragmentAndPush(webFragment);
  }

  /**
   * Navigate to the previous page and synchronize the navigation view.
   */
  public void goBack() {
    // close the current page and recover the Id of the previous one
    pagesId.pop();
    // The first entry is the current page. After popping it, the new first entry is the page to
    // return to, so at least two entries are needed, as onBackPressed checks.
    int pageId = pagesId.getFirst();
    // synchronize the navigation view
    NavigationView navigationView = findViewById(R.id.nav_view);
    if (navigationView != null) {
      // Checks the matching drawer item so the menu highlights the page being shown.
      navigationView.setCheckedItem(pageId);
    }
    hideKeyboard(this);
    // actualize the page view
    removePreviousFragmentAndPush((BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", pageId, false));
  }


  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Order of back actions: close the drawer, then go back in the web fragment's own history,
    // then go back in the page history. With fewer than two pages nothing else happens, so back
    // never finishes the activity from here.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    }
    else if (webFragment != null && webFragment.canGoBack()) {
      webFragment.goBack();
    }
    else if (pagesId.size() >= 2) {
      goBack();
    }
    hideKeyboard(this);
  }

  /**
   * Allow the WebFragment to get the NavigationBar Icon ITEM. Will be null unless the TEXT_AND_ICON_RIGHT style is used.
   * @return The currentNavigationIconItem
   */
  public MenuItem getNavigationMenuItem() {
    return currentNavigationIcon;
  }


  /**
   * switches to a certain page of the agenda.
   * @param pageName The pageName of the page to be loaded
   */
  public void switchTo(String pageName) {
    removePreviousFragmentAndPush((BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", pageName));
  }

  /**
   * switches to a page with a given content.
   * @param content The content of the page to be loaded
   */
  public void switchToRaw(String content) {
    removePreviousFragmentAndPush((BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", "RawPage", content));
  }

  /**
   * Initialize the Search bar.
   * Finds the search bar in the layout and adds a listener that runs the search.
   */
  protected void initSearchBar() {
    final DrawerLayout drawer = findViewById(R.id.drawer_layout);
    final EditText searchBar = findViewById(R.id.search_bar);
    // Some views don't have a search bar. Only search if we have the views needed
    if (searchBar != null) {
      searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // If no web page is showing, a new search page opens. Otherwise the current web fragment
          // runs the search in place.
          if (webFragment == null) {
            removePreviousFragmentAndPush(
                (Fragment) ClassUtils.launchMethod(
                    Classes.getWebFragmentClass(), "getInstance", "Search", searchBar.getText().toString()
                )
            );
          }
          else {
            webFragment.navigateToSearch(searchBar.getText().toString());
          }
          if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
          }
          // The field is cleared after submitting. Returning true consumes the editor action.
          searchBar.setText(null);
          hideKeyboard(NavigationActivity.this);
          return true;
        }
      });
    }
  }

  /**
   * Hide the soft input keyboard on the given Activity
   * @param activity The activity on which to hide the keyboard
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      View focusedView = activity.getCurrentFocus();
      // With no focused view, a new View provides the window token, so no null check is needed.
      if (focusedView == null) {
        focusedView = new View(activity);
      }
      inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The search bar listener is attached here, when the options menu is built after the layout
    // exists.
    initSearchBar();

    // Only TEXT_AND_ICON_RIGHT inflates the navigation icon menu
    switch (currentBarStyle) {
      case DEFAULT:
      case ICON_MIDDLE:
        // Reset for every other style, so getNavigationMenuItem never returns an item from an
        // earlier TEXT_AND_ICON_RIGHT menu.
        currentNavigationIcon = null;
        return super.onCreateOptionsMenu(menu);
      case TEXT_AND_ICON_RIGHT:
        getMenuInflater().inflate(R.menu.navigation, menu);
        currentNavigationIcon = menu.findItem(R.id.navigation_icon);
        return true;
      case USER_CUSTOM:
        currentNavigationIcon = null;
        return super.onCreateOptionsMenu(menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Every option item is reported as handled, with no further action here.
    return true;
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    }
    // A drawer selection starts a fresh history, so back cannot return past it.
    clearBackPages();
    // The menu item id is passed as the page id, the same kind of id that goBack reads from
    // pagesId.
    removePreviousFragmentAndPush((Fragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", item.getItemId()));
    hideKeyboard(NavigationActivity.this);
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The result is forwarded to whichever fragment kind is current.
    if (webFragment != null) {
      webFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    if (nativeFragment != null) {
      nativeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onStop() {
    // Cache dates are cleared on every stop, before super.onStop.
    FilesManager.clearCacheDates(this);
    super.onStop();
  }

  public enum TitleBarStyle{
    //The default style: Hamburger icon to the left and nothing else
    DEFAULT,
    //The icon has the logo, and is in the middle
    ICON_MIDDLE,
    //Navigation Icon on the right, and the Title in the middle (left aligned)
    TEXT_AND_ICON_RIGHT,
    //The user will manage everything by itself.
    USER_CUSTOM
  }
}
