/*
 * Shows the user's notifications in a RecyclerView. onViewCreated sets up the list and adapter,
 * then requests getNotifications with this fragment as callback. onSuccess rebuilds the list from
 * the data array and tells the adapter, which holds the same list instance, to redraw; onError
 * logs and shows a toast.
 */
package com.meldevo.topup.ui.home.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.topup.ui.home.adapters.NotificationAdapter;
import com.meldevo.topup.ui.home.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.w4;
import unnamed.e22;
import unnamed.x22;

public class InboxFragment extends Fragment implements w4.NetworkService {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it must be changed in place, never replaced.
     */
    private List<NotificationModel> list;
    private w4 appHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(x22.fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appHelper = new w4(requireContext().getApplicationContext());

        recyclerView = view.findViewById(e22.notificationRecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        adapter = new NotificationAdapter(getContext(), list);
        recyclerView.setAdapter(adapter);

        fetchNotifications();
    }

    private void fetchNotifications() {
        appHelper.StoreInventoryCore("getNotifications", this);
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("@@@NotificationApi", response.toString());
        try {
            if (response.optBoolean("success", false)) {
                // getJSONArray throws before the clear when data is missing, so the old items stay
                // visible.
                JSONArray dataArray = response.getJSONArray("data");
                list.clear(); // Clear existing data before adding new ones

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);

                    // Map the notification fields from the response
                    int id = obj.optInt("id");
                    // Missing numbers default to 0, a missing image_url to null, a missing type to
                    // PROMOTION and missing texts to empty strings.
                    int userId = obj.optInt("user_id");
                    String title = obj.optString("title", "");
                    String body = obj.optString("body", "");
                    String imageUrl = obj.optString("image_url", null);
                    String type = obj.optString("type", "PROMOTION");
                    boolean isRead = obj.optBoolean("is_read", false);
                    boolean isPinned = obj.optBoolean("is_pinned", false);
                    String sentAt = obj.optString("sent_at", "");

                    list.add(new NotificationModel(
                            id, userId, title, body, imageUrl, type, isRead, isPinned, sentAt
                    ));
                }
                // Full refresh. If an item fails mid-loop, the catch skips this call, leaving the
                // list partly rebuilt without notifying the adapter.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("@@@NotificationParse", "Error parsing server data", e);
        }
    }

    @Override
    public void onError(String errorMessage, int statusCode, String errorBody) {
        Log.e("@@@NotificationError", "Status Code: " + statusCode + " Error: " + errorMessage);
        // The toast is shown only while attached; its text is a fixed escaped-Unicode message.
        if (getContext() != null) {
            Toast.makeText(getContext(), "\u09a8\u09cb\u099f\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
        }
    }
}
