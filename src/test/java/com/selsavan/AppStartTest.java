/*
 * Walks a new user from the splash screen through the guide to the login screen, checking which
 * activity each step starts and printing each screen's texts and screenshot path; the inherited
 * nextStarted waits for each started intent, and launch builds its activity.
 */
package com.selsavan;

import android.app.Activity;
import android.content.Intent;

import com.selsavan.activity.GuideActivity;
import com.selsavan.activity.LoginActivity;
import com.selsavan.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The README's start command: the app from its launcher, as a new user meets it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {
	@Test
	public void newUserReachesLogin() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		Intent next = nextStarted();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = launch(next);
		show(guide);
		// The next assertion expects this click to start the login screen, whose intent
		// nextStarted waits for.
		guide.findViewById(R.id.btn_login).performClick();
		next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		show(launch(next));
	}

	private static void show(Activity a) throws Exception {
		System.out.println("Activity: " + a.getClass().getName());
		System.out.println("Texts: " + texts(a.getWindow().getDecorView()));
		System.out.println("Screen: " + screenshot(a));
	}
}
