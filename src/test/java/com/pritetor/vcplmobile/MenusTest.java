/*
 * Walks from the home screen into the Library Information, Connect With Us and Social Media
 * screens, checking the address each link button is expected to open and the screen each menu
 * button starts. open and assertGoesHome are static so that OnlineServicesTest can reuse them for
 * its own menu.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * Library information, connect with us and social media, from the home screen.
 */
public class MenusTest extends LibraryAppTest {

	/**
	 * Calls account with JANE and PIN 1234 before going through the home menu, then returns the
	 * activity of the requested class that the menu label leads to.
	 */
	static <T extends Activity> T open(String menu, Class<T> screen) {
		account(JANE, "1234");
		return fromHome(menu, screen);
	}

	static void assertGoesHome(Activity activity) {
		click(activity, "Home");
		Intent intent = started(activity);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes Android finish the screens above the existing MainActivity
		// instead of stacking a new home screen on top of them.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void libraryInformation() {
		LibraryInformationActivity information = open("Library Information", LibraryInformationActivity.class);
		assertOpens(information, "Borrowing Guidelines", "http://www.library.example/about/policies/circ");
		assertOpens(information, "Hours", "http://www.library.example/about/hours");
		assertOpens(information, "General Information", "http://www.library.example/about");
		click(information, "Departments");
		follow(information, DepartmentsActivity.class);
		click(information, "Social Media");
		follow(information, SocialMediaActivity.class);
		assertGoesHome(information);
	}

	@Test
	public void connectWithUs() {
		ConnectActivity connect = open("Connect With Us", ConnectActivity.class);
		assertOpens(connect, "Book a Librarian", "http://www.library.example/book");
		assertOpens(connect, "Ask a Librarian", "http://www.library.example/ask#chat");
		click(connect, "Social Media");
		follow(connect, SocialMediaActivity.class);
		assertGoesHome(connect);
	}

	@Test
	public void socialMedia() {
		ConnectActivity connect = open("Connect With Us", ConnectActivity.class);
		click(connect, "Social Media");
		SocialMediaActivity social = follow(connect, SocialMediaActivity.class);
		assertOpens(social, "Tumblr", "http://teens.library.example/");
		assertOpens(social, "Pinterest", "https://www.pinterest.com/examplelibrary/");
		assertOpens(social, "Twitter", "https://twitter.com/examplelibrary");
		assertOpens(social, "Facebook", "https://www.facebook.com/examplelibrary");
	}
}
