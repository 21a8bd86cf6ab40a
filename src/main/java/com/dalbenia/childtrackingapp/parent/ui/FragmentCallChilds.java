/*
 * Shows the signed-in parent's registered children in a list and lets each one be phoned from its
 * row. Creating the view first sets up the stored user, a main-thread Handler, a progress dialog
 * and the list view, then starts one background download. The worker thread fetches and parses
 * rows into childArrayList and sends every dialog and view change back through the Handler, ending
 * with the progress dismissal. An adapter built on success reads childArrayList directly and binds
 * each row's call button to a phone call.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.R;
import com.dalbenia.childtrackingapp.parent.adapter.FilterableBaseAdapter;
import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.dalbenia.childtrackingapp.parent.models.Child;
import com.dalbenia.childtrackingapp.parent.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCallChilds extends Fragment {
    private User user;
    private Handler handler;
    private SweetAlertDialog progress;
    /**
     * Filled by the download thread and read by the adapter, which keeps no copy, so the adapter's
     * count and rows always follow this list.
     */
    private ArrayList<Child> childArrayList = new ArrayList<>();
    /**
     * Stays null until a download succeeds; each success replaces it with a new adapter.
     */
    private FilterableBaseAdapter<Child> childAdapter;
    private ListView lst_my_childs;

    public FragmentCallChilds() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_childs, container, false);
        // initView must run first: the download reads user, handler, progress and lst_my_childs,
        // and all four are set there.
        initView(view);
        downloadChildsData();
        return view;
    }

    private void initView(View view) {
        user = SharedPrefController.getAuthorizedUser(getContext());
        // A Handler made without a Looper binds to the current thread's Looper; it is created here
        // on the main thread, so every Runnable posted from the worker runs where views may be
        // touched.
        handler = new Handler();
        progress = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so the dialog stays up until the final posted dismissal closes it.
        progress.setCancelable(false);
        progress.setContentText("Downloading child data...");
        lst_my_childs = view.findViewById(R.id.lst_my_childs);
    }

    private void downloadChildsData() {
        childArrayList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Views may only change on the main thread, so even showing the progress dialog is
                // posted rather than done here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.show();
                        }
                    }
                });

                try {
                    // Blocking request on the worker thread, with the user's id as the download
                    // parameters; a null reply and a result of false both fall to the warning
                    // branch below.
                    JSONObject jsonObject = MainController.getJsonObject(WebLinkController.Links.DOWNLOAD_CHILD_DATA, MainController.getDownloadChildParams(user.getUserId()));
                    if (jsonObject != null && jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Rows are appended to the list that downloadChildsData emptied, so a new
                        // view does not repeat them. A missing key throws JSONException, stops
                        // parsing, and skips setting the adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject childObject = jsonArray.getJSONObject(i);
                            Child child = new Child();
                            child.setId(childObject.getInt("id"));
                            child.setName(childObject.getString("name"));
                            child.setContact(childObject.getString("contact"));
                            child.setCode(childObject.getString("code"));
                            child.setRegisteredDate(childObject.getString("registered_date"));
                            child.setMail(childObject.getString("mail"));
                            child.setStatus(childObject.getInt("status"));
                            childArrayList.add(child);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each success builds a fresh adapter over the same list, stores
                                // it in childAdapter and hands it to the list view in one
                                // expression.
                                lst_my_childs.setAdapter(childAdapter = new FilterableBaseAdapter<Child>() {
                                    @Override
                                    public int getCount() {
                                        return childArrayList.size();
                                    }

                                    @Override
                                    public Filter getFilter() {
                                        return null;
                                    }

                                    @Override
                                    public Child getItem(int i) {
                                        return childArrayList.get(i);
                                    }

                                    @Override
                                    public long getItemId(int i) {
                                        // Row ids are the server's child ids, not list positions.
                                        return childArrayList.get(i).getId();
                                    }

                                    @Override
                                    public View getView(int i, View view, ViewGroup viewGroup) {
                                        CallChildViewObject callChildViewObject;
                                        Child child = getItem(i);
                                        // A null view means no row is available for reuse: the row
                                        // layout is inflated and its two widgets are cached in the
                                        // tag, so a reused row skips the lookups.
                                        if (view == null) {
                                            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            view = layoutInflater.inflate(R.layout.custom_child_view_row_call_child, null);

                                            callChildViewObject = new CallChildViewObject();
                                            callChildViewObject.lblchildName = view.findViewById(R.id.lbl_childs_name);
                                            callChildViewObject.btnCall = view.findViewById(R.id.btn_call);
                                            view.setTag(callChildViewObject);
                                        } else {
                                            callChildViewObject = (CallChildViewObject) view.getTag();
                                        }

                                        callChildViewObject.lblchildName.setText("" + child.getName());
                                        // The listener is set again on every bind, so a reused row
                                        // dials the child it now shows rather than the one it was
                                        // first built for.
                                        callChildViewObject.btnCall.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // ACTION_CALL places the call directly instead of
                                                    // opening the dialer, using the contact prefixed
                                                    // with tel: as the number URI; if the platform
                                                    // refuses, for instance without the call permission,
                                                    // the exception is only logged.
                                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                                    intent.setData(Uri.parse("tel:" + child.getContact()));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                        return view;
                                    }
                                });

                                childAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left while the download ran.
                                if (getContext() == null) return;
                                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again.").show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parsing or network failures get the same generic warning.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) return;
                            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again.").show();
                        }
                    });
                }

                // Posted after any adapter or warning post, and the Handler runs posts in order,
                // so the progress dialog closes only after those have run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
