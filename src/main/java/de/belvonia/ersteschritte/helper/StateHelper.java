package de.belvonia.ersteschritte.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * just to store the current display state in sharedpreferences
 * and load it from there.
 * 
 * the private prefname enables to save/load states of multiple views (Screenmodes)
 * 
 *
 */
public class StateHelper {

  public static void saveCurrentState(Context ctx, String prefname, HashMap<String, String> currentState){
    if (currentState != null){
      SharedPreferences settings = ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();

      // iterate over the fields of the hashtable and save the values to the shared preferences
      for (String key : currentState.keySet()) {
        editor.putString(key, currentState.get(key));
      } 

      // Commit the edits!
      editor.commit();
    }
  }

  @SuppressWarnings("unchecked")
  public static HashMap<String, String> loadCurrentState(Context ctx, String prefname){
    SharedPreferences settings = ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE);
    HashMap<String, String> result = (HashMap<String, String>) settings.getAll();

    return result;
  }

  public static void deleteState(Context ctx, String prefname){
    SharedPreferences settings = ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.clear();

    // Commit the edits!
    editor.commit();
  }
}
