/*
 * Runs the app's main screen: a toolbar, a navigation drawer whose items swap fragments into
 * R.id.container, and a drawer header that shows the signed-in user from SessionManager. onCreate
 * picks the first fragment from an "onesignal_data_type" extra, then checks the user's profile
 * through NetworkController, which may send the user to DispatchActivity, and sends the OneSignal
 * user id to the server. Fragments call back through the listener interfaces to open messages,
 * reset or refresh the count badges on drawer items, and redraw the header after a photo change.
 * The three badge counts come from getNotificationsCount requests that differ only in their type
 * argument.
 */
package com.zalnevik.gradsgate.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.fragment.AlumniStudentsFragment;
import com.zalnevik.gradsgate.library.fragment.ConnectionsFragment;
import com.zalnevik.gradsgate.library.fragment.EventListFragment;
import com.zalnevik.gradsgate.library.fragment.FeedFragment;
import com.zalnevik.gradsgate.library.fragment.JobsListFragment;
import com.zalnevik.gradsgate.library.fragment.MessagesFragment;
import com.zalnevik.gradsgate.library.fragment.NotificationsFragment;
import com.zalnevik.gradsgate.library.fragment.PostListFragment;
import com.zalnevik.gradsgate.library.fragment.ProfileFragment;
import com.zalnevik.gradsgate.library.fragment.SocialListFragment;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Profile;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, NotificationsFragment.NotificationsFragmentListener, MessagesFragment.MessagesFragmentListener, ProfileFragment.ProfileFragmentListener, PostListFragment.PostListFragmentListener, FeedFragment.FeedFragmentListener{

    /**
     * Kept as a field because the header, the menu item checks and the badge action views are all
     * reached through it after onCreate.
     */
    private NavigationView navigationView;
    /**
     * Created in onCreate before any method that reads it runs; it supplies the user token for
     * every network call and the name, email and image url shown in the header.
     */
    private SessionManager sessionManager;
    /**
     * True only during the 3000 ms window after a first back press; a second press inside that
     * window reaches super.onBackPressed.
     */
    private boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be set before checkUser, saveUserToken and onResume's fillNavigationHeaderView,
        // which all read it.
        sessionManager = new SessionManager(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with whether the drawer is open or closed.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // On recreation the fragment manager restores the fragment already in the container, so
        // adding one here would stack a second fragment on top of it.
        if (savedInstanceState == null) {
            if(getIntent().getExtras() != null){
                // A launch from a notification carries this extra; "users_connected" opens
                // connections, "messages" opens messages, and any other non-null type opens
                // notifications.
                String type = getIntent().getExtras().getString("onesignal_data_type");
                if(type != null){
                    switch (type){
                        case "users_connected":
                            getSupportFragmentManager().beginTransaction().add(R.id.container, new ConnectionsFragment()).commit();
                            getSupportActionBar().setSubtitle(R.string.manage_connections);
                            navigationView.getMenu().findItem(R.id.nav_connections).setChecked(true);
                            break;
                        case "messages":
                            getSupportFragmentManager().beginTransaction().add(R.id.container, new MessagesFragment()).commit();
                            getSupportActionBar().setSubtitle(R.string.messages);
                            navigationView.getMenu().findItem(R.id.nav_messages).setChecked(true);
                            break;
                        default:
                            getSupportFragmentManager().beginTransaction().add(R.id.container, new NotificationsFragment()).commit();
                            getSupportActionBar().setSubtitle(R.string.notifications);
                            navigationView.getMenu().findItem(R.id.nav_notifications).setChecked(true);
                            break;
                    }
                    // Counts are fetched only on this notification path here; fragments can ask
                    // again later through the refreshCounts callback.
                    refreshCounts();
                }else{
                    getSupportFragmentManager().beginTransaction().add(R.id.container, new SocialListFragment()).commit();
                    getSupportActionBar().setSubtitle(R.string.home);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                }
            }else{
                getSupportFragmentManager().beginTransaction().add(R.id.container, new SocialListFragment()).commit();
                getSupportActionBar().setSubtitle(R.string.home);
                navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            }
        }
        // Runs on every creation, including after a restore, so a user whose account lost
        // verification is redirected even when no fragment is added.
        checkUser();
        saveUserToken();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on each resume so the header shows name, email or photo changes saved to the
        // session while another screen was in front.
        fillNavigationHeaderView();
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press, so the exit prompt only starts once the
        // drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exit) {
                super.onBackPressed();
            } else {
                // Example: first press at t=0 shows the toast and sets exit; a press at t=2000 ms
                // finishes the activity, while one at t=3500 ms finds exit reset and shows the
                // toast again.
                Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
                exit = true;
                // Handler() binds to the main thread's looper here, so the reset runs on the same
                // thread that reads exit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch uses replace rather than add, so only one content fragment lives in the
        // container, and sets the matching toolbar subtitle.
        if (id == R.id.nav_home) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SocialListFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.home);
        } else if (id == R.id.nav_jobs) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new JobsListFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.jobs);
        } else if (id == R.id.nav_events) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new EventListFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.events);
        } else if (id == R.id.nav_profile) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProfileFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.profile);
        } else if (id == R.id.nav_alumni_students) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new AlumniStudentsFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.alumni_and_students);
        } else if (id == R.id.nav_notifications) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new NotificationsFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.notifications);
        } else if (id == R.id.nav_messages) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MessagesFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.messages);
        } else if (id == R.id.nav_connections) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ConnectionsFragment()).commit();
            getSupportActionBar().setSubtitle(R.string.manage_connections);
        } else if (id == R.id.nav_logout) {

            // Logout only asks for confirmation here; the session stays intact unless the positive
            // button is pressed.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.logout);
            dialog.setMessage(R.string.logout_message);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The session is cleared before DispatchActivity starts, and finish removes
                    // this activity so back cannot return to a signed-out main screen.
                    sessionManager.loginOut();
                    startActivity(new Intent(MainActivity.this, DispatchActivity.class));
                    finish();
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }

        // Reached for every item, logout included, so the drawer closes while the dialog stays on
        // screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true lets NavigationView show the tapped item as selected.
        return true;
    }

    private void fillNavigationHeaderView(){
        // Index 0 is the single header view inflated from the layout; the name, email and photo
        // views are looked up inside it.
        View headerView = navigationView.getHeaderView(0);
        ((TextView)headerView.findViewById(R.id.fullUserNameTextView)).setText(sessionManager.getFirstName() + " " + sessionManager.getLastName());
        ((TextView)headerView.findViewById(R.id.emailTextView)).setText(sessionManager.getEmail());

        // An empty image url skips Picasso and sets the placeholder directly; otherwise the
        // placeholder shows while loading and stays if the load fails.
        if(!sessionManager.getImageUrl().equals("")){
            Picasso.get()
                    .load(sessionManager.getImageUrl())
                    .error(R.drawable.user_placeholder)
                    .placeholder(R.drawable.user_placeholder)
                    .into((ImageView) headerView.findViewById(R.id.userImageView));
        }else{
            ((ImageView)headerView.findViewById(R.id.userImageView)).setImageResource(R.drawable.user_placeholder);
        }

    }

    private void checkUser(){
        // Only a successful response changes anything; on error the stored session flags keep
        // their old values and the user stays on this screen.
        NetworkController.getInstance().profileRequest(sessionManager.getUserToken(), new GetObjectListener<Profile>() {
            @Override
            public void done(Profile object, Exception e) {
                if (e == null) {
                    if (!sessionManager.isVerified()) {

                    }
                    // The session is updated before the redirect checks, so DispatchActivity and
                    // the intent below read values from this response.
                    sessionManager.setIsEmailVerified(object.isEmailVerified());
                    sessionManager.setRedirectURL(object.getRedirectURL());
                    sessionManager.setIsVerified(object.isVerified());
                    // The resume is stored only when personal information is present, so a
                    // response without it leaves the previous resume in the session.
                    if(object.getPersonalInformation() != null){
                        sessionManager.setResume(object.getPersonalInformation().getResume_file());
                    }
                    // An unverified email opens DispatchActivity with the redirect url and closes
                    // this activity, as an unverified account does.
                    if(!object.isEmailVerified()){
                        Intent intent = new Intent(MainActivity.this, DispatchActivity.class);
                        intent.putExtra("url", sessionManager.getRedirectURL());
                        startActivity(intent);
                        finish();
                    }else if(!object.isVerified()){
                        startActivity(new Intent(MainActivity.this, DispatchActivity.class));
                        finish();
                    }
                }
            }
        });
    }

    private void getNotificationsCount(){
        // The three count requests differ only in their type argument: "public" for notifications,
        // "msg" for messages and "conn" for connections.
        NetworkController.getInstance().getNotificationsCount("public", sessionManager.getUserToken(), new GetObjectListener<Integer>() {
            @Override
            public void done(Integer object, Exception e) {
                if (e == null) {
                    // The Integer result is unboxed into setMenuItemCount's int parameter, so a
                    // successful call must deliver a non-null count.
                    setMenuItemCount(R.id.nav_notifications, object);
                }
            }
        });
    }
    private void getMessagesCount(){
        NetworkController.getInstance().getNotificationsCount("msg", sessionManager.getUserToken(), new GetObjectListener<Integer>() {
            @Override
            public void done(Integer object, Exception e) {
                if (e == null) {
                    setMenuItemCount(R.id.nav_messages, object);
                }
            }
        });
    }

    private void getConnectionsCount(){
        NetworkController.getInstance().getNotificationsCount("conn", sessionManager.getUserToken(), new GetObjectListener<Integer>() {
            @Override
            public void done(Integer object, Exception e) {
                if (e == null) {
                    setMenuItemCount(R.id.nav_connections, object);
                }
            }
        });
    }

    private void saveUserToken(){
        // The device state or its user id can be null before OneSignal has registered this device;
        // the token is then not sent on this launch and is tried again on the next onCreate.
        if(OneSignal.getDeviceState() != null && OneSignal.getDeviceState().getUserId() != null){
            NetworkController.getInstance().saveUserToken(OneSignal.getDeviceState().getUserId(), sessionManager.getUserToken(), new SaveObjectListener() {
                @Override
                public void done(Exception e) {
                }
            });
            Log.d("debug", "User:" + OneSignal.getDeviceState().getUserId());
        }
    }


    /**
     * Writes the count into the item's title instead of its action view. Example with count 12:
     * countString is "12", s ends in "   12 ", and the spans start at s.length() - 4, covering the
     * last of the three spaces, "12" and the trailing space as white text on gray.
     */
    public void setNotificationsCount(Integer count){
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_notifications);
        String actionTitle = getString(R.string.notifications);
        String countString = Integer.toString(count);
        String s = actionTitle + "   " + countString + " ";
        SpannableString sColored = new SpannableString(s);
        sColored.setSpan(new BackgroundColorSpan(Color.GRAY), s.length() - (countString.length() + 2), s.length(), 0);
        sColored.setSpan(new ForegroundColorSpan(Color.WHITE), s.length() - (countString.length() + 2), s.length(), 0);
        item.setTitle(sColored);
    }

    /**
     * Same title-badge layout as setNotificationsCount, applied to the messages item with the
     * messages title.
     */
    public void setMessagesCount(Integer count){
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_messages);
        String actionTitle = getString(R.string.messages);
        String countString = Integer.toString(count);
        String s = actionTitle + "   " + countString + " ";
        SpannableString sColored = new SpannableString(s);
        sColored.setSpan(new BackgroundColorSpan(Color.GRAY), s.length() - (countString.length() + 2), s.length(), 0);
        sColored.setSpan(new ForegroundColorSpan(Color.WHITE), s.length() - (countString.length() + 2), s.length(), 0);
        item.setTitle(sColored);
    }

    /**
     * Same title-badge layout as setNotificationsCount, applied to the connections item with the
     * manage-connections title.
     */
    public void setConnectionsCount(Integer count){
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_connections);
        String actionTitle = getString(R.string.manage_connections);
        String countString = Integer.toString(count);
        String s = actionTitle + "   " + countString + " ";
        SpannableString sColored = new SpannableString(s);
        sColored.setSpan(new BackgroundColorSpan(Color.GRAY), s.length() - (countString.length() + 2), s.length(), 0);
        sColored.setSpan(new ForegroundColorSpan(Color.WHITE), s.length() - (countString.length() + 2), s.length(), 0);
        item.setTitle(sColored);
    }

    private void setMenuItemCount(int menuItemId, int count) {
        // Requires the menu item to have an action view that is a TextView; the badge lives there,
        // separate from the title the set*Count methods change.
        TextView view = (TextView) navigationView.getMenu().findItem(menuItemId).getActionView();
        view.setText(String.valueOf(count));
    }

    @Override
    public void resetNotificationsCount() {
        // Called by the notifications fragment so the badge reads 0 without waiting for a server
        // count.
        setMenuItemCount(R.id.nav_notifications, 0);
    }

    @Override
    public void openMessages() {
        // Does what the drawer's messages item does, and also checks that item, since this path
        // does not come through a drawer tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MessagesFragment()).commit();
        getSupportActionBar().setSubtitle(R.string.messages);
        navigationView.getMenu().findItem(R.id.nav_messages).setChecked(true);
    }

    @Override
    public void resetMessagesCount() {
        setMenuItemCount(R.id.nav_messages, 0);
    }

    @Override
    public void userImageChanged() {
        // Reloads the whole header from the session, so the new image url must already be saved
        // there when this is called.
        fillNavigationHeaderView();
    }

    @Override
    public void refreshCounts() {
        // The three requests are independent, and each badge updates on its own when its result
        // arrives.
        getNotificationsCount();
        getMessagesCount();
        getConnectionsCount();
    }
}
