/*
 * Runs a repeating background loop that uploads unsent day statistics and their tracking files,
 * and, when badges are enabled, checks stored badges against new tracking files, uploads the
 * badges obtained and sends statistics once more. onStartCommand builds the REST client and the
 * notification manager, reads the configuration flags into static fields and posts the first pass
 * one second later; each pass then posts itself again every 60 seconds on the static handler. The
 * sent, obtained and analyzed flags saved through TrackingDBHelper are the shared state that lets
 * each pass resend only what earlier passes failed to send. A badge that belongs to a challenge
 * raises a notification that opens mainActivity and a broadcast named after the package. onDestroy
 * stops the loop, starts a last pass and delays the superclass teardown by one interval.
 */
package fr.zenberel.skiplus.modules.tracking.core.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.tracking.R;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingPosition;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Synchronises statistics, trackings and badges with the server
 */
public class TrackingSyncService extends Service {

    /**
     * Appended to the package name to form the broadcast action sent after each badge
     * notification, so a receiver must build the same string.
     */
    public static final String  BADGE_UNLOCKED_INTENT = "BADGE_UNLOCKED_INTENT";
    /**
     * Extra key holding the badge id in the intent that a badge notification opens.
     */
    public static final String ID_BADGE_EXTRA = "idBadge";
    /**
     * Action set on the intent that a badge notification opens.
     */
    private static final String LAUNCH_BADGE_ACTIVITY_ACTION = "com.zenberel.skiplus.BADGE";

    /**
     * Created when the class loads, so it posts to the looper of the thread that first loads the
     * class; it is shared by every instance of the service.
     */
    private static Handler handler = new Handler();
    /**
     * Activity class a badge notification opens; when null, the intent targets this service's own
     * class.
     */
    public static Class mainActivity;
    /**
     * Set in onStartCommand; when false, "spd" badges are still obtained and saved but raise no
     * notification.
     */
    private static boolean shouldDisplaySpeed = false;
    /**
     * Set in onStartCommand to whether any SKI_PLUS source shows the CHALLENGE category; when
     * false, a pass only uploads statistics.
     */
    private static boolean enableBadge = true;
    /**
     * Volatile, so the worker thread's reset to false is seen by the thread that checks it before
     * starting the next pass.
     */
    private static volatile boolean inProgress = false;
    public static final String BADGE_NOTIFICATION_ID_BADGE = "BADGE_NOTIFICATION_ID_BADGE";
    public static final String BADGE_NOTIFICATION_TITLE = "BADGE_NOTIFICATION_TITLE";
    public static final String BADGE_NOTIFICATION_DESCRIPTION = "BADGE_NOTIFICATION_DESCRIPTION";
    /**
     * 60 * 1000 = 60000 ms, used both as the loop interval and as the delay before the teardown in
     * onDestroy.
     */
    private static final long TIME_BETWEEN_SYNC = 60 * 1000; // In milliseconds
    public static final String TRACKING_GAIN_BADGE_INTENT = "TRACKING_GAIN_BADGE_INTENT";

    /**
     * Null until onStartCommand and again after the delayed teardown; every upload checks it, so
     * during those windows passes skip the network without error.
     */
    private TrackingRestService trackingRestService;

    /**
     * Assigned in onStartCommand and used only to post badge notifications.
     */
    private NotificationManager notificationManager;

    /**
     * Runs on the handler's thread every minute and starts a pass on a thread of its own, as the
     * uploads block. The inProgress flag skips a pass while one is still running, and the next pass
     * is scheduled either way, so the loop continues after a skipped pass.
     */
    private Runnable syncData = new Runnable() {
        @Override
        public void run() {
            if (!inProgress) {
                inProgress = true;
                new Thread(() -> {
                    syncData();
                    inProgress = false;
                }).start();
            }
            handler.postDelayed(this, TIME_BETWEEN_SYNC);
        }
    };

    /**
     * onBind hands this out, so a client bound in the same process gets the service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public TrackingSyncService getInstance() {
            return TrackingSyncService.this;
        }
    }

    /**
     * Statistics go out first, then again after the badge check, because obtainedBadge adds points
     * to a statistic and marks it unsent. For example, a statistic uploaded in the first call that
     * then gains a badge goes out again in the last call. A throw from the badge check is logged
     * and does not stop the badge upload.
     */
    protected void syncData() {
        sendStatistics();
        if (enableBadge) {
            try {
                updateBadgesAndChallenges();
            } catch (Throwable e) {
                Logger.debug("", e);
            }
            sendBadges();
            sendStatistics();
        }
    }


    IBinder binder = new LocalBinder();

