/*
 * Lists a school group's routes fetched from the server and opens the route editor to add or
 * update one. Groups come from the local database into a spinner whose positions index the
 * parallel id_group and name_group lists. The group, the morning or evening radio choice and the
 * stored user name and password go to Routes_PHP, which calls processFinish with the route list. A
 * collapsible header toggles the filter panel with a height animation measured once before the
 * first draw. Tapping a route or the add button starts Reorder_List with extras built from the
 * same selection.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_groups;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.AsyncResponseRoutes;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Custom_Routes_List;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Routes_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Routes_value;
import com.garmeno.ruba_pits.school_lastsuper.listview.GroupValue;

import java.util.ArrayList;

public class Routes extends AppCompatActivity implements View.OnClickListener, AsyncResponseRoutes, AdapterView.OnItemClickListener {
    /**
     * Static reference to the latest created activity, set in declaration and returned by
     * getInstance; nothing in this class clears it.
     */
    private static Routes instance;
    private FloatingActionButton add_routes;
    private LinearLayout mLinearLayoutHeader, mLinearLayout, linlaHeaderProgress;
    private String name, pass, group_select_id;
    private ValueAnimator mAnimator;
    private Spinner spinner_group;
    private TextView but_generate;
    private ImageView arrow;
    private ListView list_routs;
    private RadioGroup radioGroup;
    private Routes_PHP routes_php = null;
    private Custom_Routes_List custom_routes_list;
    private ArrayList<String> id_group, name_group;
    private SharedPreferences perf;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.green));
        }
        setContentView(R.layout.routs);
        getSupportActionBar().setTitle(Html.fromHtml(getString(R.string.routes)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        declaration();
    }

    public static Routes getInstance() {
        return instance;
    }

    private void declaration() {
        instance = this;
        // Starts empty so that the field is not null before the first processFinish.
        list_of_routes = new ArrayList<>();
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        perf = PreferenceManager.getDefaultSharedPreferences(this);
        // Credentials come from default shared preferences; an empty string is sent when none are
        // stored.
        name = perf.getString("userName", "");
        pass = perf.getString("password", "");
        but_generate = (TextView) findViewById(R.id.but_generate);
        but_generate.setOnClickListener(this);
        spinner_group = (Spinner) findViewById(R.id.spinner_group);
        mLinearLayoutHeader = (LinearLayout) findViewById(R.id.header);
        mLinearLayoutHeader.setOnClickListener(this);
        // get the linear layout
        mLinearLayout = (LinearLayout) findViewById(R.id.layout_group);
        arrow = (ImageView) findViewById(R.id.arrow);
        add_routes = (FloatingActionButton) findViewById(R.id.add_routes);
        add_routes.setOnClickListener(this);
        list_routs = (ListView) findViewById(R.id.list_routes);
        list_routs.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // This only starts the background request, and the swipe spinner is hidden right
                // away; linlaHeaderProgress shows the wait until processFinish.
                get_routes();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.check(R.id.morning);

        // Runs once before the first draw. It removes itself, measures the panel with
        // unconstrained specs to learn its full height, and keeps an animator from 0 to that
        // height, which expand later reuses.
        mLinearLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                //Remove the listener before proceeding
                mLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // measure your views here
                mLinearLayout.setVisibility(View.VISIBLE);
                arrow.setRotation(180f);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mLinearLayout.measure(widthSpec, heightSpec);
                // expand starts this animator, so the panel must have passed one pre-draw before
                // the header is tapped.
                mAnimator = slideAnimator(0, mLinearLayout.getMeasuredHeight());

                return true;
            }
        });
        name_group = new ArrayList<>();
        id_group = new ArrayList<>();
        get_group();
    }
    private void get_group() {
        // get all group
        Insert_groups insert_groups = new Insert_groups(getApplicationContext());
        ArrayList<GroupValue> groupValues = insert_groups.All_Groups();
        // Names and ids are added at the same index, so a spinner position picks the matching id
        // in id_group.
        for (int i=0; i<groupValues.size(); i++) {
            name_group.add(groupValues.get(i).getname());
            id_group.add(groupValues.get(i).getid());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item, name_group);
        dataAdapter.setDropDownViewResource(R.layout.item);
        spinner_group.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            // GONE means collapsed, since collapse sets it at the end of its animation; any other
            // visibility counts as open.
            if (mLinearLayout.getVisibility() == View.GONE) {
                expand();
            } else {
                collapse();
            }
        } else if (v.getId() == R.id.but_generate) {
            // Generate closes the filter panel and then fetches routes for the current selection.
            collapse();
            get_routes();
        } else if (v.getId() ==R.id.add_routes) {
            // open add new routes
            open_student_order(null);
        }

    }

    private void expand() {
        //set Visible
        mLinearLayout.setVisibility(View.VISIBLE);
        mAnimator.start();
        arrow.setRotation(180f);
    }

    private void collapse() {
        int finalHeight = mLinearLayout.getHeight();
        // Built each time from the panel's present height down to 0, so the animation starts from
        // where the panel is now.
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);
        // At height 0 the panel would still be VISIBLE, so the end listener sets it GONE, which
        // the header click reads as collapsed.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                mLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
        arrow.setRotation(0f);
    }

    private ValueAnimator slideAnimator(int start, int end) {

        // Each animation frame writes the animated int into the panel's layout height and
        // reapplies the params, so the panel grows or shrinks step by step.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public void get_routes() {
        try {
            if (Utils.isOnline(this)) {
                // getSelectedItemPosition gives -1 when the spinner has no items, so the range
                // check skips the request when the group list is empty.
                int pos = spinner_group.getSelectedItemPosition();
                if (pos >= 0 && pos < id_group.size()) {
                    linlaHeaderProgress.setVisibility(View.VISIBLE);
                    group_select_id = id_group.get(pos);
                    // The activity is passed both as context and as the AsyncResponseRoutes
                    // callback, so the result arrives in processFinish. The task is kept in
                    // routes_php so that onStop can cancel it.
                    routes_php = new Routes_PHP(name, pass, group_select_id, get_absence_type(), this, this);
                    routes_php.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            } else {
                // When offline, only a message is shown and no request is made.
                ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str12));
            }

        } catch (Exception e) {
        }
    }

    private String get_absence_type() {
        // get absence type
        String type = "0";
        // Morning gives "1", evening gives "2", and anything else gives "0"; declaration checks
        // morning, so the starting value is "1".
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.morning:
                // morning
                type = "1";
                break;
            case R.id.evening:
                // evening
                type = "2";
                break;
            default:
                type = "0";
                break;
        }
        return type;
    }
    private ArrayList<Routes_value> list_of_routes;
    @Override
    public void processFinish(ArrayList<Routes_value> values) {
        // The list is stored even when null, but the adapter is replaced only for a non-null list,
        // so a null result leaves the previous routes on screen.
        list_of_routes = values;
        linlaHeaderProgress.setVisibility(View.GONE);
        if (values!=null) {
            custom_routes_list = new Custom_Routes_List(getApplicationContext(), values);
            list_routs.setAdapter(custom_routes_list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // custom_routes_list is set by processFinish, so position i maps to a route of the adapter
        // currently shown.
        open_student_order(custom_routes_list.get_routes(i));
    }

    /**
     * A null route means adding, with status "add" and routes_id "0"; a route means updating,
     * passing its name and id. The group id, name and type come from the current spinner and radio
     * state, not from the route.
     */
    public void open_student_order(Routes_value values) {
        try {
            int pos = spinner_group.getSelectedItemPosition();
            if (pos >= 0 && pos < id_group.size()) {
                Intent intent = new Intent(this, Reorder_List.class);
                intent.putExtra("group_id", id_group.get(pos));
                intent.putExtra("type", get_absence_type() );
                intent.putExtra("group", name_group.get(pos));
                if (values==null) {
                    intent.putExtra("status", "add");
                    // add new routes
                    intent.putExtra("routes_id", "0");
                } else {
                    // update
                    intent.putExtra("status", "update");
                    intent.putExtra("routes_name", values.getRoutes_name());
                    intent.putExtra("routes_id", values.getRoutes_id());
                }
                startActivity(intent);
            } else {
                // With no valid group selected, a message and an error record with code 23 are
                // produced instead of opening the editor.
                ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str15)+" (23) ");
                ALL.saveError("مشكلة في اظهار الطلاب في المسار "+(values == null ? "" : values.getRoutes_name()), "0", this, "23","1");
            }
        }catch (Exception e){

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up button just finishes this activity.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStop() {
        super.onStop();
        linlaHeaderProgress.setVisibility(View.GONE);
        // A fetch still running when the activity stops is cancelled with interruption, after the
        // progress view is hidden.
        if (routes_php!=null && routes_php.getStatus() == AsyncTask.Status.RUNNING) {
            routes_php.cancel(true);
        }
    }
}
