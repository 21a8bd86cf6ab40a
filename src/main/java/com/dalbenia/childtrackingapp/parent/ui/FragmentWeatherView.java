package com.dalbenia.childtrackingapp.parent.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dalbenia.childtrackingapp.parent.R;

/**
 * Shows a weather-forecast web page inside the app.
 */
public class FragmentWeatherView extends Fragment {
    private static final String WEATHER_URL = "https://www.meteo.gov.lk/";

    public FragmentWeatherView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather_view, container, false);
        WebView web_weather = v.findViewById(R.id.web_weather);
        web_weather.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView instead of leaving the app for a browser.
        web_weather.setWebViewClient(new WebViewClient());
        web_weather.loadUrl(WEATHER_URL);
        return v;
    }
}
