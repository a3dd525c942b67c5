// Stand-in for the country picker library: receives the errors met while loading the country list.
package com.sahooz.library;

import org.json.JSONException;

import java.io.IOException;

public interface ExceptionCallback {
    void onIOException(IOException e);

    void onJSONException(JSONException e);
}
