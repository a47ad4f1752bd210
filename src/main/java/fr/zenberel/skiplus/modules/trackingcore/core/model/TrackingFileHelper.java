package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class TrackingFileHelper {
  /**
   * The track recorded on that date, from the JSON file DATE.json in the app's files.
   */
  public static Tracking readTrackingFile(Context context, String date) throws IOException {
    try (Reader reader = new FileReader(new File(context.getFilesDir(), date + ".json"))) {
      return new Gson().fromJson(reader, Tracking.class);
    }
  }
}
