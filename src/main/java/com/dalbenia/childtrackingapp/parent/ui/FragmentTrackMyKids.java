/*
 * Shows the signed-in user's children in a list and as markers on a Google map, with each child's
 * last known location, battery level and time. onCreateView starts the MapView and wires the
 * views, then starts a worker thread that downloads the children. That thread never touches views
 * itself: it posts each step (show progress, swap in the list and adapter, report failure, hide
 * progress) to a Handler on the main thread. The map is requested twice, once at setup while
 * childsList is still empty and again after a successful download, so onMapReady redraws the
 * markers from the new list. Tapping a row opens ActivityTrackEachChild with that child's id.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dalbenia.childtrackingapp.parent.ActivityTrackEachChild;
import com.dalbenia.childtrackingapp.parent.R;
import com.dalbenia.childtrackingapp.parent.adapter.FilterableBaseAdapter;
import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.dalbenia.childtrackingapp.parent.models.Child;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own OnMapReadyCallback, so both getMapAsync calls arrive in onMapReady
 * below.
 */
public class FragmentTrackMyKids extends Fragment implements OnMapReadyCallback{

    private static final String TAG = "TC_TAG";
    private ProgressBar progress;
    private ListView lst_all_kids;
    private Handler handler;
    private MapView map;
    private MarkerOptions markerOption;

    /**
     * Only ever replaced, in the UI-thread post after a download, and never edited in place; the
     * adapter and onMapReady both read it through this field. It starts empty so onMapReady can
     * run before any data arrives.
     */
    private ArrayList<Child> childsList = new ArrayList<>();

