package com.obneza.news;

import com.obneza.news.ui.MainActivity;

import org.junit.Test;

/**
 * The app's start under its host: the stand-in server, then MyApplication and MainActivity created
 * from the manifest; prints what the first screen shows. Run with mvn -q test -Dtest=LaunchMainActivity
 * (plain mvn test does not pick it up).
 */
public class LaunchMainActivity extends AppHarness {

    @Test
    public void printHomeScreen() {
        // Prints the component, the Application class actually created and the server's URL, so a
        // wrong manifest shows in the output.
        MainActivity activity = launchMain();
        System.out.println("Launched " + activity.getComponentName().flattenToShortString()
                + " in " + activity.getApplication().getClass().getName() + ", server " + server.baseUrl());
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
