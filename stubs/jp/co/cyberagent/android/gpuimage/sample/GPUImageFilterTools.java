// Stand-in for the GPUImage sample-app helper (jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools) the
// ysmplayer recorder uses; no registry serves it. No renderer here, so a lookup filter is a plain GPUImageFilter.
package jp.co.cyberagent.android.gpuimage.sample;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageFilterTools {

    public static GPUImageFilter createLookupFilter(Context context, int lookupDrawableRes) {
        return new GPUImageFilter();
    }
}
