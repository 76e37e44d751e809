/*
 * Shows a paged, filterable list of alumni and students, lets the user open a profile or send a
 * connect request from a row, and shows a verification banner. onActivityCreated wires the views,
 * then starts the first search, loads the picker options and checks verification. The filter
 * fields hold the chosen values; every search request reads them, and each picker writes back its
 * choice and refreshes the delete icons. The search button resets the page and calls
 * getSearchResult, which replaces the list, while the adapter calls getMoreData to append later
 * pages. A shared search counter drops replies that belong to an older search, and the major
 * options are tied to the chosen degree.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MyProfileActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.adapter.list.AlumniStudentAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.libs.OnSwipeTouchListener;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.model.Colleague;
import com.zalnevik.gradsgate.library.model.ConnectResponse;
import com.zalnevik.gradsgate.library.model.option.Option;
import com.zalnevik.gradsgate.library.model.option.SearchOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's listener: the adapter calls getMoreData for the next page, openProfile for
 * a row tap and connect for a row's connect action, and each reads colleagueList by position.
 */
public class AlumniStudentsFragment extends Fragment implements AlumniStudentAdapter.AlumniStudentAdapterListener {


    /**
     * Rows handed to the adapter at construction. It is replaced on page one of a search, appended
     * to by later pages and changed in place by connect, but never reassigned, so each change is
     * followed by notifyDataSetChanged.
     */
    private List<Colleague> colleagueList = new ArrayList<>();
    private TextInputEditText nameTextInputEditText;
    private TextInputEditText graduationTextInputEditText;
    private ImageView graduationDeleteImageView;
    private TextInputEditText majorTextInputEditText;
    private ImageView majorDeleteImageView;
    private TextInputEditText degreeLevelTextInputEditText;
    private ImageView degreeLevelDeleteImageView;
    private TextInputEditText locationTextInputEditText;
    private ImageView locationDeleteImageView;
    private TextView searchTextView;
    /**
     * Filter values sent with every search request; null means the filter is unset, which also
     * hides its delete icon in setupViews. graduationId holds the year text itself, not an option
     * id.
     */
    private String graduationId;
    private String majorId;
    private String countryId;
    private String degreeId;
    /**
     * Page number sent as text with each request, starting at 1; the search button resets it and
     * getMoreData raises it by one before asking.
     */
    private int page = 1;
    /** Counts the searches started; an answer to an earlier one is dropped, so it can't replace a newer search's list. */
    private int searchCount;
    private SessionManager sessionManager;
    /**
     * Option lists for the pickers, null until getSearchData answers; each picker click returns
     * early while it is null. Its majors list is emptied and refilled whenever the degree changes.
     */
    private SearchOptions searchOptions;
    /**
     * Placeholder rows over the list, shown while a search waits and hidden when the current
     * search answers.
     */
    private RecyclerViewSkeletonScreen skeletonScreen;
    private AlumniStudentAdapter alumniStudentAdapter;
    private View filterView;
    private TextView txtVerfTitle;
    private LinearLayout verificationView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alumni_students, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called, which is where the
        // filter action toggles the panel.
        setHasOptionsMenu(true);
        sessionManager = new SessionManager(getActivity());

        // Paging starts over from the first page for the initial search started below.
        page = 1;
        alumniStudentAdapter = new AlumniStudentAdapter(getActivity(), colleagueList);
        alumniStudentAdapter.setListener(this);
        nameTextInputEditText = (TextInputEditText) getView().findViewById(R.id.nameTextInputEditText);
        graduationTextInputEditText = (TextInputEditText) getView().findViewById(R.id.graduationTextInputEditText);
        graduationDeleteImageView = (ImageView) getView().findViewById(R.id.graduationDeleteImageView);
        majorTextInputEditText = (TextInputEditText) getView().findViewById(R.id.majorTextInputEditText);
        majorDeleteImageView = (ImageView) getView().findViewById(R.id.majorDeleteImageView);
        degreeLevelTextInputEditText = (TextInputEditText) getView().findViewById(R.id.degreeLevelTextInputEditText);
        degreeLevelDeleteImageView = (ImageView) getView().findViewById(R.id.degreeLevelDeleteImageView);
        locationTextInputEditText = (TextInputEditText) getView().findViewById(R.id.locationTextInputEditText);
        locationDeleteImageView = (ImageView) getView().findViewById(R.id.locationDeleteImageView);
        searchTextView = (TextView) getView().findViewById(R.id.searchTextView);
        filterView = getView().findViewById(R.id.filterView);
        txtVerfTitle = (TextView) getView().findViewById(R.id.txtVerfTitle);
        verificationView = (LinearLayout) getView().findViewById(R.id.verificationView);

