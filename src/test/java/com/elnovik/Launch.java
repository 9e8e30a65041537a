/*
 * Runs one app component under Robolectric from the command line, reading what to launch from
 * system properties. It builds an Intent for the class named by launch, fills its extras from the
 * extras property, then either sets up an Activity or creates and starts a Service. It alternates
 * idling the main looper with real sleeps so network answers from background threads get posted
 * and run. For an Activity it then prints every visible text and draws the decor view into a PNG;
 * in both cases it prints the title and text of each posted notification.
 */
package com.elnovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: hosts one component the way Android would, with Robolectric as the host.
 * {@code mvn -q test -Dtest=Launch -Dlaunch=<class> -Dextras=name:type=value,...} (type: string, int, long, boolean).
 * It starts the stand-in server, launches the Activity (or Service) with the extras, lets background work and the main
 * looper settle, prints the visible texts and the notifications posted, and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        StandInServer.start();
        // A device configuration, such as a taller screen: -Dqualifiers=h1000dp
        if (!System.getProperty("qualifiers", "").isEmpty()) {
            // The leading plus layers the given qualifiers on top of the current configuration
            // instead of replacing it.
            RuntimeEnvironment.setQualifiers("+" + System.getProperty("qualifiers"));
        }
        Context context = RuntimeEnvironment.getApplication();
        // Falls back to DetailedSoapboxActivity when no launch property is given; an unknown class
        // name fails here with ClassNotFoundException.
        Class<?> component = Class.forName(System.getProperty("launch", "com.elnovik.DetailedSoapboxActivity"));
        Intent intent = new Intent(context, component);
        // Entries are comma separated, so a value cannot itself contain a comma; an empty property
        // gives one empty entry, which is skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.isEmpty()) {
                continue;
            }
            // Name and optional type come before the first equals sign: itemID:long=1 gives name
            // itemID, type long, value 1. An entry without an equals sign makes indexOf return -1
            // and substring throws.
            String[] nameType = extra.substring(0, extra.indexOf('=')).split(":");
            String value = extra.substring(extra.indexOf('=') + 1);
            // A name without a type, such as title=Hello, puts the string extra Hello; an unknown
            // type also falls through to a string extra.
            String type = nameType.length > 1 ? nameType[1] : "string";
            switch (type) {
                case "int": intent.putExtra(nameType[0], Integer.parseInt(value)); break;
                case "long": intent.putExtra(nameType[0], Long.parseLong(value)); break;
                case "boolean": intent.putExtra(nameType[0], Boolean.parseBoolean(value)); break;
                default: intent.putExtra(nameType[0], value);
            }
        }

        View screen = null;
        if (Activity.class.isAssignableFrom(component)) {
            // setup drives the activity through create, start, resume and visible before settling.
            Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().get();
            settle();
            screen = activity.getWindow().getDecorView();
        } else {
            // An IntentService handles the intent on its own worker thread, as on Android, and stops itself when done.
            Service service = Robolectric.buildService(component.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            // Up to 300 rounds of 100 ms, about 30 seconds, for an IntentService to stop itself;
            // any other Service skips the loop at once.
            for (int i = 0; i < 300 && service instanceof IntentService && !shadowOf(service).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            settle();
        }

        if (screen != null) {
            System.out.println("== Screen of " + component.getName());
            printTexts(screen);
            // Measured with the window's current size as exact specs so the bitmap below matches
            // the drawn view.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/launch.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: " + png.getAbsolutePath());
        }
        // Runs for services and activities alike, listing whatever the shadow manager collected
        // during the launch.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("== Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Lets background threads answer and the main looper run what they post. */
    private static void settle() throws InterruptedException {
        // About three seconds of idling and sleeping, then a final idle so work posted during the
        // last sleep also runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // An invisible view hides its children too, so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
