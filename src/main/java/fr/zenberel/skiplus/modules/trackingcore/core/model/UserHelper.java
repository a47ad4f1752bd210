package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import java.util.List;

/**
 * The signed-in user, the one that sign-in stored in the tracking database.
 */
public class UserHelper {
  /**
   * Null when nobody has signed in.
   */
  public static User getCurrentUser(Context context) {
    List<User> users = TrackingDBHelper.getInstance(context).getRuntimeExceptionDao(User.class).queryForAll();
    return users.isEmpty() ? null : users.get(0);
  }

  public static Integer getCurrentUserId(Context context) {
    User user = getCurrentUser(context);
    return user == null ? null : user.getId();
  }
}
