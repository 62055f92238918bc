package com.ralrofen.mpwh;

import android.content.Intent;

import com.ralrofen.mpwh.activity.DispatcherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=AppStart):
 * the stand-in server on this machine, then the launcher activity under Robolectric.
 */
public class AppStart extends AppTestBase {

    @Test
    public void launch() {
        Robolectric.buildActivity(DispatcherActivity.class).setup();
        Intent next = nextStarted();
        System.out.println("Server: " + System.getProperty("mpwh.base_url"));
        System.out.println("DispatcherActivity opened: "
                + (next == null ? "no page (it closed)" : next.getComponent().getClassName()));
    }
}
