/*
 * Turns a version JSON string into a Version. create parses the text and serialises it again, then
 * createFromVersionProperty parses it once more and hands the object to OnePulseApi.parseItem for
 * mapping.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionFactory {
	public static Version create(String versionJson) throws JSONException {
		JSONObject versionObj = new JSONObject(versionJson);
		String newVersionJson = versionObj.toString();
        return createFromVersionProperty(newVersionJson);
    }

	public static Version createFromVersionProperty(String versionJson) throws JSONException {
		JSONObject versionObj = new JSONObject(versionJson);
        return (Version) OnePulseApi.parseItem(Version.class, versionObj);
    }
}