    /**
     * Set only when a download succeeds, so it stays null after a failed one.
     */
    private FilterableBaseAdapter<Child> childAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_track_my_kids, container, false);

        map = v.findViewById(R.id.track_map_view);
        // MapView needs its lifecycle forwarded from the host, and onCreate has to run before the
        // getMapAsync call inside initViews.
        map.onCreate(savedInstanceState);
        // A stored user is required here, because its id is read straight away for the download.
        User user = SharedPrefController.getAuthorizedUser(getContext());

        // initViews must run before the download starts, because it creates the Handler that the
        // worker thread posts to.
        initViews(v);
        downloadAllChildDataIncludingLastKnownLocation(user.getUserId());


        return v;
    }

    private void downloadAllChildDataIncludingLastKnownLocation(final int userId){

        // The network request runs off the main thread, since Android does not allow blocking
        // network work on it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // This is posted rather than set directly, because this code runs on the worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progress!=null){
                            progress.setVisibility(View.VISIBLE);
                        }
                    }
                });

                try {
                    // The response must contain a "data" array. A network error or a missing key
                    // goes to the catch below, and the list then never gets an adapter; a toast
                    // tells of the failure.
                    JSONArray jArr = MainController.getJsonObject(WebLinkController.Links.DOWNLOAD_CHILD_DATA_WITH_LAST_KNOWN_LOCATION,
                            MainController.getDownloadChildParams(userId)).getJSONArray("data");

                    // Every entry needs all nine keys, because getInt, getString and getDouble
                    // throw on a missing one. One bad entry stops the loop, and nothing is shown.
                    final ArrayList<Child> downloaded = new ArrayList<>();
                    for(int i =0;i<jArr.length();i++){
                        JSONObject jObj = jArr.getJSONObject(i);

                        Child c = new Child();
                        c.setId(jObj.getInt("id"));
                        c.setName(jObj.getString("name"));
                        c.setContact(jObj.getString("contact"));
                        c.setCode(jObj.getString("code"));
                        c.setRegisteredDate(jObj.getString("registered_date"));
                        c.setLastLat(jObj.getDouble("last_lat"));
                        c.setLastLng(jObj.getDouble("last_lng"));
                        c.setLastBatteryLevel(jObj.getInt("last_batt_level"));
                        c.setLastLocationDateTime(jObj.getString("last_date_time"));
                        // This download's own list is filled here on the worker thread. The UI
                        // thread takes it over as childsList in the post below.
                        downloaded.add(c);
                    }



                    // All list and view changes happen in this post on the UI thread. Posts run in
                    // order, so this one runs before the hide-progress post further down.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            childsList = downloaded;

                            // The map is requested again now that childsList holds the data, so
                            // onMapReady can add the markers.
                            map.getMapAsync(FragmentTrackMyKids.this);
                            // Each successful download builds a fresh adapter, and the adapter
                            // reads childsList through the field rather than through the local
                            // list.
                            lst_all_kids.setAdapter(childAdapter = new FilterableBaseAdapter<Child>() {
                                @Override
                                public int getCount() {
                                    return childsList.size();
                                }

                                @Override
                                public Child getItem(int position) {
                                    return childsList.get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    // This returns the child's own id, so the id passed to click
                                    // listeners is the child id and not the row position.
                                    return childsList.get(position).getId();
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    ChildTrackingViewHolder holder;
                                    final Child child = getItem(position);
                                    // A row is inflated only when the ListView has none to
                                    // recycle; a recycled row brings its holder back through the
                                    // tag, so the findViewById calls are skipped.
                                    if (convertView == null){
                                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        convertView = inflater.inflate(R.layout.custom_child_view_row_track_childs, null);

                                        holder = new ChildTrackingViewHolder();
                                        holder.child_name = convertView.findViewById(R.id.child_name);
                                        holder.last_known_battery = convertView.findViewById(R.id.last_known_battery);
                                        holder.last_known_date_time = convertView.findViewById(R.id.last_known_date_time);
                                        convertView.setTag(holder);
                                    }else {

                                        holder = (ChildTrackingViewHolder) convertView.getTag();
                                    }

                                    // A child with no recorded time shows N/A instead of a time.
                                    if(child.getLastLocationDateTime()==null){
                                        holder.last_known_date_time.setText("N/A");
                                    }else{

                                        holder.last_known_date_time.setText(child.getLastLocationDateTime()+"");
                                    }
                                    holder.child_name.setText(child.getName()+"");
                                    // For example, a battery level of 85 shows as "85 %".
                                    holder.last_known_battery.setText(child.getLastBatteryLevel()+" %");

                                    return convertView;
                                }

                                @Override
                                public Filter getFilter() {
                                    return null;
                                }
                            });

                            childAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Toasts have to be shown from the UI thread, so the failure message is posted
                    // as well.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left while the download ran.
                            if (getContext() == null) return;
                            Toast.makeText(getContext(), "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // HIDE PROGRESS BAR
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is reached whether the download worked or failed, because it comes
                        // after the try/catch.
                        if(progress!=null){
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        t.start();

    }

    private void initViews(View v){
        // The Handler is created on the UI thread here, so it binds to the main looper, and every
        // Runnable posted to it from the worker thread runs on the UI thread.
        handler = new Handler();
        progress = v.findViewById(R.id.progress);
        // This is the first map request, made before any data exists. onMapReady then sets up the
        // map and moves the camera, but with childsList empty it adds no markers.
        map.getMapAsync(this);
        lst_all_kids = v.findViewById(R.id.lst_all_kids);

        lst_all_kids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition returns the adapter's getItem, which is the Child for the
                // tapped row.
                Child child_selected = (Child) parent.getItemAtPosition(position);

                // The new screen opens 400 ms after the tap. Only the child's int id travels in
                // the "child" extra, not the Child object.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getContext(), ActivityTrackEachChild.class);
                        i.putExtra("child",child_selected.getId());
                        startActivity(i);
                    }
                }, 400);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The MapView is resumed and paused together with the fragment.
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        map.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each view has its own MapView, so each one is destroyed with its view.
        map.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The low-memory signal is passed on to the MapView as well.
        map.onLowMemory();
    }


    //SHOW MY LOCATION ONLY WHEN LOCATION PERMISSION IS GRANTED; THE MARKERS NEED NONE
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map type and the UI settings below are applied again on every onMapReady call.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // setMyLocationEnabled throws SecurityException without a location permission, which is
        // why it runs only when one is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }else{
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);//SHOWING ZOOM CONTROLLER

        // Markers from an earlier onMapReady call are removed first, so repeated calls do not
        // stack duplicate markers.
        googleMap.clear();
        for(final Child c : childsList){
            // A marker is drawn only when both coordinates are nonzero, so a child at (0.0, 80.7)
            // is skipped just like one at (0, 0).
            if(c.getLastLat()!=0 && c.getLastLng()!=0){
                googleMap.addMarker(new MarkerOptions().position(new LatLng(c.getLastLat(), c.getLastLng())).title(c.getName()+""));
            }
        }



        // Move the camera over Sri Lanka
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(7.8731,80.7718), 7);
        // On every call the camera goes to the same fixed point, whatever markers were drawn;
        // animateCamera pans smoothly instead of jumping.
        googleMap.animateCamera(cameraUpdate);
    }


}
