/*
 * Runs the navigation drawer: its list of favourite folders, a home row and three backup rows. The
 * hosting activity must call setUp to bind a DrawerLayout and toolbar toggle before opening or
 * closing the drawer. The fragment auto-opens the drawer until the user has opened it once, and
 * stores that fact in shared preferences. From onCreateView until onDestroyView it listens to the
 * application's FavouritesManager and rebuilds the list on each change. Every click closes the
 * drawer and notifies MainActivity before acting, so the host must be a MainActivity.
 */
package file.filemanagerpro.filemanagefree2018;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.filemanager.custom.systembackup.AllBackupActivity;
import com.application.filemanager.drawer.DrawerAdapter;
import com.application.filemanager.drawer.DrawerItem;
import com.application.filemanager.favourites.FavouritesManager;
import com.application.filemanager.favourites.FavouritesManager.FavouritesListener;
import com.application.filemanager.folders.MainActivity;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener,
        NavigationDrawerCallbacks, FavouritesListener {
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * This field and drawerView stay null until setUp, and openDrawer and closeDrawer dereference
     * both of them.
     */
    private DrawerLayout mDrawerLayout;
    private View drawerView;
    /**
     * Becomes true the first time the drawer opens and is saved as the string "true" under
     * navigation_drawer_learned.
     */
    boolean drawerLearned;
    /**
     * Written out in onSaveInstanceState and read back in onCreate, under the same key.
     */
    private int selectedPosition;
    /**
     * Set when the fragment is recreated from saved state, so setUp does not auto-open the drawer
     * again after a recreation.
     */
    private boolean restored;
    private LinearLayout fragmentContainer;
    private LinearLayout appBackupLayout, smsBackupLayout, contactBackupLayout;
    private TextView appBackupText, smsBackupText, contactBackupText;
    private RelativeLayout homeLayout;
    private ListView drawerList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(
                R.layout.fragment_navigation_google,
                container, false);


        drawerList = (ListView) v.findViewById(R.id.drawerList2);
        fragmentContainer = (LinearLayout) v.findViewById(R.id.ll_fragment);
        appBackupLayout = (LinearLayout) v.findViewById(R.id.appbackup);
        smsBackupLayout = (LinearLayout) v.findViewById(R.id.smsbackup);
        contactBackupLayout = (LinearLayout) v.findViewById(R.id.contactbackup);
        appBackupText = (TextView) v.findViewById(R.id.txt_appbackup);
        smsBackupText = (TextView) v.findViewById(R.id.txt_smsbackup);
        contactBackupText = (TextView) v.findViewById(R.id.txt_contactbackup);
        homeLayout = (RelativeLayout) v.findViewById(R.id.rl_homebtn);
        // onClick has no branch for this row, so a tap only closes the drawer and notifies
        // MainActivity.
        homeLayout.setOnClickListener(this);




        // Must run after drawerList is found, since setFavourites sets the list's adapter.
        initFavourites();


        // Loaded from assets each time the view is created and shared by the three backup labels.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Light.ttf");
        appBackupText.setTypeface(custom_font);

        smsBackupText.setTypeface(custom_font);
        contactBackupText.setTypeface(custom_font);

        appBackupLayout.setOnClickListener(this);
        smsBackupLayout.setOnClickListener(this);
        contactBackupLayout.setOnClickListener(this);


        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are stored as strings. Boolean.valueOf yields true only for "true" (ignoring
        // case), so a missing key, which defaults to "false", keeps auto-open on.
        drawerLearned = Boolean.valueOf(loadSetting(getActivity(), "navigation_drawer_learned", "false"));

        // A non-null bundle means this is a recreation, not a first launch.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState
                    .getInt("selected_navigation_drawer_position");
            restored = true;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time, with a readable
        // message instead of the bare cast error.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * id names the drawer view in the activity's layout, so the activity's content view must
     * already be set when this runs.
     */
    public void setUp(int id, DrawerLayout layout, Toolbar toolbar
    ) {

        drawerView = getActivity().findViewById(id);
        // When the drawer content sits inside a ScrimInsetsFrameLayout, the wrapper becomes the
        // view passed to openDrawer and closeDrawer.
        if (drawerView.getParent() instanceof ScrimInsetsFrameLayout) {
            drawerView = (View) drawerView.getParent();
        }
        mDrawerLayout = layout;

        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(), /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                toolbar,
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first open persists the flag, so later launches skip the introductory
                // auto-open.
                if (!drawerLearned) {
                    drawerLearned = true;
                    saveSetting(getActivity(), "navigation_drawer_learned", "true");

                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!drawerLearned && !restored) {
            mDrawerLayout.openDrawer(drawerView);
        }

        // Sync the toggle state on the next UI loop.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Registers the toggle as the drawer listener, so its overridden open and close handlers
        // above actually run.
        mDrawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Needs setUp to have run first; mDrawerLayout is null before then.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(drawerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initFavourites adds this listener with each new view.
        ((FileManagerApplication) getActivity().getApplication()).getFavouritesManager().removeFavouritesListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Returns false before setUp instead of dereferencing a null layout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(drawerView);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Writes to the private "my_app_settings" preferences. apply() updates the in-memory copy at
     * once, so an immediate loadSetting sees the new value even though the disk write finishes
     * later.
     */
    public static void saveSetting(Context context, String key,
                                   String value) {

        SharedPreferences sharedPref = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public static String loadSetting(Context context, String key,
                                     String defaultValue) {

        SharedPreferences sharedPref = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        return sharedPref.getString(key, defaultValue);
    }

    /**
     * Uses the single FavouritesManager owned by the application. Later changes arrive through
     * onFavouritesChanged until onDestroyView.
     */
    void initFavourites() {
        // Renders the current favourites straight away; the listener registered next delivers
        // later changes.
        setFavourites(((FileManagerApplication) getActivity().getApplication()).getFavouritesManager());

        ((FileManagerApplication) getActivity().getApplication()).getFavouritesManager().addFavouritesListener(this);
    }

    /**
     * Each change rebuilds the whole adapter rather than patching the existing one.
     */
    @Override
    public void onFavouritesChanged(FavouritesManager favouritesManager) {
        setFavourites(favouritesManager);
    }

    void setFavourites(FavouritesManager favouritesManager) {
        // Copies the folders into a new list, so the adapter's data changes only on the next
        // rebuild.
        final DrawerAdapter drawerAdapter = new DrawerAdapter(getActivity(), new ArrayList<>(favouritesManager.getFolders()));
        drawerList.setAdapter(drawerAdapter);


        // A new listener is set on every rebuild and replaces the previous one.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The drawer closes and the activity is notified before the item's own action runs
                // with the MainActivity.
                closeDrawer();
                ((MainActivity) getActivity()).onDrawerItemClicked();
                ((DrawerItem) parent.getItemAtPosition(position)).onClicked((MainActivity) getActivity());

            }
        });
    }


    @Override
    public void onClick(View v) {
        closeDrawer();
        ((MainActivity) getActivity()).onDrawerItemClicked();
        // Only the app and backup rows get further actions; the SMS and contact rows share
        // launchBackup and differ only in their arguments.
        if (v == appBackupLayout) {
            startActivity(new Intent(getActivity(), AppBackupActivity.class));
        } else if (v == smsBackupLayout) {

            launchBackup(R.string.smsmessages, 3, smsBackupText.getText().toString());
        } else if (v == contactBackupLayout) {

            launchBackup(R.string.contacts, 8, contactBackupText.getText().toString());
        }
    }

    /**
     * Packs the label resource, numeric id and title as extras under the keys "title", "nameid"
     * and "id".
     */
    private void launchBackup(int nameId, int id, String title) {
        Intent backupIntent = new Intent(getActivity(), AllBackupActivity.class);
        backupIntent.putExtra("title", title);

        backupIntent.putExtra("nameid", nameId);
        backupIntent.putExtra("id", id);
        startActivity(backupIntent);
    }

}