    /**
     * Uploads each badge the database lists as waiting, with the current user id and the time
     * obtained in seconds. Only a true result marks the badge sent and saves it, so a false result
     * or a throw leaves it waiting for the next pass; with no REST client the loop does nothing.
     */
    protected void sendBadges() {
        List<Badge> badgeList = TrackingDBHelper.getInstance(this).getWaitingBadgeList();
        for (Badge badge : badgeList) {
            if (trackingRestService != null) {
                try {
                    boolean success = trackingRestService.sendBadge(UserHelper.getCurrentUserId(this), badge.getId(), badge.getDateObtained());
                    if (success) {
                        badge.setSent(true);
                        TrackingDBHelper.getInstance(this).updateBadge(badge);
                    }
                } catch (Throwable e) {
                    Logger.warn("", e);
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Built again on every start command, so a later command replaces the client.
        trackingRestService = new TrackingRestService(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every SKI_PLUS source is read; each flag below is true if any one source enables it, and
        // both become false when there are no sources.
        final List<SkiPlusConfiguration> skiPlusConfigurations = Config.getInstance()
                .getSources(ModuleType.SKI_PLUS)
                .stream()
                .map(SkiPlusConfiguration::new)
                .collect(Collectors.toList());
        shouldDisplaySpeed = skiPlusConfigurations.stream().anyMatch(SkiPlusConfiguration::shouldDisplaySpeed);
        enableBadge = skiPlusConfigurations
                .stream()
                .anyMatch(skiPlusConfiguration -> skiPlusConfiguration
                        .getVisibleCategories().contains(SkiPlusConfiguration.Category.CHALLENGE));

        // Removing the runnable before posting it keeps repeated start commands from stacking
        // loops of it; the first pass runs 1000 ms later.
        handler.removeCallbacks(syncData);
        handler.postDelayed(syncData, 1000);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    /**
     * Collects the id of the challenge each time a badge notification is built; it is only
     * appended to and is set to null in the delayed teardown.
     */
    private List<Integer> challengeIdListPushed = new ArrayList<>();

    /**
     * Statistics with zero duration are skipped along with their tracking files. For each other
     * statistic, every unsent tracking file is read from storage and uploaded, then the statistic
     * itself. Each item is marked sent and saved only when the server answer is ok, and each
     * failure is logged and skipped so the rest still go.
     */
    public void sendStatistics() {

        User user = UserHelper.getCurrentUser(this);

        // With no current user there is nothing to send, and the pass goes on to the badge steps.
        if(user == null)
            return;

        if (CollectionUtils.hasItems(user.getStatistics())) {
            // for each statistic with a non-zero duration
            for (Statistic statistic : user.getStatistics()) {
                if (statistic.getDuration() == 0) {
                    continue;
                }
                for (TrackingFile trackingFile : statistic.getTrackings()) {
                    if (!trackingFile.isSent()) {
                        if (trackingRestService != null) {
                            try {
                                // The stored file is found by the tracking file's date.
                                if (trackingRestService.sendTracking(user.getId(), TrackingFileHelper.readTrackingFile(this, trackingFile.getDate())).isOk()) {
                                    trackingFile.setSent(true);
                                    TrackingDBHelper.getInstance(this).updateTrackingFile(trackingFile);
                                }
                            } catch (Throwable e) {
                                Logger.warn("", e);
                            }
                        }
                    }
                }
                if (!statistic.isSent()) {
                    if (trackingRestService != null) {
                        try {
                            if (trackingRestService.sendStatistic(statistic).isOk()) {
                                statistic.setSent(true);
                                TrackingDBHelper.getInstance(this).updateStatistic(statistic);
                            }
                        } catch (Throwable e) {
                            Logger.warn("", e);
                        }
                    }
                }
            }
        }

    }

    /**
     * For each tracking file the database lists as waiting, every badge not yet obtained whose
     * time window holds now is tested against its criteria, and the file is then saved as
     * analyzed. All-time totals are read once before the loop, while each "_p" case reads the
     * totals for the badge's own window. A criteria value that is not a number throws out of the
     * whole method, so the current file is left unanalyzed.
     */
    public void updateBadgesAndChallenges() throws Exception {
        List<TrackingFile> trackingFileList = TrackingDBHelper.getInstance(this).getWaitingTrackingFile();
        TrackingDBHelper.AccruedStatistic accruedStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic();

        // Badge bounds are compared in seconds since the epoch, so now is taken in seconds.
        long nowInSec = new Date().getTime() / 1000;
        for (TrackingFile trackingFile : trackingFileList) {
            Statistic stat = trackingFile.getStatistic();

            // Read from the database again for each file, so a badge saved as obtained while
            // checking one file can be skipped for the next.
            List<Badge> badgeList = TrackingDBHelper.getInstance(this).getBadgeList();
            for (Badge badge : badgeList) {
                if (badge.isObtained()) {
                    continue;
                }
                // A badge is tested only when both bounds are set and now lies between them
                // inclusive, or when both are zero. Example: from 1000, to 2000, now 1500 is
                // tested; from 0, to 2000 is never tested.
                if ((badge.getFrom() != 0 &&
                        badge.getTo() != 0 &&
                        badge.getFrom() <= nowInSec &&
                        nowInSec <= badge.getTo()) ||
                        (badge.getFrom() == 0 && badge.getTo() == 0)) { /* No time constraint */

                    // Each case obtains the badge when the criteria value is at most the measured
                    // amount. "_j" uses the single day's statistic, "_t" the all-time totals and
                    // "_p" the badge's window; an unknown type obtains nothing.
                    switch (badge.getCriteriaType()) {
                        // Needs the same station id on the statistic and the badge. The badge is
                        // obtained if any position in the file lies inside the box, bounds
                        // included. Example: "45.0 6.0 45.1 6.1" matches the point (45.05, 6.02).
                        case "pos":
                            if (stat.getStation() != null && badge.getStation() != null && stat.getStation().getId() == badge.getStation().getId()) {
                                // the stat is on the right station

                                // criteriaValue : latA lngA latB lngB
                                String[] coords = badge.getCriteriaValue().split(" ");
                                try {
                                    Tracking tracking = TrackingFileHelper.readTrackingFile(this, trackingFile.getDate());
                                    // A value with fewer than four numbers matches nothing, and an
                                    // unreadable file is caught below so the badge stays
                                    // unobtained.
                                    if(tracking != null && coords.length >= 4) {
                                        double latA = Double.parseDouble(coords[0]);
                                        double lngA = Double.parseDouble(coords[1]);
                                        double latB = Double.parseDouble(coords[2]);
                                        double lngB = Double.parseDouble(coords[3]);
                                        for (TrackingPosition position : tracking.getTrack()) {
                                            if (latA <= position.getLat() &&
                                                    position.getLat() <= latB &&
                                                    lngA <= position.getLng() &&
                                                    position.getLng() <= lngB) {
                                                obtainedBadge(stat, badge);
                                                // Stopping at the first position inside the box
                                                // obtains the badge once for this file.
                                                break;
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        // A badge tied to a station compares the ski days at the statistic's
                        // station; a badge with no station compares total days across all
                        // stations.
                        case "days":
                            if (stat.getStation() != null && badge.getStation() != null && stat.getStation().getId() == badge.getStation().getId()) {
                                // the stat is on the right station
                                float days = TrackingDBHelper.getInstance(this).getNbSkiDaysInStation(stat.getStation());
                                if (Float.parseFloat(badge.getCriteriaValue()) <= days) {
                                    obtainedBadge(stat, badge);
                                }
                            }
                            if(badge.getStation() == null) {
                                if (Float.parseFloat(badge.getCriteriaValue()) <= accruedStatistic.getNbDays()) {
                                    obtainedBadge(stat, badge);
                                }
                            }
                            break;
                        case "days_p": {
                            // Totals limited to the badge's from..to window; when both bounds are
                            // zero, that 0..0 window is passed as is.
                            TrackingDBHelper.AccruedStatistic periodStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic(badge.getFrom(), badge.getTo());
                            if (Float.parseFloat(badge.getCriteriaValue()) <= periodStatistic.getNbDays()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        }
                        // Compares the distance of this one day, unlike "dist_t", which uses the
                        // all-time total.
                        case "dist_j":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= stat.getDistance()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "dist_t":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= accruedStatistic.getTotalDistance()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "dist_t_p": {
                            TrackingDBHelper.AccruedStatistic periodStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic(badge.getFrom(), badge.getTo());
                            if (Float.parseFloat(badge.getCriteriaValue()) <= periodStatistic.getTotalDistance()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        }
                        // Compared with the highest altitude across all days.
                        case "alt":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= accruedStatistic.getMaxAltitude()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "alt_p": {
                            TrackingDBHelper.AccruedStatistic periodStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic(badge.getFrom(), badge.getTo());
                            if (Float.parseFloat(badge.getCriteriaValue()) <= periodStatistic.getMaxAltitude()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        }
                        case "deniv_j":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= stat.getDenivele()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "deniv_t":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= accruedStatistic.getTotalDenivele()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "deniv_t_p": {
                            TrackingDBHelper.AccruedStatistic periodStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic(badge.getFrom(), badge.getTo());
                            if (Float.parseFloat(badge.getCriteriaValue()) <= periodStatistic.getTotalDenivele()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        }
                        // Compared with the top speed across all days.
                        case "spd":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= accruedStatistic.getMaxSpeed()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "spd_p": {
                            TrackingDBHelper.AccruedStatistic periodStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic(badge.getFrom(), badge.getTo());
                            if (Float.parseFloat(badge.getCriteriaValue()) <= periodStatistic.getMaxSpeed()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        }
                        // Compared with the all-time count from getNbDown.
                        case "down":
                            if (Float.parseFloat(badge.getCriteriaValue()) <= accruedStatistic.getNbDown()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        case "down_p": {
                            TrackingDBHelper.AccruedStatistic periodStatistic = TrackingDBHelper.getInstance(this).getAccruedStatistic(badge.getFrom(), badge.getTo());
                            if (Float.parseFloat(badge.getCriteriaValue()) <= periodStatistic.getNbDown()) {
                                obtainedBadge(stat, badge);
                            }
                            break;
                        }
                    }
                }
            }
            // Saved as analyzed even when no badge was obtained, so later passes do not test this
            // file again.
            trackingFile.setAnalyzed(true);
            TrackingDBHelper.getInstance(this).updateTrackingFile(trackingFile);
        }
        // Challenge percentages are recomputed once after all files are checked.
        TrackingDBHelper.getInstance(this).computePercentage();
    }

    /**
     * Saves the badge as obtained now, in seconds, and as unsent so sendBadges uploads it. Its
     * points are added to the day statistic, which is marked unsent so the next sendStatistics
     * uploads the new total. When the badge belongs to one or more challenges, only the first one
     * found is used for the notification text.
     */
    public void obtainedBadge(Statistic stat, Badge badge) {
        badge.setDateObtained(new Date().getTime()/1000);

        badge.setObtained(true);
        badge.setSent(false);
        TrackingDBHelper.getInstance(this).updateBadge(badge);
        stat.setPointsBadges(stat.getPointsBadges() + badge.getPoints());
        stat.setSent(false);
        TrackingDBHelper.getInstance(this).updateStatistic(stat);
        // Recomputed before the percentage is read, so the percentage includes this badge.
        TrackingDBHelper.getInstance(this).computePercentage();
        List<BadgeChallenge> allbadgesChallenges =
                TrackingDBHelper.getInstance(this).searchBadgeChallengeWithIdBadge(badge.getId());
        if (allbadgesChallenges.size() > 0) {
            BadgeChallenge badgeChallenge = allbadgesChallenges.get(0);
            int percent = (int) TrackingDBHelper.getInstance(this)
                    .getPercentage(badgeChallenge.getChallenge().getId());
            // Caps the shown percentage, so a computed 130 appears as 100.
            percent = percent > 100 ? 100 : percent;

            String title = badgeChallenge.getChallenge().getName() + getString(R.string.TRACKING_SYNC_SERVICE_FIRST_BADGE_TITLE);
            String description = getString(R.string.TRACKING_SYNC_SERVICE_FIRST_BADGE_DESCRIPTION, badge.getName(), percent, badgeChallenge.getChallenge().getName());

            this.challengeIdListPushed.add(badgeChallenge.getChallenge().getId());

            // Speed badges notify only when some source shows speed; badges of every other type
            // always notify.
            if (shouldDisplaySpeed || !"spd".equals(badge.getCriteriaType())) {
                createNotificationForBadge(badge.getId(), title, description);
            }
        }
    }

    private void createNotificationForBadge(int badgeId, String title, String description) {
        final Intent launchMainActivityIntent = new Intent(this, mainActivity != null ? mainActivity : getClass());
        launchMainActivityIntent.setAction(LAUNCH_BADGE_ACTIVITY_ACTION);
        launchMainActivityIntent.putExtra(ID_BADGE_EXTRA, badgeId);
        // The request code comes from elapsedRealtime cast to int, so calls made in different
        // milliseconds get separate PendingIntents and FLAG_UPDATE_CURRENT does not overwrite an
        // earlier notification's badge id.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                (int) SystemClock.elapsedRealtime(),
                launchMainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Posted on the channel "FOREGROUND_CHANNEL_ID", which must already exist for the
        // notification to be shown on Android 8 and later.
        final Notification notification = new NotificationCompat.Builder(this, "FOREGROUND_CHANNEL_ID")
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(R.drawable.sp_tracking_notification_badge)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Using the badge id as the notification id means a later notification for the same badge
        // replaces the earlier one.
        notificationManager.notify(badgeId, notification);
        sendBroadcast(new Intent(getPackageName()+BADGE_UNLOCKED_INTENT));
    }

    @Override
    public void onDestroy() {
        // Stops the periodic loop, so no new pass starts from the handler.
        handler.removeCallbacks(syncData);

        // A final sync runs on a thread of its own, unless a pass is already running.
        if (!inProgress) {
            inProgress = true;
            new Thread(() -> {
                syncData();
                inProgress = false;
            }).start();
        }

        // release resources and finish destruction after 60s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With the client cleared, a pass still running skips its remaining uploads
                // instead of using a dropped client.
                trackingRestService = null;
                challengeIdListPushed = null;
                TrackingSyncService.super.onDestroy();
            }
        }, TIME_BETWEEN_SYNC);
    }

}
