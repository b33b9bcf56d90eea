package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.BackupServer;

/**
 * The automatic backup as the program runs it in MicroEmulator (EmulatedPhone) with the push-registry
 * stand-in: the next alarm of a daily, weekly and monthly schedule; the start by the alarm, which backs
 * up unattended, registers the next alarm and ends, or registers a retry when the server is down.
 */
public class AutoBackupTest {

    private static final long MINUTE = 60000L, DAY = 86400000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The alarm the program registered (push.txt), or 0. */
    private static long alarm(EmulatedPhone phone) throws IOException {
        for (String line : Files.readAllLines(new File(phone.home, "push.txt").toPath())) {
            if (line.startsWith("alarm ")) return Long.parseLong(line.split(" ")[2]);
        }
        return 0;
    }

    /** What the schedule screens store, then ActionProcessor.scheduleBackup (their "Save"). */
    private static long schedule(EmulatedPhone phone, int type, int day, long timeOfDay) throws Exception {
        phone.call("unnamed.AppData", "setAutoSyncEnabled", true);
        phone.call("unnamed.AppData", "setAutoSyncSchedule", type);
        phone.call("unnamed.AppData", "setAutoSyncDayOfWeek", day);
        phone.call("unnamed.AppData", "setAutoSyncDayOfMonth", day);
        phone.call("unnamed.AppData", "setAutoSyncTime", timeOfDay);
        Object processor = phone.call("unnamed.AppState", "getActionProcessor");
        Class<?> c = processor.getClass();
        while (!c.getName().equals("unnamed.ActionProcessor")) c = c.getSuperclass();
        Method save = c.getDeclaredMethod("scheduleBackup");
        save.setAccessible(true);
        save.invoke(processor);
        return alarm(phone);
    }

    @Test
    public void nextAlarmOfDailyWeeklyAndMonthlySchedules() throws Exception {
        EmulatedPhone phone = EmulatedPhone.start("DEF_TIMEZONE", "GMT");
        try {
            phone.waitFor("Welcome!");
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long midnight = today.getTimeInMillis();
            int weekday = today.get(Calendar.DAY_OF_WEEK);
            // 00:00 has passed: tomorrow; yesterday's weekday: in six days.
            assertEquals(midnight + DAY, schedule(phone, 1, 0, 0));
            assertEquals(midnight + 6 * DAY + 90 * MINUTE, schedule(phone, 2, weekday == 1 ? 7 : weekday - 1, 90 * MINUTE));
            // The 1st at 00:00 of this month has passed: the 1st of the next month (of the next year in December).
            Calendar next = (Calendar) today.clone();
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);
            assertEquals(next.getTimeInMillis(), schedule(phone, 3, 1, 0));
            assertEquals(next.getTimeInMillis(), phone.call("unnamed.AppData", "getAutoSyncScheduleTime"));
        } finally {
            phone.stop();
        }
    }

    /** Stores a daily schedule due in a moment, ends the program and starts it when the alarm falls due. */
    private static long alarmStart(EmulatedPhone phone, boolean retry) throws Exception {
        phone.waitFor("Backup now");
        long due = System.currentTimeMillis() + 1000;
        phone.call("unnamed.AppData", "setAutoSyncEnabled", true);
        phone.call("unnamed.AppData", "setAutoSyncSchedule", 1);
        phone.call("unnamed.AppData", "setAutoSyncTime", due % DAY / MINUTE * MINUTE);
        phone.call("unnamed.AppData", retry ? "setAutoSyncRetryTime" : "setAutoSyncScheduleTime", due);
        phone.call("unnamed.AppData", "saveProperties");
        phone.stop();
        Thread.sleep(due - System.currentTimeMillis() + 100);
        phone.restart();
        for (long end = System.currentTimeMillis() + 20000; phone.midlet() != null; Thread.sleep(50)) {
            assertTrue("the program did not end by itself", System.currentTimeMillis() < end);
        }
        return due;
    }

    @Test
    public void anAlarmStartBacksUpUnattendedThenRegistersTheNextAlarmOrARetry() throws Exception {
        final File data = tmp.newFolder("server");
        final BackupServer server = new BackupServer(data);
        final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> server.accept(listener)).start();
        EmulatedPhone phone = EmulatedPhone.start("ServerURL", "socket://localhost:" + listener.getLocalPort(),
                "DEF_TIMEZONE", "GMT");
        try {
            // The account exists (registration is its own job).
            File user = phone.register(data, "NAME:Doe;John;;;\nTEL;MOBILE:5550100\n");
            phone.restart();

            // The backup runs with no one at the phone; the next alarm is tomorrow at the same minute.
            long due = alarmStart(phone, false);
            assertEquals(1, new File(user, "contacts").list().length);
            assertEquals(due / MINUTE * MINUTE + DAY, alarm(phone));

            // Started by the user after a schedule passed with the phone off: the missed backup with its
            // screens, then the next alarm again (no retry left armed).
            phone.restart();
            phone.waitFor("Backup now");
            Class<?> settings = phone.midlet().getClass().getClassLoader().loadClass("unnamed.AppData");
            phone.stop();
            settings.getMethod("setAutoSyncScheduleTime", long.class).invoke(null, due - 10 * MINUTE);
            settings.getMethod("saveProperties").invoke(null);
            phone.restart();
            phone.waitFor("Backup complete");
            assertEquals(due / MINUTE * MINUTE + DAY, alarm(phone));

            // The server is down: a retry in 15 minutes, then in 30.
            listener.close();
            phone.restart();
            due = alarmStart(phone, false);
            long retry = alarm(phone) - due;
            assertTrue("retry " + retry, retry >= 15 * MINUTE && retry < 16 * MINUTE);
            phone.restart();
            due = alarmStart(phone, true);
            retry = alarm(phone) - due;
            assertTrue("retry " + retry, retry >= 30 * MINUTE && retry < 31 * MINUTE);
            assertNull(phone.midlet());
        } finally {
            listener.close();
            phone.stop();
        }
    }
}
