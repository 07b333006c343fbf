// Stand-in for Google Play services Tasks (not on Maven Central): the result holder handed back
// by the Firebase Messaging and ML Kit stand-ins; listeners run on the main thread, as there.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
