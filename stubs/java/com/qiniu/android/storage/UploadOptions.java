// Stand-in for the Qiniu upload options (not served): callers pass null; no options are offered.
package com.qiniu.android.storage;

public class UploadOptions {
}