        RecyclerView alumniStudentsRecyclerView = (RecyclerView) getView().findViewById(R.id.alumniStudentsRecyclerView);
        alumniStudentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        alumniStudentsRecyclerView.setAdapter(alumniStudentAdapter);

        // Binding shows row_skeleton placeholders at once, so the list looks like it is loading
        // before the first reply arrives.
        skeletonScreen = Skeleton.bind(alumniStudentsRecyclerView)
                .adapter(alumniStudentAdapter)
                .load(R.layout.row_skeleton)
                .show();

        filterView.setVisibility(View.GONE);
        // Consume clicks so they don't reach the list behind the filter panel
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        graduationTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Options arrive asynchronously; a tap before getSearchData answers does nothing.
                if (searchOptions == null) {
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());

                // ArrayAdapter shows each option through its toString, and the picked index is
                // used to read the same list back.
                dialogBuilder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, searchOptions.getYears()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        graduationTextInputEditText.setText(searchOptions.getYears().get(which).getGradYear());
                        graduationId = searchOptions.getYears().get(which).getGradYear();
                        setupViews();
                    }
                });
                dialogBuilder.show();
            }
        });

        graduationDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graduationId = null;
                graduationTextInputEditText.setText(null);

                setupViews();
            }
        });

        majorTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (searchOptions == null) {
                    return;
                }

                // Majors are fetched per degree, so without a chosen degree the picker is refused
                // with a toast and the major list is emptied so no options from an earlier degree
                // stay behind.
                if (degreeId == null) {
                    Toast.makeText(getActivity(), getString(R.string.choose_degree_before), Toast.LENGTH_SHORT).show();
                    searchOptions.getMajors().clear();
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());

                dialogBuilder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, searchOptions.getMajors()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        majorTextInputEditText.setText(searchOptions.getMajors().get(which).getName());
                        majorId = searchOptions.getMajors().get(which).getId();
                        setupViews();
                    }
                });
                dialogBuilder.show();
            }
        });

        majorDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                majorId = null;
                majorTextInputEditText.setText(null);

                setupViews();
            }
        });

        degreeLevelTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (searchOptions == null) {
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());

                dialogBuilder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, searchOptions.getDegrees()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Picking the same degree again keeps the chosen major and skips a reload.
                        // A different degree clears the major and fetches that degree's majors:
                        // with degree A and major M chosen, picking degree B sets majorId to null
                        // and calls getMajor with B's id.
                        String selectedDegreeId = searchOptions.getDegrees().get(which).getId();

                        if (!selectedDegreeId.equals(degreeId)) {
                            degreeId = selectedDegreeId;
                            majorId = null;
                            majorTextInputEditText.setText(null);

                            getMajor(selectedDegreeId);
                        }

                        degreeLevelTextInputEditText.setText(searchOptions.getDegrees().get(which).getDegree());
                        setupViews();
                    }
                });
                dialogBuilder.show();
            }
        });

        degreeLevelDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the degree also clears the major and its option list, since the major
                // picker depends on a degree.
                degreeId = null;
                majorId = null;

                degreeLevelTextInputEditText.setText(null);
                majorTextInputEditText.setText(null);

                searchOptions.getMajors().clear();


                setupViews();
            }
        });

        locationTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (searchOptions == null) {
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());

                dialogBuilder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, searchOptions.getCountries()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        locationTextInputEditText.setText(searchOptions.getCountries().get(which).getCountry());
                        countryId = searchOptions.getCountries().get(which).getId();
                        setupViews();
                    }
                });
                dialogBuilder.show();
            }
        });

        locationDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryId = null;
                locationTextInputEditText.setText(null);

                setupViews();
            }
        });

        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new search starts at page 1 and the old rows are removed before the request,
                // so they don't show under the loading skeleton.
                page = 1;
                colleagueList.clear();
                alumniStudentAdapter.notifyDataSetChanged();

                getSearchResult();

                // The filter panel closes after a search so the results are visible.
                if (filterView.getVisibility() == View.VISIBLE) {
                    hideFilterView();
                }
            }
        });

        // The skeleton above is shown on every creation, a restored one too, so the first search
        // and the filter options load each time.
        getSearchResult();

        getSearchData();

        getVerifications(false);

        // A downward swipe on the banner asks the server again, so the banner can disappear once
        // the account is verified.
        verificationView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeBottom() {
                super.onSwipeBottom();
                getVerifications(true);

            }
        });

        // Sets each delete icon to match whether its filter currently has a value.
        setupViews();

    }

    /**
     * Builds the banner title from two string resources joined by a space, then asks the server;
     * the banner is visible only when the call succeeds with a value other than "true", and hidden
     * when the call fails.
     */
    private void getVerifications(boolean isShowLoading) {
        String txtTitle = this.getString(R.string.verfTitle);
        txtTitle = txtTitle + " " + this.getString(R.string.app_name);
        txtVerfTitle.setText(txtTitle);
        NetworkController.getInstance().getVerification(sessionManager.getUserToken(), new GetObjectListener<String>() {
            @Override
            public void done(String object, Exception e) {

                if (e == null) {
                    if (object.equals("true")) {
                        verificationView.setVisibility(View.GONE);
                    } else {
                        verificationView.setVisibility(View.VISIBLE);
                    }
                } else {
                    verificationView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows or hides the skeleton placeholders over the list.
     */
    private void showLoading(boolean show) {

        if (show) {
            skeletonScreen.show();
        } else {
            skeletonScreen.hide();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The filter action toggles the panel: it slides out when shown and slides in when hidden,
        // and the item is reported as handled.
        if (item.getItemId() == R.id.action_filter) {

            if (filterView.getVisibility() == View.VISIBLE) {
                hideFilterView();
            } else {
                showFilterView();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The panel is made visible before the slide_down animation starts, so the animation plays on
     * a shown view.
     */
    private void showFilterView() {
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

        filterView.setVisibility(View.VISIBLE);
        filterView.startAnimation(bottomUp);
    }

    /**
     * Visibility turns GONE only when the slide_up animation ends, so the panel stays on screen
     * while it slides out; setting GONE first would cut the animation off.
     */
    private void hideFilterView() {
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);


        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        filterView.startAnimation(bottomUp);
    }


    /**
     * Each delete icon is visible only while its filter has a value; INVISIBLE rather than GONE
     * keeps the icon's space, so the fields don't shift.
     */
    private void setupViews() {

        if (graduationId == null) {
            graduationDeleteImageView.setVisibility(View.INVISIBLE);
        } else {
            graduationDeleteImageView.setVisibility(View.VISIBLE);
        }

        if (majorId == null) {
            majorDeleteImageView.setVisibility(View.INVISIBLE);
        } else {
            majorDeleteImageView.setVisibility(View.VISIBLE);
        }

        if (degreeId == null) {
            degreeLevelDeleteImageView.setVisibility(View.INVISIBLE);
        } else {
            degreeLevelDeleteImageView.setVisibility(View.VISIBLE);
        }

        if (countryId == null) {
            locationDeleteImageView.setVisibility(View.INVISIBLE);
        } else {
            locationDeleteImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the callback's object without looking at the error, so the pickers work only once a
     * non-null result has arrived.
     */
    private void getSearchData() {
        NetworkController.getInstance().getSearchData(sessionManager.getUserToken(), new GetObjectListener<SearchOptions>() {
            @Override
            public void done(SearchOptions object, Exception e) {
                searchOptions = object;
            }
        });

    }

    /**
     * Requests the current page with the name field's text and all filter values. Each call takes
     * a new search number and a reply is applied only if no later search has started: with
     * searches 3 and 4 in flight, a late reply to 3 sees searchCount at 4 and is dropped, leaving
     * the skeleton to 4's reply.
     */
    private void getSearchResult() {
        showLoading(true);
        final int search = ++searchCount;
        NetworkController.getInstance().searchRequest(nameTextInputEditText.getText().toString()
                , graduationId, majorId, countryId, degreeId, String.valueOf(page), sessionManager.getUserToken(), new FindListener<Colleague>() {
            @Override
            public void done(List<Colleague> objects, Exception e) {

                if (search != searchCount) {
                    return;
                }

                showLoading(false);

                // The list is replaced rather than appended, since this is a fresh search; an
                // empty result tells the adapter to stop asking for more pages.
                if (e == null) {
                    if (objects.size() == 0) {
                        alumniStudentAdapter.setCanGetMoreData(false);
                    } else {
                        alumniStudentAdapter.setCanGetMoreData(true);
                    }
                    colleagueList.clear();
                    colleagueList.addAll(objects);
                    alumniStudentAdapter.notifyDataSetChanged();
                } else {

                    // The snackbar needs the fragment's view, so a failed reply arriving after the
                    // fragment is detached is dropped. The snackbar stays until dismissed and
                    // allows ten lines of message text.
                    if (!isAdded()) {
                        return;
                    }

                    Snackbar snackbar = Snackbar.make(requireView(), "" + e.getMessage(), Snackbar.LENGTH_INDEFINITE);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(10);
                    snackbar.show();
                }

            }
        });
    }


    /**
     * Called by the adapter for the next page. It reuses the current search number instead of
     * taking a new one, so a page reply is kept only while that search is current: if page 3 of
     * search 5 is in flight when the user starts search 6, its reply sees 5 != 6 and its rows are
     * not appended to the new list.
     */
    @Override
    public void getMoreData() {

        page++;
        final int search = searchCount;

        NetworkController.getInstance().searchRequest(nameTextInputEditText.getText().toString()
                , graduationId, majorId, countryId, degreeId, String.valueOf(page), sessionManager.getUserToken(), new FindListener<Colleague>() {
            @Override
            public void done(List<Colleague> objects, Exception e) {

                if (search != searchCount) {
                    return;
                }

                // Rows are appended; an empty page or an error stops further paging, and page
                // keeps its raised value in both cases.
                if (e == null) {

                    if (objects.size() == 0) {
                        alumniStudentAdapter.setCanGetMoreData(false);
                    } else {
                        alumniStudentAdapter.setCanGetMoreData(true);
                    }

                    colleagueList.addAll(objects);

                } else {
                    alumniStudentAdapter.setCanGetMoreData(false);
                }

                alumniStudentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the own-profile screen when the row's id matches the signed-in user's id, and
     * otherwise the other-profile screen with the row's id under the extra key "userId".
     */
    @Override
    public void openProfile(int position) {
        if (!colleagueList.get(position).getId().equals(sessionManager.getUserId())){
            Intent intent = new Intent(getActivity(), NewOtherProfileActivity.class);
            intent.putExtra("userId", colleagueList.get(position).getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void connect(final int position) {

        // Shows the loading text in the row right away, then restores the previous status unless
        // the server confirms the request. The row's colleague is captured, so the status lands on
        // that colleague even if a new search changed the list meanwhile.
        try {

            // The status is saved here before the loading text overwrites it, so the reply can put
            // it back.
            String current_status = colleagueList.get(position).getConnectionStatus();
            final Colleague colleague = colleagueList.get(position);

            colleagueList.get(position).setConnectionStatus(getString(R.string.loading));
            alumniStudentAdapter.notifyDataSetChanged();

            NetworkController.getInstance().profileConnectRequest(colleagueList.get(position).getId()
                    , sessionManager.getUserToken(), new GetObjectListener<ConnectResponse>() {
                @Override
                public void done(ConnectResponse object, Exception e) {

                    if (e == null) {

                        // Only a non-null reply whose status flag is set gives the row the
                        // server's status text; a null reply counts the same as a refused one.
                        if (object != null) {
                            if (object.isStatus()) {
                                colleague.setConnectionStatus(object.getStatusText());
                            } else {
                                colleague.setConnectionStatus(current_status);
                            }
                        } else {
                            colleague.setConnectionStatus(current_status);
                        }


                        alumniStudentAdapter.notifyDataSetChanged();

                        Log.d("", "");

                    } else {

                        // As on the success path, the row gets back the status saved before the
                        // loading text; the snackbar needs the view, so it is dropped once the
                        // fragment is detached.
                        colleague.setConnectionStatus(current_status);
                        alumniStudentAdapter.notifyDataSetChanged();
                        if (!isAdded()) {
                            return;
                        }
                        Snackbar snackbar = Snackbar.make(requireView(), "" + e.getMessage(), Snackbar.LENGTH_LONG);
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setMaxLines(10);
                        snackbar.show();
                    }


                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the shared major list at once, then fills it when the degree's majors arrive, so
     * until then the major picker shows an empty list; on error it stays empty. null is passed as
     * the first argument and the degree id as the second.
     */
    private void getMajor(String degreeId) {

        if (degreeId == null) {
            return;
        }

        searchOptions.getMajors().clear();

        NetworkController.getInstance().getMajorByUniversityOrDegree(null, degreeId, new FindListener<Option>() {
            @Override
            public void done(List<Option> objects, Exception e) {

                if (e == null) {
                    searchOptions.getMajors().addAll(objects);
                }

            }
        });
    }
}
