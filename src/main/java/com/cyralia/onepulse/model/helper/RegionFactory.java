/*
 * Turns a region JSON string into a Region. create parses the text and serialises it again, then
 * createFromRegionProperty parses it once more and hands the object to OnePulseApi.parseItem for
 * mapping.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Region;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionFactory {
	public static Region create(String regionsJson) throws JSONException {
		JSONObject regionObj = new JSONObject(regionsJson);
		String newRegionJson = regionObj.toString();
        return createFromRegionProperty(newRegionJson);
    }

    public static Region createFromRegionProperty(String regionJson) throws JSONException {
		JSONObject regionObj = new JSONObject(regionJson);
        return (Region) OnePulseApi.parseItem(Region.class, regionObj);
    }
}
