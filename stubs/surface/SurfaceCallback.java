// Stand-in for the device SDK's shared surface callback (in the real app it hands each video
// surface to the native renderer). Here it only keeps the current size of every live surface.
package surface;

import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class SurfaceCallback implements SurfaceHolder.Callback {
	private static SurfaceCallback instance;

	/** Width and height of each created surface, until it is destroyed. */
	public final Map<SurfaceHolder, int[]> sizes = new HashMap<SurfaceHolder, int[]>();

	public static synchronized SurfaceCallback getInstance() {
		if (instance == null) {
			instance = new SurfaceCallback();
		}
		return instance;
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		sizes.put(holder, new int[]{holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height()});
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		sizes.put(holder, new int[]{width, height});
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		sizes.remove(holder);
	}
}
