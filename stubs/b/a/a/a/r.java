// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class r implements ServiceConnection {
    private final c_2 client;
    private final d listener;

    public r(c_2 client, d listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.a = 2;
        client.h = true;
        client.m = true;
        listener.a(s.k);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.a = 0;
    }
}
