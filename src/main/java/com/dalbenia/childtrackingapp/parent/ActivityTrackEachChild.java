/*
 * Shows where one child has been on a chosen day. The child id comes from the "child" intent
 * extra, the user picks a date, and the search button downloads that day's points on a worker
 * thread. The reply fills two lists, which the main thread takes over as trackDataList for the map
 * and tempTrackData for the spinner. Each spinner selection refills trackDataList and asks the
 * MapView for its map, so onMapReady clears the markers, draws the chosen points and moves the
 * camera. The MapView's lifecycle calls are forwarded from this activity.
 */
package com.dalbenia.childtrackingapp.parent;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.dalbenia.childtrackingapp.parent.models.TrackData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTrackEachChild extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "TEC_TAG";
    private int childId;
    private MapView map_each_child;
    private Handler handler;
    private MarkerOptions mo;
    private ArrayList<TrackData> trackDataList;
    /**
     * Coordinates of the last point plotted in onMapReady, where the camera centres. If no point
     * is plotted they keep their old values, which are 0,0 on first use.
     */
    private double zoomLat;
    private double zoomLng;
    private TextView txt_battery_level;
    private TextView txt_date;
    private Spinner txt_time_frame;
    /**
     * The pattern yyyy-MM-dd gives a four-digit year and a two-digit month and day. This text is
     * sent as the search date.
     */
    private SimpleDateFormat dateFormat;
    private MaterialButton btn_search;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_each_child);

        // Defaults to 0 when the extra is missing, and that 0 is then sent as the child id.
        childId=getIntent().getIntExtra("child",0);

        map_each_child=findViewById(R.id.map_each_child);
        // MapView needs its lifecycle forwarded, starting with onCreate and the saved state,
        // before it can show a map.
        map_each_child.onCreate(savedInstanceState);
        progress=findViewById(R.id.progress);

        handler=new Handler();
        dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        txt_date=findViewById(R.id.txt_date);
        txt_time_frame=findViewById(R.id.txt_time_frame);
        txt_battery_level=findViewById(R.id.txt_battery_level);

        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The picker opens on today's date. Calendar.MONTH and DatePickerDialog are
                    // both zero-based, so the month passes through unchanged.
                    Calendar calendar=Calendar.getInstance();
                    int year=calendar.get(Calendar.YEAR);
                    int month=calendar.get(Calendar.MONTH);
                    int day=calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog dialog=new DatePickerDialog(ActivityTrackEachChild.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    Calendar calendar=Calendar.getInstance();
                                    // The listener's month is zero-based like Calendar.MONTH, so
                                    // month 0 comes out as 01 in the formatted text.
                                    calendar.set(Calendar.YEAR,year);
                                    calendar.set(Calendar.MONTH,month);
                                    calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                    txt_date.setText(dateFormat.format(calendar.getTime()));

                                }
                            },year,month,day);
                    dialog.show();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        btn_search=findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last post in downloadChildTrackingData hides the bar again, whether the
                // download succeeds or fails.
                if(progress!=null){
                    progress.setVisibility(View.VISIBLE);
                }
                downloadChildTrackingData(childId);
            }
        });

    }

    /**
     * The spinner's backing list. A successful download replaces it rather than changing it.
     */
    private ArrayList<TrackData> tempTrackData=new ArrayList<>();
    private void downloadChildTrackingData(int id) {
        // Each search fills new lists of its own; the main thread takes them over once it is done.
        final ArrayList<TrackData> dayTrackData=new ArrayList<>();
        final ArrayList<TrackData> spinnerTrackData=new ArrayList<>();

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jo=MainController.getJsonObject(WebLinkController.Links.DOWNLOAD_EACH_CHILD_TRACKING_DATA,
                            MainController.getChildParam(id,txt_date.getText().toString())
                    );

                    // A null reply or a missing "data" key throws here, and the spinner keeps its
                    // earlier contents while a toast tells of the failure.
                    JSONArray ja=jo.getJSONArray("data");


                    // first spinner entry selects every point of the day
                    TrackData trackData=new TrackData();
                    // Zero coordinates keep this entry off the map, because onMapReady skips any
                    // point whose lat or lng equals 0.
                    trackData.setLat(0);
                    trackData.setLng(0);
                    trackData.setBattery(0);
                    trackData.setTime("ALL");
                    spinnerTrackData.add(trackData);


                    for(int i=0;i<ja.length();i++){
                        JSONObject obj=ja.getJSONObject(i);
                        trackData=new TrackData();
                        trackData.setLat(obj.getDouble("lat"));
                        trackData.setLng(obj.getDouble("lng"));
                        // A missing or non-numeric field in any point throws, and the whole
                        // download is dropped, not just that point.
                        trackData.setBattery(obj.getInt("battery"));
                        trackData.setTime(obj.getString("time"));
                        dayTrackData.add(trackData);
                        // Every point goes into both lists: dayTrackData becomes trackDataList for
                        // the map and spinnerTrackData becomes tempTrackData for the spinner.
                        spinnerTrackData.add(trackData);


                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both fields are assigned here on the main thread, where
                            // onItemSelected and onMapReady also read them.
                            trackDataList=dayTrackData;
                            tempTrackData=spinnerTrackData;
                            // ArrayAdapter shows each TrackData through its toString.
                            txt_time_frame.setAdapter(new ArrayAdapter(
                                    ActivityTrackEachChild.this,
                                    android.R.layout.simple_list_item_1,
                                    tempTrackData));
                            txt_time_frame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    TrackData data=(TrackData) parent.getItemAtPosition(position);
                                    // The ALL entry has battery 0, so choosing it shows 0%.
                                    txt_battery_level.setText(data.getBattery()+"%");

                                    // trackDataList is refilled in place, and onMapReady then
                                    // draws from it. For example, with downloaded points A and B,
                                    // choosing ALL gives [ALL, A, B], and the map skips ALL
                                    // because it sits at 0,0. Choosing B gives just [B].
                                    trackDataList.clear();
                                    if(data.getTime()=="ALL"){
                                        // singlePin tells onMapReady whether to zoom to 12 or keep
                                        // the current zoom.
                                        singlePin=false;
                                        trackDataList.addAll(tempTrackData);
                                    }else{
                                        singlePin=true;
                                        trackDataList.add(data);
                                    }

                                    try {
                                        // getMapAsync hands the map to onMapReady once the map is
                                        // ready.
                                        map_each_child.getMapAsync(ActivityTrackEachChild.this );
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ActivityTrackEachChild.this,"Something went wrong please try again.",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progress!=null){
                            // Runs after either outcome's post, so the bar hides whether or not
                            // the download succeeded.
                            progress.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });

        thread.start();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle callback is passed on to the MapView, which needs them when it is used
        // directly as a view.
        map_each_child.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map_each_child.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map_each_child.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map_each_child.onLowMemory();
    }


    /**
     * When false, onMapReady zooms to 12 on the last point. When true, it keeps the current zoom.
     */
    private boolean singlePin=false;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Only the my-location layer needs a location permission; the markers below do not.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }else{
            // Even with a location permission granted, the my-location layer stays off.
            googleMap.setMyLocationEnabled(false);
        }
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true consumes the click, so the button does not move the camera.
                return true;
            }
        });
        googleMap.getUiSettings().setMapToolbarEnabled(true);

        googleMap.setTrafficEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Old markers are removed first, so each selection shows only its own points.
        googleMap.clear();
        for(TrackData data:trackDataList){
            // Points with lat or lng exactly 0 get no marker, which is how the ALL entry stays off
            // the map.
            if(data.getLat()==0||data.getLng()==0){
            }else{
                mo=new MarkerOptions()
                        .position(new LatLng(data.getLat(),data.getLng()))
                        .title(data.getTime()+"");
                // Overwritten on every plotted point, so the camera centres on the last plotted
                // point in list order.
                zoomLat=data.getLat();
                zoomLng=data.getLng();
                googleMap.addMarker(mo);
            }

        }

        // For ALL, the camera uses zoom 12 around the last point. For a single point it uses the
        // same centre but keeps the current zoom from getCameraPosition.
        if(singlePin==false){
            try{
                googleMap.animateCamera(
                        CameraUpdateFactory
                                .newLatLngZoom(
                                        new LatLng(zoomLat,zoomLng)
                                        ,12f
                                )
                );
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                googleMap.animateCamera(
                        CameraUpdateFactory
                                .newLatLngZoom(
                                        new LatLng(zoomLat,zoomLng)
                                        ,googleMap.getCameraPosition().zoom
                                )
                );
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }
}
