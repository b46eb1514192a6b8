/*
 * Groups the device, the session and the event batch into one object, which Gson turns into the
 * upload body.
 */
package com.lanrera.android.stat.upload;

import com.lanrera.android.stat.db.Event;
import com.lanrera.android.stat.prop.Device;
import com.lanrera.android.stat.prop.Session;

import java.util.List;

public class UploadData {

    public Device device;
    public Session session;
    public List<Event> events;
}
