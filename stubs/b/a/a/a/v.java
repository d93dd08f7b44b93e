// Stands in for the Play billing client library (decompiled short names): the connection to the store's
// billing service.
package b.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class v implements ServiceConnection {
    final e_2 client;
    final f listener;

    public v(e_2 client, f listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // the store stand-in has every feature the client knows, product details (s) among them
        client.h = client.i_2 = client.l = client.o_2 = client.p = client.q = client.r = client.s = true;
        client.a = 2;
        listener.a(w.h);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.a = 0;
    }
}
