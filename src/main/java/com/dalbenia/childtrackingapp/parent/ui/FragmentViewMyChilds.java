/*
 * Shows the signed-in parent's children in a list: either all of them as soon as the screen opens
 * or, in search mode, only those the server matches to a typed name. The view type travels in the
 * fragment arguments. initView reads the stored parent and builds the progress dialog, the list
 * adapter and the search button before any download starts. downloadChildsData fetches on a worker
 * thread and hands every screen change back through one Handler, whose queue order shows the
 * progress first, then the new rows or a warning, and closes the progress last. The adapter reads
 * childArrayList directly, so that list is only changed inside those posts.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.content.Context;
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the authorized parent's children with their details. Type 0 downloads all of them when
 * the view is created; type 1 shows a search field and lists the children whose name matches.
 */
public class FragmentViewMyChilds extends Fragment {
    /**
     * 0 loads every child on open; 1 shows the search bar and loads only when a search is run. Any
     * other value shows no search bar and loads nothing.
     */
    private int viewType;
    private User user;
    private Handler handler;
    private SweetAlertDialog progress;
    /**
     * Backing list of the adapter; it is replaced as a whole on the main thread after each
     * successful download.
     */
    private ArrayList<Child> childArrayList = new ArrayList<>();
    private FilterableBaseAdapter<Child> childAdapter;
    private ListView lst_my_childs;
    private TextInputEditText txt_search_child;
    private MaterialButton btn_search_child;

    public FragmentViewMyChilds() {
        // Required empty public constructor
    }

    /**
     * The type goes into the arguments bundle rather than a field, so a fragment that Android
     * rebuilds through the empty constructor still gets the type back from its saved arguments.
     */
    public FragmentViewMyChilds(int viewType) {
        Bundle arguments = new Bundle();
        arguments.putInt("viewType", viewType);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_my_childs, container, false);
        viewType = getArguments().getInt("viewType");
        // initView must run first, because the download below uses the user, handler, progress
        // dialog and adapter that it sets up.
        initView(view);
        if (viewType == 0) {
            downloadChildsData(WebLinkController.Links.DOWNLOAD_CHILD_DATA, MainController.getDownloadChildParams(user.getUserId()));
        }
        return view;
    }

    private void initView(View view) {
        user = SharedPrefController.getAuthorizedUser(getContext());
        // Created on the main thread during onCreateView, so runnables posted from the worker
        // thread run on the main thread.
        handler = new Handler();
        progress = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so only the dismiss posted at the end of a download closes it.
        progress.setCancelable(false);
        progress.setContentText("Downloading child data...");
        lst_my_childs = view.findViewById(R.id.lst_my_childs);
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
                // List clicks receive the child's server id as the item id, not the row position.
                return childArrayList.get(i).getId();
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ChildSubViewHolder holder;
                Child child = getItem(i);
                // A new row is inflated and its labels are cached in a holder only when no
                // recycled row is passed in; a recycled row reuses the holder stored in its tag.
                if (view == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.custom_child_view_row_my_childs, null);

                    holder = new ChildSubViewHolder();
                    holder.lbl_childs_name = view.findViewById(R.id.lbl_childs_name);
                    holder.lbl_childs_mail = view.findViewById(R.id.lbl_childs_mail);
                    holder.lbl_childs_contact = view.findViewById(R.id.lbl_childs_contact);
                    holder.lbl_childs_code = view.findViewById(R.id.lbl_childs_code);
                    holder.lbl_child_registered_date = view.findViewById(R.id.lbl_child_registered_date);
                    view.setTag(holder);
                } else {
                    holder = (ChildSubViewHolder) view.getTag();
                }

                // The empty-string concatenation shows a null field as the text null.
                holder.lbl_childs_name.setText("" + child.getName());
                holder.lbl_childs_mail.setText("" + child.getMail());
                holder.lbl_childs_contact.setText("" + child.getContact());
                holder.lbl_childs_code.setText("" + child.getCode());
                holder.lbl_child_registered_date.setText("" + child.getRegisteredDate());
                return view;
            }
        });

        txt_search_child = view.findViewById(R.id.txt_search_child);
        btn_search_child = view.findViewById(R.id.btn_search_child);
        // Only the search type shows the search bar.
        view.findViewById(R.id.search_bar).setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
        // Each click starts a separate download with the current text; the rows shown come from
        // whichever download posts its result last.
        btn_search_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadChildsData(WebLinkController.Links.SEARCH_CHILD_BY_NAME,
                        MainController.getSearchChildParams(user.getUserId(), txt_search_child.getText().toString()));
            }
        });
    }

    /**
     * Runs the request off the main thread, since it goes over the network. All UI work is posted
     * to the handler in order: show the progress, then either replace the rows or show a warning,
     * then dismiss the progress. Because the handler runs posts in order, the dismiss never runs
     * before the show.
     */
    private void downloadChildsData(final String url, final HashMap<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.show();
                        }
                    }
                });

                try {
                    JSONObject jsonObject = MainController.getJsonObject(url, params);
                    // A null reply or a result of false is reported as a warning, and the current
                    // rows stay unchanged.
                    if (jsonObject != null && jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Rows are built in a local list on the worker thread, so the adapter's
                        // list is never touched off the main thread.
                        final ArrayList<Child> children = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject childObject = jsonArray.getJSONObject(i);
                            Child child = new Child();
                            // Each key is required: a missing key, or a value that cannot be read
                            // as that type, throws JSONException. That lands in the catch below,
                            // which discards the whole batch and keeps the old rows.
                            child.setId(childObject.getInt("id"));
                            child.setName(childObject.getString("name"));
                            child.setContact(childObject.getString("contact"));
                            child.setCode(childObject.getString("code"));
                            child.setRegisteredDate(childObject.getString("registered_date"));
                            child.setMail(childObject.getString("mail"));
                            child.setStatus(childObject.getInt("status"));
                            children.add(child);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each download replaces the rows, so a new search shows only
                                // its own matches.
                                childArrayList.clear();
                                childArrayList.addAll(children);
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
                    // Network failures and unreadable replies both end here, with the same warning
                    // as a refused result.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) return;
                            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again.").show();
                        }
                    });
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the result or warning posts because it was queued after them;
                        // the isShowing check skips a dialog that is already closed.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                });
            }
        }).start();
    }
}
