/*
 * Declares one method that builds GroupItem arrays from a Context and AppSettings.
 */
package group;

import android.content.Context;

import app.model.AppSettings;

public interface GroupLoader {

    public GroupItem[] buildItems(Context context, AppSettings appSettings);
}
