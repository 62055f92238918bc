package com.ralrofen.mpwh.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralrofen.mpwh.AppTestBase;
import com.ralrofen.mpwh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppTestBase {

    @Test
    public void feed() {
        Robolectric.buildActivity(DispatcherActivity.class).setup();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        signIn("bob", "bob123");
        final MainActivity main = start(MainActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rvBlogList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(main.getWindow().getDecorView());
                return list.getChildCount() > 0;
            }
        });
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.tvTitle);
        System.out.println("first title " + title.getText() + " rows " + list.getChildCount());
    }
}
