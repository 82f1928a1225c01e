/*
 * Facebook Graph request callback that reports to Haxe through CFacebookIntegration. A response
 * without an error counts as success, and every error is reported as UnknownError.
 */
package org.velritor.lime;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

class CUploadPhotoRequestCB implements GraphRequest.Callback {
    public CUploadPhotoRequestCB() { }

    public void onCompleted(GraphResponse pResponse) {
        if (pResponse.getError() == null) {
            CFacebookIntegration.callbackToHaxe("onUploadPhotoToAlbumCompleteCB", "Success");
        } else {
            CFacebookIntegration.callbackToHaxe("onErrorEncountered", "UnknownError");
        }
    }
}
