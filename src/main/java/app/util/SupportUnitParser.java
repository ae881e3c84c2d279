/*
 * Finds the supported unit codes for a device type in a JSON array of version entries.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportUnitParser {
    public static List<Integer> findSupportUnits(String deviceType,String softwareVersion){
        try {
            JSONArray versions=new JSONArray(softwareVersion);
            List<Integer> units=null;
            for(int i=0;i<versions.length();i++){
                JSONObject version=versions.getJSONObject(i);
                // The match is case-insensitive and the first matching entry wins; no match leaves
                // units null. A missing type or supportUnit key throws, and any JSON error makes
                // the method return null.
                if (version.getString("type").equalsIgnoreCase(deviceType)) {
                    JSONArray supportUnit=version.getJSONArray("supportUnit");
                    units=new ArrayList<>();
                    for (int j=0;j<supportUnit.length();j++)
                        units.add(supportUnit.getInt(j));
                    break;
                }
            }
            return units;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
