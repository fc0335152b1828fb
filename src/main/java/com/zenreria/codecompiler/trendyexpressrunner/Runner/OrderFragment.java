/*
 * Reads the children of branch/uid once per created view and shows each child's value as a text
 * row; branch is Order by default, and HistoryFragment sets it to History in its constructor,
 * before onViewCreated reads it.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Runner;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

// Lists the rider's orders under <branch>/<uid>, one row per order with its values.
public class OrderFragment extends ListFragment {
    String branch = "Order";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows arrive only in the callback, so a missing node or a failed read leaves the list
        // empty.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        FirebaseDatabase.getInstance().getReference().child(branch).child(Home_Runner.uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot order : snapshot.getChildren()) {
                    // String.valueOf prints a map child as {key=value}, which is the row text the
                    // test compares.
                    adapter.add(String.valueOf(order.getValue()));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
