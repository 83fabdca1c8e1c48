// Stand-in for Connect SDK (not served here): a dialog listing the devices discovery holds (none here).
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.discovery.DiscoveryManager;

import java.util.ArrayList;
import java.util.List;

public class DevicePicker {
    private final Activity activity;
    private ConnectableDevice pickedDevice;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }

    /** Lists the devices discovery holds now, by friendly name; each item is its ConnectableDevice. */
    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        // The list is a snapshot taken when the dialog is built, so devices found later never
        // appear, unlike Connect SDK, whose picker list follows discovery as devices are found.
        List<ConnectableDevice> devices = new ArrayList<>();
        DiscoveryManager discoveryManager = DiscoveryManager.getInstance();
        if (discoveryManager != null) {
            devices.addAll(discoveryManager.getAllDevices().values());
        }

        ArrayAdapter<ConnectableDevice> adapter = new ArrayAdapter<ConnectableDevice>(activity, android.R.layout.simple_list_item_1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getFriendlyName());
                return view;
            }
        };

        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(listView).setNegativeButton(android.R.string.cancel, null).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        return dialog;
    }

    public void pickDevice(ConnectableDevice device) {
        pickedDevice = device;
    }

    /** Cancels the pick: the picked device, if any, is disconnected and forgotten. */
    public void cancelPicker() {
        if (pickedDevice != null) {
            pickedDevice.disconnect();
            pickedDevice = null;
        }
    }
}
