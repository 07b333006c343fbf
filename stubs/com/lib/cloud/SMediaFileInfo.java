// Stand-in for the device SDK (native in the real app): a media file kept in the cloud. The app
// only keeps lists of them per device; the stand-in's cloud hands none out.
package com.lib.cloud;

public class SMediaFileInfo {
}
