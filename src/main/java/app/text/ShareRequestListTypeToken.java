/*
 * Gives Gson the full List<ShareRequest> type through getType().
 */
package app.text;

import app.model.ShareRequest;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ShareRequestListTypeToken extends TypeToken<List<ShareRequest>> {
}
