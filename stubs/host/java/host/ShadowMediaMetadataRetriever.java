// Test-only stand-in for a device's MediaMetadataRetriever.setDataSource(String): Robolectric's own
// shadow accepts every path and then reads nothing (null metadata), while a device throws
// IllegalArgumentException for a file it can't read. This shadow throws unless a test registered
// metadata for the path (ShadowMediaMetadataRetriever.addMetadata), so FileHelper.mimeType falls
// back on the app's extension table. Named in robolectric.properties (shadows=), it replaces
// Robolectric's shadow for the class; the rest is inherited from it.
package host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) == null) {
            throw new IllegalArgumentException("cannot read media from " + path);
        }
    }
}
